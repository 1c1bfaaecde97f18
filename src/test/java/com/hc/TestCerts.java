/*
 * Provides test fixtures. It registers the Bouncy Castle provider once at class load, makes fresh
 * SM2 or RSA key pairs, builds self-signed certificates with fixed names, serial and validity, and
 * signs raw data. Keys and signatures differ on every run, so the tests compare against values
 * recomputed from these objects rather than against fixed bytes.
 */
package com.hc;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

/** Keys, certificates and signatures made at run time for the tests. */
public class TestCerts {

    public static final String CRL_URL = "http://crl.example.test/sm2/crl1.crl";

    static {
        // Runs before any method of the class, so the "BC" provider lookups below succeed. Without
        // it, getInstance with "BC" would throw NoSuchProviderException.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "BC");
        // An EC generator set to the sm2p256v1 named curve yields SM2 key pairs.
        kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
        return kpg.generateKeyPair();
    }

    public static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    /** A self-signed cert with both key identifiers, the given key usage and two CRL distribution points. */
    public static byte[] cert(KeyPair kp, String sigAlg, int keyUsage) throws Exception {
        // Used as both subject and issuer, which makes the certificate self-signed. CertParserTest
        // expects this exact name back as the subject string.
        X500Name dn = new X500Name("C=CN,O=Test Org,OU=Test Unit,CN=Test Signer");
        Date start = new Date(1700000000000L);
        // The serial is hex 1C2D3E4F. The end date is 86400000 ms × 365 = 31,536,000,000 ms after
        // the start, which is beyond int range, hence the long literal.
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, new BigInteger("1C2D3E4F", 16), start,
                new Date(start.getTime() + 86400000L * 365), dn, kp.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        // Both key identifiers are derived from the same public key. CertParserTest reads the
        // authority one through getRootCertFP and the subject one through code 0x12.
        b.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(kp.getPublic()));
        b.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(kp.getPublic()));
        // The key usage is marked critical and the bits are passed through unchanged; 0 gives an
        // extension with no usage bits set.
        b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        // Order matters here: the LDAP point comes first and CRL_URL second. CertParserTest
        // expects code 0x1A to return CRL_URL.
        b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                point("ldap://ldap.example.test:389/cn=crl1,ou=crl,o=Test CA,c=CN?certificateRevocationList?base"),
                point(CRL_URL) }));
        // Signs with sigAlg, such as "SM3withSM2" or "SHA256withRSA", using the private key of the
        // same pair, and returns the DER bytes.
        return b.build(new JcaContentSignerBuilder(sigAlg).setProvider("BC").build(kp.getPrivate())).getEncoded();
    }

    private static DistributionPoint point(String url) {
        GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url));
        // Only the full name is set; the reasons and CRL-issuer fields are left absent.
        return new DistributionPoint(new DistributionPointName(names), null, null);
    }

    /**
     * Returns the raw signature. For SM2 this is a DER SEQUENCE of r and s, which HashUtilTest
     * unpacks.
     */
    public static byte[] sign(KeyPair kp, String alg, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg, "BC");
        s.initSign(kp.getPrivate());
        s.update(data);
        return s.sign();
    }
}
