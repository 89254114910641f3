/*
 * Loads RSA-encrypted XML assets and decrypts them with the public key of an X.509 certificate.
 * The certificate comes from the key.cer asset or, when that asset is absent, from the billing SDK
 * through reflection. getChannelId reads Charge.xml through readAssetBytes, decrypts it in
 * 128-byte blocks via decryptRsaChunks, and pulls out the text between the USR-TB-CHID tags. Each
 * failure on that path is caught or ends in null, so the caller gets an empty string rather than
 * an exception.
 */
package com.privebex.android.payment.cm;

import android.content.Context;
import android.content.res.AssetManager;

import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class CmChannelUtil {
	private static final String LOG_TAG = "CmChannel";

	/**
	 * Returns "" when the asset is missing, decryption yields null, or the tag is absent. The
	 * asset is read and decrypted again on every call, with no caching.
	 */
	public static String getChannelId(Context context) {
		String channelId = "";
		byte[] xmlData = readAssetBytes(context, "Charge.xml");
		if (xmlData != null) {
			byte[] decrypt = null;
			try {
				decrypt = decryptRsaChunks(context, xmlData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (decrypt != null) {
				// The bytes are decoded with the platform default charset and trimmed before
				// matching.
				String rawXml = new String(decrypt).trim();
				// The greedy group runs to the last closing tag on a line, and '.' does not cross
				// newlines, so the ID and both tags must sit on one line.
				Pattern pat = Pattern
						.compile("<USR-TB-CHID>(.*)</USR-TB-CHID>");
				Matcher match = pat.matcher(rawXml);
				if (match.find()) {
					channelId = match.group(1);
				}
				LogUtil.info(LOG_TAG, channelId);
			}
		}
		return channelId;
	}

	// Reads the certificate from assets, falling back to the billing SDK's native provider.
	private static PublicKey loadKey(Context context) throws CertificateException {
		byte[] certBytes = readAssetBytes(context, "key.cer");
		// The native fallback runs only when the key.cer asset is absent. A failure there is
		// swallowed and leaves certBytes null.
		if (certBytes == null) {
			try {
				Class<?> providerClass = Class.forName("cn.cmgame.billing.api.SoIR");
				// Takes the first declared method with exactly one Context parameter and calls it
				// as a static method (null receiver). If several such methods exist, which one is
				// picked depends on reflection order.
				for (Method method : providerClass.getDeclaredMethods()) {
					Class<?>[] paramTypes = method.getParameterTypes();
					if(paramTypes != null && paramTypes.length == 1){
						if(paramTypes[0] == Context.class){
							certBytes = (byte[]) method.invoke(null, context);
							break;
						}
					}
				}
			} catch (Throwable ignored) {
			}
		}
		// If both sources failed, certBytes is null and this constructor throws
		// NullPointerException. decryptRsaChunks catches it and returns null.
		ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		X509Certificate cer = (X509Certificate) factory.generateCertificate(bais);
		PublicKey key = cer.getPublicKey();
		return key;
	}

	private static PublicKey parseCertificatePublicKey(byte[] data)
			throws CertificateException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		X509Certificate cer = (X509Certificate) factory
				.generateCertificate(bais);
		PublicKey key = cer.getPublicKey();

		return key;
	}

	/**
	 * Returns null when the asset cannot be opened or read, because the IOException is swallowed.
	 */
	private static byte[] readAssetBytes(Context context, String name) {
		AssetManager am = context.getAssets();
		byte[] xmlData = null;
		try {
			InputStream is = am.open(name);
			xmlData = FileUtils.readBytes(is);
		} catch (IOException e1) {
		}

		return xmlData;
	}

	// Decrypts the data with the certificate's public key in 128-byte blocks.
	private static byte[] decryptRsaChunks(Context context, byte[] data) {
		byte[] ret = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			PublicKey pubKey = loadKey(context);
			cipher.init(Cipher.DECRYPT_MODE, pubKey);
			final int inputLen = data.length;
			final int MAX_ENCRYPT_BLOCK = 128;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] cache;
			int i = 0;

			// Ceiling of inputLen/128. For example, 300 bytes gives 300/128 = 2 with remainder 44,
			// so 3 blocks: 0-127, 128-255 and 256-299. Zero bytes give 0 blocks, so the loop is
			// skipped and an empty array is returned.
			int blockCount = (inputLen > 0) ? ((inputLen % MAX_ENCRYPT_BLOCK > 0) ? (inputLen
					/ MAX_ENCRYPT_BLOCK + 1)
					: (inputLen / MAX_ENCRYPT_BLOCK))
					: 0;

			// Input of 1 to 128 bytes is decrypted in one call.
			if (blockCount == 1) {
				cache = cipher.doFinal(data, 0, inputLen);
				out.write(cache, 0, cache.length);
				ret = out.toByteArray();
				out.close();
			} else {
				for (i = 0; i < blockCount; i++) {
					// The last block takes whatever is left, from 1 to 128 bytes.
					if (i == (blockCount - 1)) {
						cache = cipher.doFinal(data, i * MAX_ENCRYPT_BLOCK,
								inputLen - (i * MAX_ENCRYPT_BLOCK));
						out.write(cache, 0, cache.length);
						break;
					}
					// doFinal resets the cipher to its initialized state, so the same instance can
					// decrypt each block in turn.
					cache = cipher.doFinal(data, i * MAX_ENCRYPT_BLOCK,
							MAX_ENCRYPT_BLOCK);
					out.write(cache, 0, cache.length);
				}
				ret = out.toByteArray();
				out.close();
			}
		} catch (Exception e) {
			// Any failure, including key loading, leaves ret null.
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Same read-and-decrypt path as getChannelId, but returns the whole trimmed XML, or null on
	 * any failure.
	 */
	private static String readChargeConfig(Context context) {
		byte[] xmlData = readAssetBytes(context, "Charge.xml");
		byte[] decrypt = null;
		if (xmlData != null) {
			try {
				decrypt = decryptRsaChunks(context, xmlData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (decrypt != null) {
				String rawXml = new String(decrypt);
				return rawXml.trim();
			}
		}

		return null;
	}

	/**
	 * Same as readChargeConfig, for the ConsumeCodeInfo.xml asset.
	 */
	private static String readConsumeCodeInfo(Context context) {
		byte[] xmlData = readAssetBytes(context, "ConsumeCodeInfo.xml");
		byte[] decrypt = null;
		if (xmlData != null) {
			try {
				decrypt = decryptRsaChunks(context, xmlData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (decrypt != null) {
				String rawXml = new String(decrypt);
				return rawXml.trim();
			}
		}

		return null;
	}
}
