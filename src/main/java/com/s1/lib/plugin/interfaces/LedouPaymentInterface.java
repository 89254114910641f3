package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler2;

/** The payment bridge ("pay_ledou") as the H5 pages call it. */
public interface LedouPaymentInterface {
    void purchaseProduct(Activity activity, String productId, PluginResultHandler2 callback);
}
