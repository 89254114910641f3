/*
 * Wraps a plugin result and its handler as a Runnable so the result can be delivered later on
 * whatever thread runs it.
 */
package com.privebex.android.payment.tencent_sms;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

/**
 * Hands a result to a handler on the main thread (TencentSmsPlugin.onCallBack).
 */
final class CallbackTask implements Runnable {
    final TencentSmsPlugin plugin;
    private final PluginResultHandler handler;
    private final PluginResult result;

    CallbackTask(TencentSmsPlugin plugin, PluginResultHandler handler, PluginResult result) {
        this.plugin = plugin;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        // A null handler drops the result without any report.
        if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
