/*
 * Receives the purchase SDK's initialization callback, sets the shared static sdkInitialized flag
 * on SmsMmPlugin and logs the status code with its reason text. All other callbacks are ignored
 * here.
 */
package com.privebex.android.payment.mm;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import com.privebex.lib.util.LogUtil;

/**
 * 启动初始化监听
 * 
 */
final class PurchaseInitListener implements OnPurchaseListener {
	final SmsMmPlugin plugin;

	PurchaseInitListener(SmsMmPlugin plugin) {
		super();
		this.plugin = plugin;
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

	@Override
	public void onBillingFinish(int code, HashMap map) {

	}

	@Override
	public void onInitFinish(int code) {
		// Set for any code, so the flag means initialization finished, not that it succeeded.
		SmsMmPlugin.sdkInitialized = true;
		LogUtil.info("SmsMmPlugin", "Init finish, status code = " + code);
		LogUtil.info("SmsMmPlugin", "初始化结果："
				+ Purchase.getReason(code));
	}

	@Override
	public void onQueryFinish(int code, HashMap map) {

	}

	@Override
	public void onUnsubscribeFinish(int code) {
	
	}
}
