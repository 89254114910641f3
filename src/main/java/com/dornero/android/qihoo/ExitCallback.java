package com.dornero.android.qihoo;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * Answers the Qihoo exit view: "" (the user quits) is OK, null (the user stays) is CANCEL.
 */
final class ExitCallback implements QihooPlugin.TokenCallback {
    final QihooPlugin plugin;
    final PluginResultHandler2 callback;

    ExitCallback(QihooPlugin plugin, PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onResult(String data) {
        if (this.callback != null) {
            this.callback.onHandlePluginResult(new PluginResult2(
                    data != null ? PluginResult2.Status.OK : PluginResult2.Status.CANCEL));
        }
    }
}
