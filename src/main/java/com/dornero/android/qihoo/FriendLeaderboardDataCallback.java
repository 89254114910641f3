/*
 * Turns the SDK's JSON answer for a friend leaderboard into a plugin result. Only errno 0 counts
 * as success. A missing errno reads as -1, and null or unparsable data throws inside the try, so
 * both fall through to onCallBackError.
 */
package com.dornero.android.qihoo;

import com.privebex.lib.util.LogUtil;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import org.json.JSONObject;

/**
 * Answers a friend leaderboard request with the SDK's "data" (errno 0), or ERROR; either way the
 * next leaderboard request may run.
 */
final class FriendLeaderboardDataCallback implements QihooPlugin.TokenCallback {
    final QihooPlugin plugin;
    final PluginResultHandler2 callback;

    FriendLeaderboardDataCallback(QihooPlugin plugin, PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onResult(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("errno", -1) == 0) {
                // Cleared before the handler runs, so a handler that starts the next leaderboard
                // request finds the flag already down.
                this.plugin.requesting = false;
                if (this.callback != null) {
                    this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, json.optString("data")));
                }
                return;
            }
        } catch (Exception e) {
            LogUtil.error("QihooPlugin", "leaderboard result: " + e);
        }
        this.plugin.onCallBackError(this.callback);
    }
}
