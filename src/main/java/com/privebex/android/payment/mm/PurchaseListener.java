/*
 * Forwards the purchase SDK's billing callback to the UI thread by wrapping it in a
 * BillingResultRunnable, and ignores every other callback. Its fields carry the plugin, activity,
 * result handler and app id that the runnable reads when it reports the outcome.
 */
package com.privebex.android.payment.mm;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/**
 * 计费回调监听
 * 
 */
final class PurchaseListener implements OnPurchaseListener {
	final SmsMmPlugin plugin;
	final Activity activity;
	final PluginResultHandler handler;
	final String appId;

	PurchaseListener(SmsMmPlugin plugin,
			Activity activity, PluginResultHandler handler,
			String appId) {
		this.plugin = plugin;
		this.activity = activity;
		this.handler = handler;
		this.appId = appId;
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	/**
	 * The code and params are handed over unchanged; the handler is called later on the UI thread,
	 * not on the SDK's callback thread.
	 */
	@Override
	public void onBillingFinish(int code, HashMap params) {
		// 需要用到ui线程
		activity.runOnUiThread(new BillingResultRunnable(this, code, params));
	}

	@Override
	public void onInitFinish(int code) {
	}

	@Override
	public void onQueryFinish(int code, HashMap params) {
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}

}
