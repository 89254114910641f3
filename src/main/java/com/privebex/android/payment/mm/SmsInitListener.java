/*
 * Handles the SMS purchase SDK's initialization callback: it sets the shared static sdkInitialized
 * flag on SmsMmPlugin for any status code and logs the code with its reason text. Billing
 * callbacks are ignored.
 */
package com.privebex.android.payment.mm;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import com.privebex.lib.util.LogUtil;

/**
 * 短信初始化监听
 */
final class SmsInitListener implements OnSMSPurchaseListener {
	final SmsMmPlugin plugin;

	SmsInitListener(SmsMmPlugin plugin) {
		super();
		this.plugin = plugin;
	}

	@Override
	public void onBillingFinish(int code, HashMap map) {
	}

	@Override
	public void onInitFinish(int code) {
		SmsMmPlugin.sdkInitialized = true;
		LogUtil.info("SmsMmPlugin", "Init finish, status code = " + code);
		LogUtil.info("SmsMmPlugin", "初始化结果："
				+ SMSPurchase.getReason(code));

	}
}
