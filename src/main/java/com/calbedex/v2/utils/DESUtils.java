/*
 * Encrypts and decrypts strings with DES and carries ciphertext as uppercase hex. Each instance
 * keeps a default key, and the overloads that take a key fall back to it when that key is null or
 * empty. Every encrypt or decrypt builds a fresh Cipher through getCipher and returns null if any
 * step throws.
 */
package com.calbedex.v2.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtils

{

	private String secureSecretKey = "changeme";

	public DESUtils(String secureSecretKey) {
		this.secureSecretKey = secureSecretKey;
	}

	public static final String KEY_ALGORITHM = "DES";

	private static final String DEFAULT_CIPHER_ALGORITHM = "DES";

	public String encrypt(String data, String key) {
		String EncryText = null;
		key = (key == null || key.length() == 0) ? secureSecretKey : key;
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			EncryText = Byte2Hex(cipher.doFinal(data.getBytes()));
		} catch (Exception e) {
		}

		return EncryText;

	}
	
	public String encrypt(String data) {
		String EncryText = null;
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, secureSecretKey);
			EncryText = Byte2Hex(cipher.doFinal(data.getBytes()));
		} catch (Exception e) {
		}

		return EncryText;

	}

	public String decrypt(String src, String key) {
		String DecryText = null;
		key = (key == null || key.length() == 0) ? secureSecretKey : key;
		try {
			byte[] EncryText = String2Byte(src);
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			DecryText = new String(cipher.doFinal(EncryText));
		} catch (Exception e) {
		}

		return DecryText;

	}
	
	public String decrypt(String src) {
		String DecryText = null;
		try {
			byte[] EncryText = String2Byte(src);
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, secureSecretKey);
			DecryText = new String(cipher.doFinal(EncryText));
		} catch (Exception e) {
		}

		return DecryText;

	}

	/**
	 * DESKeySpec uses the first eight bytes of the password in the platform charset and throws for
	 * fewer than eight; the bare "DES" transformation takes the provider's default mode and
	 * padding.
	 */
	public static Cipher getCipher(int mode, String password) throws Exception

	{
		DESKeySpec keySpec = new DESKeySpec(password.getBytes());

		SecretKey key = SecretKeyFactory.getInstance(KEY_ALGORITHM)
				.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);

		cipher.init(mode, key);

		return cipher;

	}

	/**
	 * Each byte becomes two uppercase hex digits, with a leading zero where needed: -1 masks to
	 * 255 and gives FF, and 10 gives 0A.
	 */
	public static String Byte2Hex(byte[] byteArray) {
		StringBuilder out = new StringBuilder(byteArray.length);
		for (int i = 0; i < byteArray.length; i++) {
			String str = Integer.toHexString(0xff & byteArray[i]);
			if (str.length() < 2) {
				out.append(0);
			}
			out.append(str.toUpperCase());
		}

		return out.toString();

	}

	/**
	 * Input must be uppercase hex read in pairs, so "0AFF" gives bytes 10 and -1. An odd last
	 * character is dropped, and any other character maps to -1 in Char2Byte and gives a wrong
	 * byte.
	 */
	public static byte[] String2Byte(String str) {
		byte[] ret = new byte[str.length() / 2];
		char[] ch = str.toString().toCharArray();
		for (int i = 0; i < ret.length; i++)
			ret[i] = (byte) (Char2Byte(ch[2 * i]) << 4 | Char2Byte(ch[2 * i + 1]));
		return ret;
	}

	private static byte Char2Byte(char ch) {
		return (byte) "0123456789ABCDEF".indexOf(ch);

	}

}
