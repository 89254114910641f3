/*
 * Turns the outcome of a tencent_awards_bag report into a PluginResult2 for the plugin caller's
 * handler: success becomes status OK, and an error becomes status ERROR with its message. Both go
 * through plugin.post with a PluginResultTask rather than being handed to the handler directly.
 */
package com.dornero.android.activity.v3;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.dornero.android.activity.v3.impl.ActivityViewCallback;

final class RewardResultBridge implements ActivityViewCallback {
    final PluginResultHandler2 resultHandler;
    final SkynetActivityPlugin plugin;

    RewardResultBridge(SkynetActivityPlugin plugin,PluginResultHandler2 handler) {
		this.plugin = plugin;
		this.resultHandler = handler;
	}

    @Override
    public final void onSuccess() {
        plugin.post(new PluginResultTask(plugin, this.resultHandler, new PluginResult2(PluginResult2.Status.OK)));
    }

    @Override
    public final void onError(String message) {
        plugin.post(new PluginResultTask(plugin, this.resultHandler, new PluginResult2(PluginResult2.Status.ERROR, message)));
    }
}
