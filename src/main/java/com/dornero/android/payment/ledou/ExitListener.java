/*
 * Turns the PriveBex exit prompt's outcome into a PluginResult2 with no data. A cancelled exit
 * reports ERROR and a confirmed exit reports OK. With a null callback either outcome is dropped
 * without a call.
 */
package com.dornero.android.payment.ledou;

import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.PluginResult2;
import com.privebex.android.PriveBex;

final class ExitListener implements PriveBex.ExitCallback {
	ExitListener(LedouPaymentPlugin plugin,
			PluginResultHandler2 resultHandler) {
		this.plugin = plugin;
		this.callback = resultHandler;
	}

	@Override
	public final void onExitCanceled() {
		if (this.callback != null)
			this.callback.onHandlePluginResult(new PluginResult2(
					PluginResult2.Status.ERROR));
	}

	@Override
	public final void onExitConfirmed() {
		if (this.callback != null)
			this.callback.onHandlePluginResult(new PluginResult2(
					PluginResult2.Status.OK));
	}

	final LedouPaymentPlugin plugin;
	final PluginResultHandler2 callback;
}
