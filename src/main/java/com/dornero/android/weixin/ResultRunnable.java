package com.dornero.android.weixin;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/** Hands a plugin's result to its caller's handler (none: dropped); posted to the main thread by the Weixin and Sina plugins. */
public final class ResultRunnable implements Runnable {
    final Plugin plugin;
    final PluginResultHandler2 handler;
    final PluginResult2 result;

    public ResultRunnable(Plugin plugin, PluginResultHandler2 handler, PluginResult2 result) {
        this.plugin = plugin;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
