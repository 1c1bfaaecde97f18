/*
 * Computes SM3 digests: a plain hash, and the SM2 signing digest that first hashes a fixed ID,
 * curve values and a public key into Z, then hashes Z followed by the data.
 */
package com.hc.util;

import org.bouncycastle.crypto.digests.SM3Digest;

public class HashUtil {

	/**
	 * 摘要计算
	 */
	public static byte[] hash(byte[] srcData) {
		SM3Digest digest = new SM3Digest();
		digest.update(srcData, 0, srcData.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}

	/**
	 * sm2publickey must hold at least 64 bytes, X then Y.
	 */
	public static byte[] hashCert(byte[] srcData, byte[] sm2publickey) {
		// 签名者身份标识
		String ID = "1234567812345678";
		// ID的长度
		int ENTL = 128;
		// 证书对应Za=sm3(ENTL||ID||a||b||Gx||Gy||XA||YA)
		byte[] targets = new byte[4];
		// 将int 128压缩为 byte[4]
		targets[3] = (byte) (ENTL & 0xff);
		targets[2] = (byte) (ENTL >> 8 & 0xff);
		targets[1] = (byte) (ENTL >> 16 & 0xff);
		targets[0] = (byte) (ENTL >>> 24);

		// 创建摘要任务数组
		int bzlen = 210;
		byte[] bZ = new byte[bzlen];
		// The two low bytes of the big-endian length are used: 128 packs to {0,0,0,0x80}, so bZ
		// starts 0x00 0x80. The buffer size is 210 = 2 + 16 ID bytes + 4 × 32 curve bytes + 64 key
		// bytes.
		System.arraycopy(targets, 2, bZ, 0, 2);
		System.arraycopy(ID.getBytes(), 0, bZ, 2, ID.getBytes().length);
		// Offsets 1 and 0 assume that toByteArray returns a and gy as 33 bytes with a leading sign
		// byte and b and gx as 32 bytes.
		System.arraycopy(SM2.Instance().ecc_a.toByteArray(), 1, bZ, 18, 32);
		System.arraycopy(SM2.Instance().ecc_b.toByteArray(), 0, bZ, 50, 32);
		System.arraycopy(SM2.Instance().ecc_gx.toByteArray(), 0, bZ, 82, 32);
		System.arraycopy(SM2.Instance().ecc_gy.toByteArray(), 1, bZ, 114, 32);
		System.arraycopy(sm2publickey, 0, bZ, 146, 64);

		SM3Digest sm3step1 = new SM3Digest();
		sm3step1.update(bZ, 0, bZ.length);
		byte[] z = new byte[sm3step1.getDigestSize()];
		sm3step1.doFinal(z, 0);
		// SM3的散列结果
		SM3Digest sm3step2 = new SM3Digest();
		sm3step2.update(z, 0, z.length);
		sm3step2.update(srcData, 0, srcData.length);

		byte[] md = new byte[sm3step2.getDigestSize()];
		sm3step2.doFinal(md, 0);

		return md;

	}

}
