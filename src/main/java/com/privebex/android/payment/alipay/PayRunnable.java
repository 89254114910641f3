package com.privebex.android.payment.alipay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/** Pays the signed order through the Alipay SDK (off the main thread) and hands its answer to the plugin as message 1. */
final class PayRunnable implements Runnable {
    private final AlipayPlugin plugin;
    private final Activity activity;
    private final String payInfo;

    PayRunnable(AlipayPlugin plugin, Activity activity, String payInfo) {
        this.plugin = plugin;
        this.activity = activity;
        this.payInfo = payInfo;
    }

    public void run() {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new PayTask(activity).pay(payInfo);
        plugin.payHandler.sendMessage(msg);
    }
}
