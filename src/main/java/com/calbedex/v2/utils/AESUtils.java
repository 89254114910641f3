package com.calbedex.v2.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's bytes zero-padded to 16; the cipher text is hex, as in DESUtils.
 */
public class AESUtils {

	public static String decrypt(String key, String body) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return new String(cipher.doFinal(DESUtils.String2Byte(body)), "UTF-8");
	}
}
