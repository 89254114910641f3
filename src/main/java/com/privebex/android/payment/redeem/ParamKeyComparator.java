package com.privebex.android.payment.redeem;

import java.util.Comparator;

/**
 * 对请求的key进行排序的比较器
 * 
 */
final class ParamKeyComparator implements Comparator {

	@Override
	public int compare(Object lpara, Object rpara) {
		return compareStrings((String) lpara, (String) rpara);
	}

	private static int compareStrings(String lstr, String rstr) {
		return lstr.compareTo(rstr);
	}

}
