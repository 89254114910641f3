/*
 * Looks up the redeem plugin by name each time it runs and passes it a parameter map holding the
 * activity and code. When no such plugin is registered, the handler gets an error instead.
 * Subclasses change the map by overriding params(), which run calls on every run.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;
import android.content.Context;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.PluginManager;

import java.util.HashMap;

/** Redeems a code through the redeem plugin ("pay_redeem"); with no code, its dialog asks for one. */
class RedeemTask implements Runnable {
    final PaymentPlugin plugin;
    final Activity activity;
    final String code;
    final PluginResultHandler handler;

    RedeemTask(PaymentPlugin plugin, Activity activity, String code, PluginResultHandler handler) {
        this.plugin = plugin;
        this.activity = activity;
        this.code = code;
        this.handler = handler;
    }

    HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("context", activity);
        params.put("id", "");
        // Empty id and methodid mean a request with no product or method. A null code is stored as
        // a null value.
        params.put("methodid", "");
        params.put("redeemcode", code);
        return params;
    }

    public void run() {
        // Looked up on every run, so a plugin registered after construction is found. The cast
        // throws if the registered plugin is not an AbstractPaymentPlugin.
        AbstractPaymentPlugin redeem = (AbstractPaymentPlugin) PluginManager.getInstance((Context) null).getPlugin("pay_redeem");
        if (redeem == null) {
            // The handler gets an ERROR result carrying the text the plugin returns for
            // "no_propriate_pay_method".
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, plugin.getString("no_propriate_pay_method")));
        } else {
            redeem.pay(params(), handler);
        }
    }
}
