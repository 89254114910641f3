package com.dornero.android.activity.v3;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * Turns a server reply into a PluginResult2: OK carrying the reply body, or ERROR with the server's
 * message, posted through the plugin to the handler.
 */
final class PluginResultCallback implements ServerCallback {
    final SkynetActivityPlugin plugin;
    final PluginResultHandler2 handler;

    PluginResultCallback(SkynetActivityPlugin plugin, PluginResultHandler2 handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object result) {
        plugin.post(new PluginResultTask(plugin, handler,
                new PluginResult2(PluginResult2.Status.OK, String.valueOf(result))));
    }

    @Override
    public final void onError(ServerError error) {
        plugin.post(new PluginResultTask(plugin, handler,
                new PluginResult2(PluginResult2.Status.ERROR, error.err_detail)));
    }
}
