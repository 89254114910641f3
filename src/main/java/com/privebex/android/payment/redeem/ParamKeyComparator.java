/*
 * Orders parameter keys with String.compareTo, so they sort by UTF-16 code unit, e.g. "Z" before
 * "a"; a non-String key throws ClassCastException.
 */
package com.privebex.android.payment.redeem;

import java.util.Comparator;

/**
 * 对请求的key进行排序的比较器
 * 
 */
final class ParamKeyComparator implements Comparator {

	@Override
	public int compare(Object left, Object right) {
		return compareStrings((String) left, (String) right);
	}

	private static int compareStrings(String left, String right) {
		return left.compareTo(right);
	}

}
