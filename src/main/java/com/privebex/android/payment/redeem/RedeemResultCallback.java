/*
 * Receives the server's answer to a redeem request and turns it into a toast, a payment statistics
 * event and a PluginResult for the waiting handler. Errors map known server codes to specific
 * messages. A success only counts when promotion_type equals 2 and a product identifier is
 * present, and that identifier becomes the OK payload.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.util.Log;

import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.stats.PayStatistics;

final class RedeemResultCallback implements ServerCallback {
	final RedeemPlugin plugin;
	final Activity activity;
	final PluginResultHandler handler;

	RedeemResultCallback(RedeemPlugin plugin, Activity activity,
			PluginResultHandler handler) {
		super();
		this.plugin = plugin;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onError(ServerError error) {
		// Failure statistics are recorded before the message is chosen, so every error path is
		// counted.
		PayStatistics.recordEventWithExtra(plugin.orderId,
				PayStatistics.codeQ000102, plugin.methodId);
		// Dismissed directly here, while onSuccess posts its dismiss to the UI thread.
		if (plugin.progressDialog != null) {
			plugin.progressDialog.dismiss();
		}
		String msg;
		// Codes 3001 to 3004 and 3007 get their own message; any other code, e.g. 3005, falls back
		// to MSG_REDEEM_FAILED.
		switch (error.err_code) {
		case 3001:
			msg = plugin.resources.getString("MSG_REDEEM_CODE_NO_EXIST");
			break;
		case 3002:
			msg = plugin.resources.getString("MSG_NO_GAME_FIT");
			break;
		case 3003:
			msg = plugin.resources.getString("MSG_REDEEM_CODE_OUT_OF_DATE");
			break;
		case 3004:
			msg = plugin.resources.getString("MSG_REDEEM_CODE_USED");
			break;
		case 3007:
			msg = plugin.resources.getString("MSG_REDEEM_FAILED_PRICE_ERROR");
			break;
		default:
			msg = plugin.resources.getString("MSG_REDEEM_FAILED");
			break;
		}
		plugin.makeToast(msg);
		handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
	}

	@Override
	public void onSuccess(Object object) {
		// The dismiss is queued first, so the progress dialog closes whether or not the redeem
		// counts as a success.
		activity.runOnUiThread(new DismissProgressRunnable(this));
		RedeemResult rlt = (RedeemResult) object;
		if (rlt != null) {
			if (LogConfig.DEBUG) {
				Log.i("Redeem", "rlt.promotion_type="
						+ rlt.promotion_type);
			}
			if (rlt.product != null) {
				if (LogConfig.DEBUG) {
					Log.i("Redeem", "rlt.product.identifier="
							+ rlt.product.identifier);
				}
			}
		}
		// A response that parses but has another promotion_type, e.g. 1, is still reported as
		// ERROR, with no message.
		if (rlt == null || rlt.promotion_type != 2 || rlt.product == null
				|| rlt.product.identifier == null) {
			plugin.makeToast(plugin.resources.getString("TIPS_REDEEM_FAILED"));
			PayStatistics.recordEventWithExtra(plugin.orderId,
					PayStatistics.codeQ000102, plugin.methodId);
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
		} else {
			plugin.makeToast(plugin.resources.getString("TIPS_REDEEM_SUCCESS"));
			PayStatistics.recordEventWithExtra(plugin.orderId,
					PayStatistics.codeQ000101, plugin.methodId);
			// Returning the identifier tells the caller which product was redeemed.
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,
					rlt.product.identifier));
		}
	}

}
