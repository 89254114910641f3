package com.privebex.android.payment.mm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privebex.lib.stats.PayStatistics;

/**
 * Receives the MM SDK's SMS send broadcast: keeps its result code as the plugin's smsStatus (-1 = sent).
 */
final class MmSmsReceiver extends BroadcastReceiver {
    final SmsMmPlugin plugin;

    MmSmsReceiver(SmsMmPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        plugin.smsStatus = getResultCode();
        if (-1 == plugin.smsStatus) {
            PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX000202, plugin.methodId);
        } else {
            PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX000203, plugin.methodId);
        }
    }
}
