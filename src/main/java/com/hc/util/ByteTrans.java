/*
 * Wraps Bouncy Castle's Hex encoder to turn bytes into lowercase hexadecimal.
 */
package com.hc.util;

import org.bouncycastle.util.encoders.Hex;

public class ByteTrans {

	/**
	 * 字节数组转十六进制字符串
	 */
	public static String Bytes2HexString(byte[] b) {
		return Hex.toHexString(b);
	}
}
