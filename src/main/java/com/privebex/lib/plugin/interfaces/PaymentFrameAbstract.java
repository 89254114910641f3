/*
 * Declares the payment frame plugin's contract with no implementation: product lookups, purchases,
 * givens, redeem codes, lifecycle forwarding and registration of channels at run time. Methods
 * that take a PluginResultHandler deliver their result through it; the others return their answer
 * directly. Channel plugins report back through onTransactionFinished, passing their methodId.
 */
package com.privebex.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.Map;

/** The payment frame ("payment"): products, purchases, givens, redeem codes and the channels' results. */
public abstract class PaymentFrameAbstract extends Plugin {
    public abstract String getGivensForProduct(String productId);

    public abstract void getGivensListForProduct(PluginResultHandler handler);

    /**
     * Keyed by the same int methodId that channels pass to onTransactionFinished.
     */
    public abstract Map<String, Object> getPayConfig(int methodId);

    public abstract String getPredictPayment();

    /**
     * Overload of getPredictPayment that narrows the prediction to one product id.
     */
    public abstract String getPredictPayment(String productId);

    public abstract void getProductInfoByIdentifier(String productId, PluginResultHandler handler);

    public abstract void getRedeemResult(Activity activity, PluginResultHandler handler, String code);

    public abstract float getTotalPaidAmount();

    public abstract boolean isProductPurchased(String productId);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onUserLogin();

    /**
     * Both purchaseProduct overloads take the same arguments, except that this one has no roleId.
     */
    public abstract void purchaseProduct(Activity activity, String productId, float price, String description,
            String extra, String serverId, int point, PluginResultHandler handler);

    public abstract void purchaseProduct(Activity activity, String productId, float price, String description,
            String extra, String serverId, String roleId, int point, PluginResultHandler handler);

    /**
     * Takes the DynamicPaymentPlugin subclass itself rather than an instance, together with the
     * PaymentMethod settings it should use.
     */
    public abstract void registerPaymentPlugin(Context context, Class<? extends DynamicPaymentPlugin> pluginClass,
            PaymentMethod method);

    public abstract void setCharegeOnce(boolean chargeOnce);

    public abstract void setCustomVersion(String version);

    public abstract void showRedeemView(Activity activity, PluginResultHandler handler);

    /**
     * Overload of showRedeemView that also sets the title and message text.
     */
    public abstract void showRedeemView(Activity activity, String title, String message, PluginResultHandler handler);

    /** A channel reports the end of its transaction. */
    public abstract void onTransactionFinished(PluginInterface channel, Bundle extras, PluginResult result, int methodId);
}
