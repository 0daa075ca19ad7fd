/*
 * Two static string helpers: a lowercase hex MD5 digest, and URL encoding that falls back to the
 * raw text.
 */
package com.cyrorel.net;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class BillingEncode {

	/** 32位小写十六进制 MD5, 按 UTF-8 取字节 **/
	public static String MD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so byte -1 prints as ff, and %02x pads
				// 0x0a to 0a, keeping the digest at 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 按给定字符集做 URL 编码; null 原样返回 **/
	public static String enCode(String value, String charsetName) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, charsetName);
		} catch (Exception e) {
			// An unsupported charset name returns the value unencoded instead of throwing.
			return value;
		}
	}
}
