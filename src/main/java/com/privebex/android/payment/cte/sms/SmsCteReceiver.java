/*
 * Receives the broadcast for the billing SMS and stores its result code on the shared plugin. It
 * then records a statistics event for the plugin's current transaction and method.
 */
package com.privebex.android.payment.cte.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privebex.lib.stats.PayStatistics;

/** Takes the result of the e-store's billing SMS for the payment under way. */
final class SmsCteReceiver extends BroadcastReceiver {
    final SmsCtePlugin plugin;

    SmsCteReceiver(SmsCtePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The code is stored before logging so code that later reads smsCode sees this result. -1
        // (Activity.RESULT_OK) logs codeX000702; any other code logs codeX000703.
        plugin.smsCode = getResultCode();
        if (-1 == plugin.smsCode) {
            PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000702, plugin.methodId);
        } else {
            PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000703, plugin.methodId);
        }
    }
}
