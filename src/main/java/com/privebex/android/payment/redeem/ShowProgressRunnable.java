/*
 * Opens the redeem wait dialog and stores it on the plugin, where DismissProgressRunnable later
 * closes it.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.app.ProgressDialog;

/** Shows the progress dialog while a code is checked. */
final class ShowProgressRunnable implements Runnable {
    final RedeemPlugin plugin;
    final Activity activity;

    ShowProgressRunnable(RedeemPlugin plugin, Activity activity) {
        this.plugin = plugin;
        this.activity = activity;
    }

    public void run() {
        // Indeterminate and not cancelable, so only a dismiss call closes it.
        plugin.progressDialog = ProgressDialog.show(activity, null, plugin.getString("TIPS_REDEEM_WAIT"), true, false);
    }
}
