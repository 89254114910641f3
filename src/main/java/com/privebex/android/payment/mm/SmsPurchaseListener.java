/*
 * Receives the newer SMS purchase SDK's callbacks for one order placed by SmsMmPlugin.pay, keeping
 * the plugin, calling activity, handler and appId that the order was made with.
 */
package com.privebex.android.payment.mm;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.util.LogUtil;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

final class SmsPurchaseListener implements OnSMSPurchaseListener {

    final SmsMmPlugin plugin;
    final Activity activity;
    final PluginResultHandler handler;
    final String appId;

    SmsPurchaseListener(SmsMmPlugin plugin, Activity activity,
                        PluginResultHandler handler, String appId) {
        this.plugin = plugin;
        this.activity = activity;
        this.handler = handler;
        this.appId = appId;
    }

    @Override
    public void onBillingFinish(int code, HashMap resultMap) {

        // The result is handled on the activity's UI thread; the runnable gets this listener
        // together with the code and result map.
        activity.runOnUiThread(new SmsResultRunnable(this, code, resultMap));
    }

    @Override
    public void onInitFinish(int code) {
        LogUtil.debug("SmsMmPlugin",
                "Init finish, status code = " + code);
        LogUtil
                .debug("SmsMmPlugin",
                        "初始化结果："
                                + SMSPurchase.getReason(code));
    }
}
