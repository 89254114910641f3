package com.dornero.android.payment.ledou;

import com.s1.data.json.JsonParams;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.PluginResult2;
import com.privebex.android.PriveBex;

/**
 * Both outcomes put the PriveBex message under the key "data", and only the status tells them
 * apart. With a null callback the result is dropped.
 */
final class GivensListCallback extends PriveBex.SkynetCallBack {
	GivensListCallback(LedouPaymentPlugin plugin, PluginResultHandler2 resultHandler) {
		this.plugin = plugin;
		this.callback = resultHandler;
	}

	@Override
	public final void onFailed(String message) {
		if (this.callback != null) {
			JsonParams data = new JsonParams();
			data.put("data", message);
			PluginResult2 result = new PluginResult2(
					PluginResult2.Status.ERROR, data);
			this.callback.onHandlePluginResult(result);
		}
	}

	@Override
	public final void onSucceeded(String message) {
		if (this.callback != null) {
			JsonParams data = new JsonParams();
			data.put("data", message);
			PluginResult2 result = new PluginResult2(
					PluginResult2.Status.OK, data);
			this.callback.onHandlePluginResult(result);
		}
	}

	 final LedouPaymentPlugin plugin;

	final PluginResultHandler2 callback;
}
