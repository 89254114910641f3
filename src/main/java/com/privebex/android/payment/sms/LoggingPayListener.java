package com.privebex.android.payment.sms;

import android.util.Log;

import com.unicom.dcLoader.Utils;

/**
 * Passed to initSDK at application start; it only logs results and reports nothing to a handler.
 */
final class LoggingPayListener implements Utils.UnipayPayResultListener{

	private static void logPayResult(String arg0, int arg1, int arg2, String arg3) {
		Log.d("cc", new StringBuilder().append("arg0:").append(arg0).append(";").append("arg1:").append(arg1).append(",arg2:").append(arg2).append(",arg3:").append(arg3).toString());
	}

	public final void PayResult(String arg0, int arg1, String arg2) {
		Log.d("cc", new StringBuilder().append("arg0:").append(arg0).append(";").append("arg1:").append(arg1).append(",arg2:").append(arg2).toString());
	}
}
