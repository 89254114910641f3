/*
 * Maps the SDK's push answer to a plugin result; with a null handler the answer is dropped.
 */
package com.dornero.android.qihoo;

import com.privebex.lib.util.LogUtil;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import org.json.JSONObject;

/**
 * Answers a push: OK for errno 0, else ERROR with the SDK's answer.
 */
final class PushMessageCallback implements QihooPlugin.TokenCallback {
    final QihooPlugin plugin;
    final PluginResultHandler2 callback;

    PushMessageCallback(QihooPlugin plugin, PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onResult(String data) {
        // Starts false, so a parse failure, null data or a missing errno (read as -1) all report
        // ERROR.
        boolean sent = false;
        try {
            sent = new JSONObject(data).optInt("errno", -1) == 0;
        } catch (Exception e) {
            LogUtil.error("QihooPlugin", "push result: " + e);
        }
        if (this.callback != null) {
            // ERROR carries the raw answer text so the caller can see what the SDK said.
            this.callback.onHandlePluginResult(sent ? new PluginResult2(PluginResult2.Status.OK)
                    : new PluginResult2(PluginResult2.Status.ERROR, data));
        }
    }
}
