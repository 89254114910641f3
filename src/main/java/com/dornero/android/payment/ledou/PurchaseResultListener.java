package com.dornero.android.payment.ledou;

import android.text.TextUtils;

import com.s1.data.json.JsonParams;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.PluginResult2;
import com.privebex.android.PriveBex;

/**
 * Turns a PriveBex purchase outcome into a PluginResult2. A failure carries the requested
 * productId as "identifier". A success carries the identifier that PriveBex reports. With a null
 * callback the outcome is dropped.
 */
final class PurchaseResultListener implements
		PriveBex.PurchaseCallback {
	PurchaseResultListener(LedouPaymentPlugin plugin, PluginResultHandler2 resultHandler,
			String productId) {
		this.plugin = plugin;
		this.callback = resultHandler;
		this.productId = productId;
	}

	@Override
	public final void onPurchaseFailed(String errorCode,
			String errorMessage) {
		if (this.callback != null) {
			JsonParams data = new JsonParams();
			data.put("identifier", this.productId);
			// An empty or null message becomes "fail", so the error field is never blank.
			data.put(
					"error",
					TextUtils.isEmpty(errorMessage) ? "fail"
							: errorMessage);
			PluginResult2 result = new PluginResult2(
					PluginResult2.Status.ERROR, data);
			this.callback.onHandlePluginResult(result);
		}
	}

	@Override
	public final void onPurchaseSucceeded(String identifier) {
		if (this.callback != null) {
			JsonParams data = new JsonParams();
			data.put("identifier", identifier);
			PluginResult2 result = new PluginResult2(
					PluginResult2.Status.OK, data);
			this.callback.onHandlePluginResult(result);
		}
	}

	final LedouPaymentPlugin plugin;
	final PluginResultHandler2 callback;
	final String productId;
}
