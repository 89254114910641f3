package com.dornero.android.payment.ledou;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.PluginResult2;
import com.privebex.android.PriveBex;

/**
 * Completion callback for PriveBex.initialize. It reports OK first and then registers the
 * joint-operation payment plugin. Registration happens even when callback is null.
 */
final class InitializeCallback extends PriveBex.SkynetInterface {
	InitializeCallback(LedouPaymentPlugin plugin, PluginResultHandler2 callback, Activity activity) {
		this.plugin = plugin;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public final void onSdkInitializeCompleted() {
		if (this.callback != null) {
			this.callback.onHandlePluginResult(new PluginResult2(
					PluginResult2.Status.OK));
		}
		this.plugin.jointOperatingPay(activity);
	}

	final LedouPaymentPlugin plugin;
	final PluginResultHandler2 callback;
	final Activity activity;
}
