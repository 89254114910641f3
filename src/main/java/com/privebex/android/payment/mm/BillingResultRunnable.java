/*
 * Runs on the UI thread after a billing callback and turns the SDK result code into a plugin
 * outcome. Codes 102, 104 and 1001 count as success, 401 as failure and every other code as
 * cancellation. Each branch records a payment statistics event and, when the listener has a
 * handler, reports a PluginResult to it. The plugin's SMS receiver is unregistered after every
 * branch, so this runnable is the last step of one purchase.
 */
package com.privebex.android.payment.mm;

import android.util.Log;

import com.s1.data.json.JsonParams;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;

import java.util.HashMap;

/**
 * 移动基地计费结果
 * 
 */
final class BillingResultRunnable implements Runnable {
	/**
	 * Supplies the plugin state, the result handler and the app id that run reads.
	 */
	final PurchaseListener owner;
	final int resultCode;
	final HashMap params ;

	BillingResultRunnable(PurchaseListener owner,
			int resultCode, HashMap params) {
		this.owner = owner;
		this.resultCode = resultCode;
		this.params = params;
	}

	@Override
	public void run() {
		String result = "订购结果：订购成功";
		// Success codes; for example code 104 takes this branch and reports OK with the trade id
		// in the extras.
		if (resultCode == 102
				|| resultCode == 104
				|| resultCode == 1001) {
			PayStatistics.recordEventWithExtra(
					owner.plugin.payId,
					PayStatistics.codeX000205,
					owner.plugin.methodId);
			if (params != null) {
				String paycode = (String) params
						.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result = "订购结果：订购成功,Paycode:" + paycode;
				}
				String tradeID = (String) params
						.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",tradeID:" + tradeID;
				}
			}

			// The extras are built only when there is a handler to receive them.
			if (owner.handler != null) {
				JsonParams extras = new JsonParams();
				// Params may be null, in which case ext_trade_id is put with a null value.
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
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.OK, extras);
				owner.handler.onHandlePluginResult(pluginResult);
			}
		}else if(resultCode == 401 ) 
		{
			// Marks the payment as failed rather than cancelled, so the plugin can tell the two
			// apart.
			owner.plugin.paidFailed = true;
			PayStatistics.recordEventWithExtra(
					owner.plugin.payId,
					PayStatistics.codeX000207,
					owner.plugin.methodId);
			if (owner.handler != null) {
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.ERROR);
				owner.handler.onHandlePluginResult(pluginResult);
			}
		}
		else {
			// Any code not matched above, including unknown ones, is treated as a cancel and
			// reported with ERROR status.
			owner.plugin.cancelled = true;
			PayStatistics.recordEventWithExtra(
					owner.plugin.payId,
					PayStatistics.codeX000206,
					owner.plugin.methodId);
			if (owner.handler != null) {
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.ERROR);
				owner.handler.onHandlePluginResult(pluginResult);
			}
		}
		// Reached after all three branches.
		owner.plugin.unregisterSmsReceiver();
	}

	/**
	 * Fills the success payload from listener and plugin fields; the key names, including
	 * sms_statue, are used as they stand.
	 */
	private void putExtras(JsonParams extras, String tradeId) {
		extras.put("ext_trade_id", tradeId);
		extras.put("ext_app_id", owner.appId);
		extras.put("sms_statue", Integer.valueOf(owner.plugin.smsStatus));
		extras.put("cpparam", owner.plugin.orderId);
	}
}
