/*
 * Receiver for the SMS-sent broadcast that UnicomPlugin registers; it stores the broadcast's
 * result code in the plugin's smsCode and records a sent or not-sent statistics event.
 */
package com.privebex.android.payment.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.stats.PayStatistics;

/**
*	联通短信发送结果广播的接收器
*/
final class SmsResultReceiver extends BroadcastReceiver{
	
	final UnicomPlugin plugin;
	
	SmsResultReceiver(UnicomPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public final void onReceive(Context context, Intent data) {
		//短信发送的回调
		int code = this.getResultCode(); //获得发送短信的状态 -1为成功发送
		// getResultCode is -1 (Activity.RESULT_OK) when the SMS went out. This value replaces the
		// 888 reset value, so the later payment callbacks report it as "sms_statue".
		plugin.smsCode = code;
		if (LogConfig.DEBUG) {
			Log.i("UnicomPlugin", "get the broadcast, code=" + plugin.smsCode);
		}

		if(-1 == code) {
			PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000302, plugin.methodId);
		} else {
			PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000303, plugin.methodId);
		}
	}
}
