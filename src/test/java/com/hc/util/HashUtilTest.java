/*
 * Checks HashUtil's SM3 digest against a fixed digest of "abc". It then checks hashCert by using
 * its output as the message value e in a hand-written SM2 verification of a signature made through
 * Bouncy Castle. That assertion holds only if hashCert, given the data and the 64-byte public
 * point, yields the same digest the signer used.
 */
package com.hc.util;

import com.hc.TestCerts;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class HashUtilTest {

    @Test
    public void sm3OfAbc() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(HashUtil.hash("abc".getBytes())));
    }

    @Test
    public void hashCertVerifiesAnSm2Signature() throws Exception {
        KeyPair kp = TestCerts.sm2KeyPair();
        byte[] data = "message digest".getBytes();
        // The SM2 signature is a DER SEQUENCE of the two integers r and s.
        ASN1Sequence rs = ASN1Sequence.getInstance(TestCerts.sign(kp, "SM3withSM2", data));
        BigInteger r = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();
        ECPoint q = ((ECPublicKey) kp.getPublic()).getQ();
        // The uncompressed point is 0x04 followed by 32 bytes of x and 32 bytes of y. Copying
        // bytes 1 to 64 drops the prefix and leaves x||y.
        byte[] xy = Arrays.copyOfRange(q.getEncoded(false), 1, 65);

        // SM2 verification: R = (e + x1) mod n, where (x1, y1) = sG + tP and t = (r + s) mod n
        BigInteger e = new BigInteger(1, HashUtil.hashCert(data, xy));
        ECParameterSpec curve = ((ECPublicKey) kp.getPublic()).getParameters();
        BigInteger n = curve.getN();
        BigInteger t = r.add(s).mod(n);
        // normalize converts the point to affine form so its x coordinate can be read.
        ECPoint p = curve.getG().multiply(s).add(q.multiply(t)).normalize();
        assertEquals(r, e.add(p.getAffineXCoord().toBigInteger()).mod(n));
    }
}
