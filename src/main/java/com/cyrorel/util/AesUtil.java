/*
 * Turns account text into AES ciphertext carried as Base64 without line breaks, and back again,
 * using AES in ECB mode with PKCS5 padding under one built-in key. Text goes through UTF-8 on both
 * sides, so any string survives a round trip through encrypt and then decrypt.
 */
package com.cyrorel.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存账号时的 AES 加密. 密钥固定: SD 卡上的账号文件在各个游戏之间共用.
 */
public class AesUtil {

	private static final byte[] KEY = "cyrorel.account!".getBytes();

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including an unsupported cipher or charset, comes out unchecked, so
			// callers of encrypt never handle a checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Unlike encrypt, failures reach the caller, for example on text that is not Base64 or was not
	 * produced by encrypt.
	 */
	public static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
