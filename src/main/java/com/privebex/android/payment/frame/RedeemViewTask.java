/*
 * A redeem task with a null code and the base parameters, so the redeem plugin shows its dialog to
 * ask for the code.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;

/** Shows the redeem plugin's dialog. */
final class RedeemViewTask extends RedeemTask {
    RedeemViewTask(PaymentPlugin plugin, Activity activity, PluginResultHandler handler) {
        super(plugin, activity, null, handler);
    }
}
