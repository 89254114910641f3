package com.privebex.android.payment.ct;

import com.privebex.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/** Runs the telecom payment on the main thread once the pay request is posted. */
final class PayRunnable implements Runnable {
    final TelecomPlugin plugin;
    final HashMap<String, Object> payParams;
    final PluginResultHandler handler;

    PayRunnable(TelecomPlugin plugin, HashMap<String, Object> payParams, PluginResultHandler handler) {
        this.plugin = plugin;
        this.payParams = payParams;
        this.handler = handler;
    }

    @Override
    public final void run() {
        plugin.payInner(payParams, handler);
    }
}
