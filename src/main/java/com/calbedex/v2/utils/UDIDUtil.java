package com.calbedex.v2.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * 设备唯一标识: the MD5 hex of the Android ID, or of the build's maker, model and fingerprint when the
 * device has no Android ID. The same device always gives the same value.
 */
public class UDIDUtil {

	private static String sUdid;

	public static synchronized String getUdid(Context context) {
		if (sUdid == null) {
			String id = ContextUtil.getAndroidId(context);
			if (TextUtils.isEmpty(id)) {
				id = Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT;
			}
			sUdid = ContextUtil.md5(id.getBytes());
		}
		return sUdid;
	}
}
