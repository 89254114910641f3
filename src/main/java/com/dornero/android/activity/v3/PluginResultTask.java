package com.dornero.android.activity.v3;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * Hands a result to the handler, through the plugin's post; a null handler drops it.
 */
final class PluginResultTask implements Runnable {
    final SkynetActivityPlugin plugin;
    final PluginResultHandler2 handler;
    final PluginResult2 result;

    PluginResultTask(SkynetActivityPlugin plugin, PluginResultHandler2 handler, PluginResult2 result) {
        this.plugin = plugin;
        this.handler = handler;
        this.result = result;
    }

    public final void run() {
        if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
