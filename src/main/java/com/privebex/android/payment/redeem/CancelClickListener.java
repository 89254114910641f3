/*
 * Cancel button handler for the redeem dialog: it dismisses the plugin's dialog and reports CANCEL
 * to the handler that started the payment.
 */
package com.privebex.android.payment.redeem;

import android.view.View;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

final class CancelClickListener implements View.OnClickListener {
	final RedeemPlugin plugin;
	final PluginResultHandler handler;

	CancelClickListener(RedeemPlugin plugin, PluginResultHandler handler) {
		super();
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		plugin.redeemDialog.dismiss();
		handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
	}
}
