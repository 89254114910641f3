package com.privebex.android.payment.hfb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Umpay SDK's SMS send broadcast: keeps its result code as the plugin's smsStatus (-1 = sent). No
 * event of its own is recorded.
 */
final class HfswSmsReceiver extends BroadcastReceiver {
    final HfswSmsPlugin plugin;

    HfswSmsReceiver(HfswSmsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        plugin.smsStatus = getResultCode();
    }
}
