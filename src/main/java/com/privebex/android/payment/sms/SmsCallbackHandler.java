/*
 * Callback for the MultiModePay SMS flow that turns its status code into a statistics event, a
 * toast, a PluginResult for the caller's handler and cleanup of the UnicomPlugin receiver. It
 * reads and writes the plugin's package-visible fields (transactionId, methodId, smsCode,
 * canceled, failed), so UnicomPlugin.pay must have set them for the current purchase first.
 */
package com.privebex.android.payment.sms;

import com.multimode_billing_sms.ui.MultiModePay;
import com.s1.data.json.JsonParams;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.stats.PayStatistics;

final class SmsCallbackHandler implements MultiModePay.SMSCallBack{

	final UnicomPlugin plugin;
	final PluginResultHandler handler;

	SmsCallbackHandler(UnicomPlugin plugin, PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public final void ButtonCLick(int arg0) {
		return;
	}

	@Override
	public final void SmsResult(int statusCode, String desc) {
		MultiModePay instance = MultiModePay.getInstance();
		// The progress dialog is dismissed first, whatever the status turns out to be.
		instance.DismissProgressDialog();
		PluginResult response = null;
		PluginResult.Status result = null;
		// Status 1 or 3 counts as paid and 4 as canceled; every other code counts as failed, so 2
		// yields ERROR.
		if (1 == statusCode || 3 == statusCode) {
			PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000305, plugin.methodId);
			plugin.makeToast(plugin.resources.getString("tips_purchase_ok"));
			result = PluginResult.Status.OK;
		} else if(statusCode == 4) { //取消
			plugin.canceled = true;
			PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000307, plugin.methodId);
			plugin.makeToast(plugin.resources.getString("tips_purchase_canceled"));
			result = PluginResult.Status.CANCEL;
		} else {
			plugin.failed = true;
			PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000306, plugin.methodId);
			plugin.makeToast(plugin.resources.getString("tips_purchase_failed"));
			result = PluginResult.Status.ERROR;
		}
		// Only a success carries data: the smsCode recorded by SmsResultReceiver, which is 888 if
		// no broadcast arrived.
		if (result == PluginResult.Status.OK) {
			JsonParams params = new JsonParams();
			params.put("sms_statue", plugin.smsCode); //发送短信状态：888未收到短信广播；-1发送短信成功；其他为发送失败
			response = new PluginResult(result, params);
		} else {
			response = new PluginResult(result);
		}

		if (handler != null) {
			handler.onHandlePluginResult(response);
		}
		// Runs after the handler has been notified. Because canceled or failed was set above, the
		// no-broadcast event can be recorded only for a success whose smsCode is still 888.
		plugin.unregisterSmsReceiver();
	}
}
