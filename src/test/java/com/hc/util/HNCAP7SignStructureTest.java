/*
 * Round-trips PKCS#7 SignedData through HNCAP7SignStructure. Detached SM2, attached SM2 and
 * detached RSA structures are built with the class's own factories, re-parsed, and compared with
 * their inputs: algorithm, certificate, signature and content. setUp creates the SM2 key,
 * certificate and signature over SOURCE once per class. Further tests feed in structures from
 * Bouncy Castle's CMS generator, to check that a standard verifier accepts the RSA output and that
 * certificate chains and signed attributes are read. A last test checks that roots lacking the
 * expected OID are rejected.
 */
package com.hc.util;

import com.hc.TestCerts;
import com.hc.constant.AlgConstant;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import java.security.KeyPair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HNCAP7SignStructureTest {

    private static final byte[] SOURCE = "signed source text".getBytes();
    private static KeyPair sm2;
    private static byte[] sm2Cert;
    private static byte[] sm2Sig;

    @BeforeClass
    public static void setUp() throws Exception {
        sm2 = TestCerts.sm2KeyPair();
        // The key usage is 0; none of these tests read it.
        sm2Cert = TestCerts.cert(sm2, "SM3withSM2", 0);
        sm2Sig = TestCerts.sign(sm2, "SM3withSM2", SOURCE);
    }

    @Test
    public void detachedSm2RoundTrip() {
        // The detached factory gets no source, so the re-parsed structure reports isAttach false
        // and an empty getSrcStr.
        byte[] p7 = HNCAP7SignStructure.getInstanceDetach(sm2Sig, sm2Cert).getEncoded();
        HNCAP7SignStructure parsed = HNCAP7SignStructure.getInstanceFromByte(p7);
        assertEquals(AlgConstant.CTI_SM3_With_SM2.GetContent(), parsed.getStrSigAlg());
        // The certificate and signature come back as Base64 of exactly the input bytes.
        assertEquals(Base64.toBase64String(sm2Cert), parsed.getCertStr());
        assertEquals(Base64.toBase64String(sm2Sig), parsed.getSignature());
        assertFalse(parsed.isAttach());
        assertEquals("", parsed.getSrcStr());

        HNCAP7SignStructure byRoot = HNCAP7SignStructure.HNCAP7AttTimeStampSignStructure(p7);
        // The time-stamp parser also reads a structure built without signed attributes and returns
        // the same signature.
        assertEquals("SM3WithSM2", byRoot.getStrSigAlg());
        assertEquals(Base64.toBase64String(sm2Sig), byRoot.getSignature());
    }

    @Test
    public void attachedSm2RoundTrip() {
        byte[] p7 = HNCAP7SignStructure.getInstanceAttach(SOURCE, sm2Sig, sm2Cert).getEncoded();
        HNCAP7SignStructure parsed = HNCAP7SignStructure.getInstanceFromByte(p7);
        assertTrue(parsed.isAttach());
        // getSrcStr is the Base64 of the embedded content.
        assertEquals(Base64.toBase64String(SOURCE), parsed.getSrcStr());
        assertEquals("SM3WithSM2", parsed.getStrSigAlg());
        assertEquals(Base64.toBase64String(sm2Cert), parsed.getCertStr());
        assertEquals(Base64.toBase64String(sm2Sig), parsed.getSignature());
    }

    @Test
    public void detachedRsaRoundTrip() throws Exception {
        KeyPair rsa = TestCerts.rsaKeyPair();
        byte[] cert = TestCerts.cert(rsa, "SHA256withRSA", 0);
        byte[] sig = TestCerts.sign(rsa, "SHA256withRSA", SOURCE);
        byte[] p7 = HNCAP7SignStructure.getInstanceDetachRSA(sig, cert).getEncoded();
        HNCAP7SignStructure parsed = HNCAP7SignStructure.getInstanceFromByte(p7);
        assertEquals(AlgConstant.CTI_SHA256_With_RSA.GetContent(), parsed.getStrSigAlg());
        assertEquals(Base64.toBase64String(cert), parsed.getCertStr());
        assertEquals(Base64.toBase64String(sig), parsed.getSignature());
        assertFalse(parsed.isAttach());
        // a standard CMS verifier reads it and checks the RSA signature over the source with the cert it holds
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(SOURCE), p7);
        // A null selector matches every certificate; the structure holds only one, so the first is
        // the signer.
        X509CertificateHolder signer = (X509CertificateHolder) cms.getCertificates().getMatches(null).iterator().next();
        assertTrue(cms.getSignerInfos().getSigners().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signer)));
    }

    @Test
    public void rsaChainGivesLastCert() throws Exception {
        KeyPair rsa = TestCerts.rsaKeyPair();
        X509CertificateHolder ca = new X509CertificateHolder(TestCerts.cert(TestCerts.rsaKeyPair(), "SHA256withRSA", 0));
        X509CertificateHolder cert = new X509CertificateHolder(TestCerts.cert(rsa, "SHA256withRSA", 0));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // setDirectSignature(true) leaves out signed attributes, so getInstanceFromByte accepts
        // the result.
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .setDirectSignature(true).build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(rsa.getPrivate()), cert));
        // The unrelated CA certificate is added first, so the parser must pick the signer from the
        // end of the list.
        gen.addCertificate(ca);
        gen.addCertificate(cert);
        // DL keeps the certificates in the order they were added, signer last
        byte[] p7 = gen.generate(new CMSProcessableByteArray(SOURCE), false).toASN1Structure().getEncoded(ASN1Encoding.DL);

        HNCAP7SignStructure parsed = HNCAP7SignStructure.getInstanceFromByte(p7);
        assertEquals(Base64.toBase64String(cert.getEncoded()), parsed.getCertStr());
        assertEquals(AlgConstant.CTI_SHA256_With_RSA.GetContent(), parsed.getStrSigAlg());
    }

    @Test
    public void rsaCmsWithSignedAttributes() throws Exception {
        KeyPair rsa = TestCerts.rsaKeyPair();
        X509CertificateHolder cert = new X509CertificateHolder(TestCerts.cert(rsa, "SHA256withRSA", 0));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // Without direct signature the generator adds signed attributes, so the signature covers
        // those attributes and not SOURCE directly. That is why the expected value is read back
        // from the parsed CMS rather than made with TestCerts.sign.
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(rsa.getPrivate()), cert));
        gen.addCertificate(cert);
        // true embeds SOURCE in the structure. DER is enough here because there is only one
        // certificate to order.
        byte[] p7 = gen.generate(new CMSProcessableByteArray(SOURCE), true).toASN1Structure().getEncoded(ASN1Encoding.DER);

        HNCAP7SignStructure parsed = HNCAP7SignStructure.HNCAP7AttTimeStampSignStructure(p7);
        assertEquals(AlgConstant.CTI_SHA256_With_RSA.GetContent(), parsed.getStrSigAlg());
        assertEquals(Base64.toBase64String(cert.getEncoded()), parsed.getCertStr());
        assertTrue(parsed.isAttach());
        assertEquals(Base64.toBase64String(SOURCE), parsed.getSrcStr());
        byte[] sig = new CMSSignedData(p7).getSignerInfos().getSigners().iterator().next().getSignature();
        assertEquals(Base64.toBase64String(sig), parsed.getSignature());

        // getInstanceFromByte takes only signer infos without attributes
        assertNull(HNCAP7SignStructure.getInstanceFromByte(p7));
    }

    @Test
    public void rejectedRoots() throws Exception {
        // A SEQUENCE that does not begin with an OID is rejected by both parsers.
        byte[] noOid = new DERSequence(new ASN1Encodable[] { new ASN1Integer(1), new ASN1Integer(2) }).getEncoded();
        assertNull(HNCAP7SignStructure.getInstanceFromByte(noOid));
        assertNull(HNCAP7SignStructure.HNCAP7AttTimeStampSignStructure(noOid));
        // A root that begins with this content-type OID is still rejected by
        // HNCAP7AttTimeStampSignStructure.
        byte[] otherOid = new DERSequence(new ASN1Encodable[] {
                new ASN1ObjectIdentifier(AlgConstant.GM_OID_SM2_P7_Data.GetContent()), new ASN1Integer(2) }).getEncoded();
        assertNull(HNCAP7SignStructure.HNCAP7AttTimeStampSignStructure(otherOid));
    }
}
