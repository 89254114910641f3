/*
 * Runs on the UI thread after an SMS billing callback and maps the SDK code to success (1001 or
 * 1214), failure (1201) or cancellation (anything else). Each branch records a payment statistics
 * event and reports a PluginResult to the listener's handler when one is set. The SMS receiver is
 * unregistered afterwards in every case.
 */
package com.privebex.android.payment.mm;

import android.util.Log;

import com.s1.data.json.JsonParams;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;

import java.util.HashMap;

/**
 * 短信回调接口逻辑
 * 
 */
final class SmsResultRunnable implements Runnable {
	/**
	 * Source of the plugin state, handler and app id used by run.
	 */
	final SmsPurchaseListener owner;
	final int resultCode;
	final HashMap params ;

	SmsResultRunnable(SmsPurchaseListener owner, int resultCode,
			HashMap params) {
		this.owner = owner;
		this.resultCode = resultCode;
		this.params = params;
	}

	@Override
	public void run() {
		String resultStr = "订购结果：订购成功";
		// For example 1214 is reported exactly like 1001, as OK with extras.
		if (resultCode == 1001
				|| resultCode == 1214) {
			PayStatistics.recordEventWithExtra(
					owner.plugin.payId,
					PayStatistics.codeX000205,
					owner.plugin.methodId);
			if (params != null) {
				String paycode = (String) params
						.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					resultStr = "订购结果：订购成功,Paycode:" + paycode;
				}
				String tradeID = (String) params
						.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					resultStr += ",tradeID:" + tradeID;
				}
			}

			if (owner.handler != null) {
				JsonParams extras = new JsonParams();
				// Null params give a null trade id in the extras.
				String tradeId = params != null ? (String) params
						.get("TradeID") : null;
				putExtras(extras, tradeId);
				if (LogConfig.DEBUG) {
					Log.i(
							"SmsMmPlugin",
							"sms_code="
									+ owner.plugin.smsStatus);
				}
				if (LogConfig.DEBUG) {
					Log.i("SmsMmPlugin", "ext_trade_id="
							+ tradeId);
				}
				PluginResult result = new PluginResult(
						PluginResult.Status.OK, extras);
				owner.handler.onHandlePluginResult(result);
			}
		} else if(resultCode == 1201)
		{
			// Marks the plugin as failed so the outcome is not recorded as a cancel.
			owner.plugin.paidFailed = true;
			PayStatistics.recordEventWithExtra(
					owner.plugin.payId,
					PayStatistics.codeX000207,
					owner.plugin.methodId);
			if (owner.handler != null) {
				PluginResult result = new PluginResult(
						PluginResult.Status.ERROR);
				owner.handler.onHandlePluginResult(result);
			}
		}
		else {
			// Unknown codes fall here and are reported as cancelled with ERROR status.
			owner.plugin.cancelled = true;
			PayStatistics.recordEventWithExtra(
					owner.plugin.payId,
					PayStatistics.codeX000206,
					owner.plugin.methodId);
			if (owner.handler != null) {
				PluginResult result = new PluginResult(
						PluginResult.Status.ERROR);
				owner.handler.onHandlePluginResult(result);
			}
		}
		owner.plugin.unregisterSmsReceiver();
	}

	/**
	 * Uses the same payload keys as the billing path, so the handler gets one shape from either
	 * SDK.
	 */
	private void putExtras(JsonParams extras, String tradeId) {
		extras.put("ext_trade_id", tradeId);
		extras.put("ext_app_id", owner.appId);
		extras.put("sms_statue", Integer.valueOf(owner.plugin.smsStatus));
		extras.put("cpparam", owner.plugin.orderId);

	}
}
