package com.calbedex.v2.utils;

import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

/**
 * The tracker's log. d and i print only while SDKConfig.DEBUG_VERSION is on; e always prints.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (SDKConfig.DEBUG_VERSION) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (SDKConfig.DEBUG_VERSION) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
