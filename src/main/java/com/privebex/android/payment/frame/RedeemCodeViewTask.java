/*
 * Adds the caller's title and message to the base redeem parameters. No code is set, so the redeem
 * plugin gets them together with a null redeemcode.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/** Shows the redeem plugin's dialog, with the caller's title and message among its params. */
final class RedeemCodeViewTask extends RedeemTask {
    final String title;
    final String message;

    RedeemCodeViewTask(PaymentPlugin plugin, Activity activity, String title, String message, PluginResultHandler handler) {
        // The null code leaves redeemcode null, which makes the plugin's dialog ask for one.
        super(plugin, activity, null, handler);
        this.title = title;
        this.message = message;
    }

    @Override
    HashMap<String, Object> params() {
        HashMap<String, Object> params = super.params();
        params.put("title", title);
        params.put("message", message);
        return params;
    }
}
