/*
 * Handles the close button of the payment prompt dialog. It dismisses the plugin's pay dialog,
 * then either reports through the given callback or finishes the plugin with CANCEL, depending on
 * the plugin's noNetwork flag. A cancel statistics event is recorded for payId and methodId on
 * both paths.
 */
package com.privebex.android.payment.cm.yy.jd;

import android.view.View;

import com.s1.lib.internal.ServerCallback;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;

final class CancelClickListener implements View.OnClickListener {
	final CmYyJdPlugin plugin;
	final ServerCallback callback;

	CancelClickListener(CmYyJdPlugin plugin, ServerCallback callback) {
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		/**
		 * 支付提示dialog 响应叉击按钮时的处理
		 */
		LogUtil.debug("CmYyJdPlugin", "showPayDialog close button onClick");
		LogUtil.debug("CmYyJdPlugin", "cm_yy_jd user cancel!!! ");
		// Close the dialog, payment cancelled
		plugin.payDialog.dismiss();

		// Without network hand over to the callback, otherwise report the cancel
		if (plugin.noNetwork) {
			LogUtil.debug("CmYyJdPlugin", "cmyyjd showDialog cancel hasNoNet.");
			// The callback may be null; then a no-network cancel is only logged and recorded, and
			// no result is reported.
			if (callback != null) {
				callback.onError(null);
			}
		} else {
			LogUtil.debug("CmYyJdPlugin", "cmyyjd showDialog cancel hasNet.");
			CmYyJdPlugin.finishWithStatus(plugin, "User cancel", PluginResult.Status.CANCEL);
		}
		
		PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX001204,
				plugin.methodId);
	}
}
