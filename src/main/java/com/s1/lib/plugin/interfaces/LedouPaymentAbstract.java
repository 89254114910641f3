/*
 * Declares, as abstract methods on the Plugin base, the payment plugin's calls beyond
 * purchaseProduct from LedouPaymentInterface. These cover initialisation with app id, key and
 * channel, product queries, redeem codes, sound settings, account info, the exit dialog and
 * activity lifecycle hooks. Asynchronous calls report through a PluginResultHandler2; the product
 * and sound queries return their answer directly.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler2;

/** The payment bridge ("pay_ledou"): the Skynet side of the payment SDK. */
public abstract class LedouPaymentAbstract extends Plugin implements LedouPaymentInterface {
    public abstract String getGivensForProduct(String productId);

    public abstract void getGivensListForProduct(PluginResultHandler2 callback);

    public abstract void getRedeemResult(Activity activity, String code, PluginResultHandler2 callback);

    public abstract int getSoundStatus();

    public abstract void initialize(Activity activity, String appId, String appKey, String channel,
            PluginResultHandler2 callback);

    public abstract boolean isOperaterVersion();

    public abstract boolean isProductPurchased(String productId);

    public abstract boolean isSoundEnabled();

    /**
     * onPause and onResume take the Activity, so a host activity has to forward its own lifecycle
     * calls here.
     */
    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void setAccountInfo(Activity activity, String accountId, String accountName, String accountToken,
            String accountExtra);

    public abstract void setCurrentActivity(Activity activity);

    public abstract void showExit(Activity activity, PluginResultHandler2 callback);

    public abstract void showRedeemView(Activity activity, PluginResultHandler2 callback);
}
