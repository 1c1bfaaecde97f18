/*
 * Checks CertParser against a self-signed SM2 certificate that is built once per class. Each
 * getter and getCertInfo code is compared with values read back through Bouncy Castle's
 * X509CertificateHolder from the same DER bytes. The class also checks that DER, PEM and Base64
 * input all parse, that bytes holding no certificate give null, how key-usage bits are named, and
 * the exact toString summary.
 */
package com.hc.pojo;

import com.hc.TestCerts;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import java.security.KeyPair;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CertParserTest {

    private static KeyPair sm2;
    private static byte[] der;
    private static X509CertificateHolder holder;

    @BeforeClass
    public static void setUp() throws Exception {
        sm2 = TestCerts.sm2KeyPair();
        // These two usage bits are expected at code 0x13 as "Digital Signature, Non-Repudiation".
        der = TestCerts.cert(sm2, "SM3withSM2", KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        holder = new X509CertificateHolder(der);
    }

    @Test
    public void parsesDerPemAndBase64() throws Exception {
        CertParser p = CertParser.getInstance(der);
        assertEquals("1C2D3E4F", p.getCertSn());
        assertEquals("C=CN,O=Test Org,OU=Test Unit,CN=Test Signer", p.getSubject());
        // The certificate is self-signed, so issuer and subject must match.
        assertEquals(p.getSubject(), p.getIssuer());
        assertEquals("SM2", p.getAlgorithm());
        assertEquals(holder.getNotBefore(), p.getStartDate());
        assertEquals(holder.getNotAfter(), p.getEndDate());
        assertArrayEquals(holder.toASN1Structure().getTBSCertificate().getEncoded(), p.getTbsCertificate());
        assertEquals(Base64.toBase64String(p.getTbsCertificate()), p.getTbsCertificateBase64());
        assertArrayEquals(holder.getSignature(), p.getSignature());
        assertEquals(Base64.toBase64String(holder.getSignature()), p.getSignatureBase64());
        byte[] aki = AuthorityKeyIdentifier.fromExtensions(holder.getExtensions()).getKeyIdentifier();
        // getRootCertFP is asserted to equal the uppercase hex of the authority key identifier.
        assertEquals(Hex.toHexString(aki).toUpperCase(), p.getRootCertFP());
        assertArrayEquals(sm2.getPublic().getEncoded(), p.getpublickeyEncode());

        String b64 = Base64.toBase64String(der);
        // Inserts a newline after every 64 Base64 characters and wraps the result in BEGIN and END
        // lines, giving PEM text.
        String pem = "-----BEGIN CERTIFICATE-----\n" + b64.replaceAll("(.{64})", "$1\n") + "\n-----END CERTIFICATE-----\n";
        // The same serial must come back from PEM bytes, raw Base64 bytes and a Base64 String.
        assertEquals("1C2D3E4F", CertParser.getInstance(pem.getBytes()).getCertSn());
        assertEquals("1C2D3E4F", CertParser.getInstance(b64.getBytes()).getCertSn());
        assertEquals("1C2D3E4F", CertParser.getInstance(b64).getCertSn());

        // An SHA256withRSA certificate reports "RSA", while the SM2 one above reports "SM2".
        assertEquals("RSA", CertParser.getInstance(TestCerts.cert(TestCerts.rsaKeyPair(), "SHA256withRSA", 0)).getAlgorithm());
    }

    @Test
    public void noCertGivesNull() {
        assertNull(CertParser.getInstance(new byte[] { 1, 2, 3 }));
        // An empty array also gives null rather than throwing.
        assertNull(CertParser.getInstance(new byte[0]));
    }

    @Test
    public void certInfoByCode() throws Exception {
        CertParser p = CertParser.getInstance(der);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Code 0x01 yields the version as "3".
        assertEquals("3", p.getCertInfo(0x01));
        assertEquals("1C2D3E4F", p.getCertInfo(0x02));
        assertEquals(p.getIssuer(), p.getCertInfo(0x05));
        assertEquals(df.format(holder.getNotBefore()) + " to " + df.format(holder.getNotAfter()), p.getCertInfo(0x06));
        assertEquals(p.getSubject(), p.getCertInfo(0x07));
        assertEquals(Base64.toBase64String(sm2.getPublic().getEncoded()), p.getCertInfo(0x08));
        // For this certificate, code 0x09 yields an empty string.
        assertEquals("", p.getCertInfo(0x09));
        assertEquals(p.getRootCertFP(), p.getCertInfo(0x11));
        byte[] ski = SubjectKeyIdentifier.fromExtensions(holder.getExtensions()).getKeyIdentifier();
        assertEquals(Hex.toHexString(ski).toUpperCase(), p.getCertInfo(0x12));
        // Names are joined with ", " in the order the bits are listed.
        assertEquals("Digital Signature, Non-Repudiation", p.getCertInfo(0x13));
        // Code 0x1A returns CRL_URL, the second distribution point, not the LDAP point listed
        // first.
        assertEquals(TestCerts.CRL_URL, p.getCertInfo(0x1A));
        // Both 0x21–0x23 and 0x31–0x33 give the CN, O and OU values of this certificate.
        assertEquals("Test Signer", p.getCertInfo(0x21));
        assertEquals("Test Org", p.getCertInfo(0x22));
        assertEquals("Test Unit", p.getCertInfo(0x23));
        assertEquals("Test Signer", p.getCertInfo(0x31));
        assertEquals("Test Org", p.getCertInfo(0x32));
        assertEquals("Test Unit", p.getCertInfo(0x33));
    }

    @Test
    public void keyUsageNames() throws Exception {
        int encipher = KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement;
        assertEquals("Key Encipherment, Data Encipherment, Key Agreement",
                CertParser.getInstance(TestCerts.cert(sm2, "SM3withSM2", encipher)).getCertInfo(0x13));
        // Names are chosen for the whole bit set rather than per bit. digitalSignature with
        // nonRepudiation gets names above, but digitalSignature alone gives "Unknow".
        assertEquals("Unknow", CertParser.getInstance(TestCerts.cert(sm2, "SM3withSM2", KeyUsage.digitalSignature)).getCertInfo(0x13));
    }

    @Test
    public void summary() {
        CertParser p = CertParser.getInstance(der);
        String s = p.toString();
        // The expected summary is five labelled fields in order: serial, subject, root
        // fingerprint, algorithm and issuer. Each field is followed by fixed label text kept here
        // as escapes exactly as the parser emits it.
        assertEquals("\u8bc1\u4e66\u5e8f\u5217\u53f7\ufffd??1C2D3E4F\ufffd? "
                + "\u8bc1\u4e66\u4e3b\u9898\ufffd?" + p.getSubject() + "\ufffd? "
                + "\u5bc6\u94a5\u4f7f\u7528\u8005\u6807\u8bc6\u7b26\ufffd?" + p.getRootCertFP() + "\ufffd? "
                + "\u8bc1\u4e66\u7b97\u6cd5\ufffd?SM2\ufffd? "
                + "\u8bc1\u4e66\u53d1\u884c\u4eba\ufffd??" + p.getIssuer() + "\ufffd? ", s);
    }
}
