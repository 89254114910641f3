/*
 * Connects the redeem dialog to the plugin: a submitted code of at least 8 characters goes to
 * getRedeemResult, a shorter one only shows a toast without dismissing anything, and cancel
 * dismisses the dialog and reports CANCEL. Closing does nothing.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.widget.Toast;

import com.privebex.android.payment.redeem.ui.RedeemDialog;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

import java.util.HashMap;

final class RedeemViewListener implements RedeemDialog.Listener {
	final RedeemPlugin plugin;
	final HashMap params;
	final PluginResultHandler handler;
	final Activity activity;

	RedeemViewListener(RedeemPlugin plugin, HashMap params,
			PluginResultHandler handler, Activity activity) {
		super();
		this.plugin = plugin;
		this.params = params;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onSubmit(String code) {
		// Same 8-character minimum as getRedeemResult, so short codes never reach the server; e.g.
		// a 7-character code just gets the toast.
		if (code.length() >= 8) {
			plugin.getRedeemResult(params, code, handler);
		} else {
			Toast.makeText(activity,
					"兑换码长度最小为8位", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancel() {
		plugin.redeemDialog.dismiss();
		handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
	}
}
