/*
 * Builds an MD5-based signature over request parameters. Keys are put in sorted order, null values
 * are skipped and the rest joined as key=value pairs with '&'; that string is hashed, the secret
 * appended, and the result hashed again and upper-cased. md5 renders each digest as 32 lowercase
 * hex characters.
 */
package com.privebex.android.payment.redeem;

import com.privebex.lib.util.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 签名算法类
 * 
 */
public final class RedeemSigner {

	/**
	 * Returns null if the platform has no MD5; getBytes uses the platform default charset.
	 */
	private static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		StringBuffer hashString = new StringBuffer();
		for (int i = 0; i < hash.length; ++i) {
			String hex = Integer.toHexString(hash[i] & 0xFF);
			// Pads single-digit bytes, e.g. 0x0a becomes "0a" instead of "a", keeping two
			// characters per byte.
			if (hex.length() == 1) {
				hashString.append("0").append(hex);
			} else {
				hashString.append(hex);
			}
		}
		return hashString.toString();
	}

	private static String sign(HashMap<String, Object> params, String secretKey) {
		params = sortedParams(params);
		Set<String> keys = params.keySet();
		Object value;
		String tStr;
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			value = params.get(key);
			tStr = value != null ? value.toString() : null;
			// Values whose string form is "null" are dropped just like real nulls.
			if (tStr == null || "null".equals(tStr)) {
				continue;
			}
			sb.append(key).append("=").append(tStr).append("&");
		}
		// Removes the trailing '&', e.g. {b=2, a=1} gives "a=1&b=2"; at least one non-null value
		// is needed so the builder is not empty here.
		sb.delete(sb.length() - 1, sb.length());// 去掉最后一个&
		String baseStr = sb.toString();
		LogUtil.debug("reSign", "baseStr:" + baseStr);
		return md5(md5(baseStr) + secretKey).toUpperCase();
	}

	private static HashMap<String, Object> sortedParams(
			HashMap<String, Object> params) {
		// Null or empty input yields a new empty map; a single entry is returned as the same map.
		if (params == null || params.size() <= 0) {
			return new HashMap<String, Object>();
		}
		if (params.size() == 1) {
			return params;
		}
		// LinkedHashMap keeps the sorted insertion order that sign iterates over.
		HashMap<String, Object> sortedAttributes = new LinkedHashMap<String, Object>();
		List<String> keys = new ArrayList<String>(params.keySet());
		if (keys.size() > 1) {
			Collections.sort(keys, new ParamKeyComparator());
		}
		for (String key : keys) {
			sortedAttributes.put(key, params.get(key));
		}
		return sortedAttributes;
	}
}
