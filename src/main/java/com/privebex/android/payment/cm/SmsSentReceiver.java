/*
 * Broadcast receiver that stores the billing SMS's result code on the plugin and records a sent or
 * failed event under the plugin's current payment id.
 */
package com.privebex.android.payment.cm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privebex.lib.stats.PayStatistics;

/** Takes the result of the billing SMS for the payment under way. */
final class SmsSentReceiver extends BroadcastReceiver {
    final CmccPlugin plugin;

    SmsSentReceiver(CmccPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Replacing the 888 marker tells unregisterSmsReceiver later that an SMS result arrived.
        plugin.smsStatus = getResultCode();
        // -1 is Activity.RESULT_OK, the code for a sent SMS; every other code is recorded as a
        // failure.
        if (-1 == plugin.smsStatus) {
            PayStatistics.recordEventWithExtra(plugin.statsId, PayStatistics.codeX000102, plugin.statsExtra);
        } else {
            PayStatistics.recordEventWithExtra(plugin.statsId, PayStatistics.codeX000103, plugin.statsExtra);
        }
    }
}
