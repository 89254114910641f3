package com.dornero.android.payment.ledou;

import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.PluginResult2;
import com.privebex.android.PriveBex;

/**
 * Listener for a redeem-code lookup. It passes the PriveBex message straight through with status
 * ERROR or OK. Nothing is sent when callback is null.
 */
final class GetRedeemListener implements
		PriveBex.RedeemListener {
	GetRedeemListener(LedouPaymentPlugin plugin,
			PluginResultHandler2 callback) {
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public final void onRedeemFail(String message) {
		if (this.callback != null) {
			PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
					message);
			this.callback.onHandlePluginResult(result);
		}
	}

	@Override
	public final void onRedeemSucceed(String message) {
		if (this.callback != null) {
			PluginResult2 result = new PluginResult2(PluginResult2.Status.OK,
					message);
			this.callback.onHandlePluginResult(result);
		}
	}

	final LedouPaymentPlugin plugin;
	final PluginResultHandler2 callback;
}
