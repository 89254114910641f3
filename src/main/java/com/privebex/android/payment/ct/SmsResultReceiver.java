/*
 * Receives the SMS-sent broadcast that TelecomPlugin registers for. It stores the broadcast result
 * code in the plugin's smsStatus, replacing its 888 marker. It then records a sent event when the
 * code is -1, which equals Activity.RESULT_OK, and a failure event for any other code.
 */
package com.privebex.android.payment.ct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privebex.lib.stats.PayStatistics;

final class SmsResultReceiver extends BroadcastReceiver {
	final TelecomPlugin plugin;
	
	SmsResultReceiver(TelecomPlugin plugin) {
		this.plugin = plugin;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
        plugin.smsStatus = getResultCode();
        if (-1 == plugin.smsStatus) {
            PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000602, plugin.methodId);
        } else {
            PayStatistics.recordEventWithExtra(plugin.transactionId, PayStatistics.codeX000603, plugin.methodId);
        }
    }

}
