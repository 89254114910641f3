package com.privebex.android.payment.woplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privebex.lib.stats.PayStatistics;

/**
 * Receives the WoPlus SDK's SMS send broadcast: keeps its result code as the plugin's smsCode (-1 = sent).
 */
final class SmsSendReceiver extends BroadcastReceiver {
    final WoPlusPlugin plugin;

    SmsSendReceiver(WoPlusPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        plugin.smsCode = getResultCode();
        if (-1 == plugin.smsCode) {
            PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX000402, plugin.methodId);
        } else {
            PayStatistics.recordEventWithExtra(plugin.payId, PayStatistics.codeX000403, plugin.methodId);
        }
    }
}
