/*
 * Provides static helpers for certificate data: uppercase hex of bytes, mapping an SM2 or RSA
 * signature-algorithm OID to its key algorithm name, and normalising a distinguished name.
 * Normalising cuts the name at each unescaped comma, trims each piece and joins them again without
 * spaces.
 */
package com.hc.util;

import com.hc.constant.AlgConstant;

import org.bouncycastle.util.encoders.Hex;

import java.util.ArrayList;
import java.util.List;

public class GMUtils {

	/**
	 * 字节数组转大写十六进制字符串
	 */
	public static String bytesToHex(byte[] b) {
		return Hex.toHexString(b).toUpperCase();
	}

	/**
	 * 签名算法 OID 转密钥算法名称 (SM2 / RSA)，未知 OID 原样返回
	 */
	public static String oidToName(String oid) {
		// Calls equals on oid, so a null oid throws NullPointerException rather than falling
		// through to the return below.
		if (oid.equals(AlgConstant.GM_OID_SM2_SM3SM2.GetContent())
				|| oid.equals(AlgConstant.GM_OID_SM2_Sign.GetContent())) {
			return AlgConstant.CTI_SM2.GetContent();
		}
		if (oid.equals(AlgConstant.GM_OID_RSA_SHA1RSA.GetContent())
				|| oid.equals(AlgConstant.GM_OID_RSA_SHA256RSA.GetContent())
				|| oid.equals(AlgConstant.GM_OID_RSA_SHA512RSA.GetContent())
				|| oid.equals(AlgConstant.GM_OID_RSA_SM3RSA.GetContent())) {
			return AlgConstant.CTI_RSA.GetContent();
		}
		return oid;
	}

	/**
	 * 按原顺序把 DN 的各个 KEY=value 去除首尾空白后以 "," 连接，"\," 仍属于其值
	 */
	public static String BuilderDN(String dn) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < dn.length(); i++) {
			char c = dn.charAt(i);
			// A backslash skips the following character, so an escaped comma stays inside its
			// component: " CN=a\,b , O=x" becomes "CN=a\,b,O=x".
			if (c == '\\') {
				i++;
			} else if (c == ',') {
				parts.add(dn.substring(start, i).trim());
				start = i + 1;
			}
		}
		// Adds the text after the last separator, so an empty dn yields "" and "a," keeps its
		// trailing empty piece as "a,".
		parts.add(dn.substring(start).trim());
		return String.join(",", parts);
	}
}
