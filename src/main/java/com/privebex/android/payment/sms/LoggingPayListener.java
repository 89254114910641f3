/*
 * Unicom SDK pay-result listener that only writes its callback arguments to the debug log under
 * the tag "cc"; UnicomPlugin.onApplicationCreate hands it to initSDK.
 */
package com.privebex.android.payment.sms;

import android.util.Log;

import com.unicom.dcLoader.Utils;

final class LoggingPayListener implements Utils.UnipayPayResultListener{

	private static void logPayResult(String payCode, int flag, int payType, String desc) {
		Log.d("cc", new StringBuilder().append("arg0:").append(payCode).append(";").append("arg1:").append(flag).append(",arg2:").append(payType).append(",arg3:").append(desc).toString());
	}

	/**
	 * Writes payCode, flag and desc as one line, such as "arg0:X;arg1:9,arg2:ok", and reports
	 * nothing to any handler.
	 */
	public final void PayResult(String payCode, int flag, String desc) {
		Log.d("cc", new StringBuilder().append("arg0:").append(payCode).append(";").append("arg1:").append(flag).append(",arg2:").append(desc).toString());
	}
}
