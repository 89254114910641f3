package com.dornero.android.qihoo;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * Hands the invited friends view's answer to the handler as OK, or ERROR when there is none.
 */
final class InvitedFriendsCallback implements QihooPlugin.TokenCallback {
    final QihooPlugin plugin;
    final PluginResultHandler2 callback;

    InvitedFriendsCallback(QihooPlugin plugin, PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onResult(String data) {
        if (this.callback != null) {
            this.callback.onHandlePluginResult(new PluginResult2(
                    data != null ? PluginResult2.Status.OK : PluginResult2.Status.ERROR, data));
        }
    }
}
