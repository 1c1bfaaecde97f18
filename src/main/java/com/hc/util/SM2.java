/*
 * Builds a single shared object when the class loads, holding the sm2p256v1 coefficients a and b
 * and the affine x and y of its base point. All four values are read from Bouncy Castle's
 * named-curve table. Instance() returns that object, and its public fields are final.
 */
package com.hc.util;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;

import java.math.BigInteger;

/**
 * SM2 推荐曲线 sm2p256v1 的参数 a、b 及基点 (Gx, Gy)
 */
public class SM2 {

	private static final SM2 instance = new SM2();

	public final BigInteger ecc_a;
	public final BigInteger ecc_b;
	public final BigInteger ecc_gx;
	public final BigInteger ecc_gy;

	private SM2() {
		X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
		this.ecc_a = params.getCurve().getA().toBigInteger();
		this.ecc_b = params.getCurve().getB().toBigInteger();
		this.ecc_gx = params.getG().getAffineXCoord().toBigInteger();
		this.ecc_gy = params.getG().getAffineYCoord().toBigInteger();
	}

	public static SM2 Instance() {
		return instance;
	}
}
