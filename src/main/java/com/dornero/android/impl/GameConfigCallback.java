/*
 * Turns the game config response into a plugin result. Parsed JSON text has its "result" value
 * forwarded as OK, a server error is forwarded as ERROR with its text, and unparsable text becomes
 * a fixed parse error. Each outcome is wrapped in a runnable and handed to plugin.post rather than
 * delivered directly.
 */
package com.dornero.android.impl;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler2;
import com.privebex.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class GameConfigCallback implements ServerCallback {
    final SkynetPlugin plugin;
    final PluginResultHandler2 callback;

    GameConfigCallback(final SkynetPlugin plugin, final PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onError(final ServerError error) {
        // Runnables are posted only when a handler exists, because they call it without a null
        // check.
        if (this.callback != null) {
            this.plugin.post(new GameConfigErrorRunnable(this, error));
        }
    }

    @Override
    public final void onSuccess(final Object response) {
        try {
            JSONObject json = new JSONObject(response.toString());
            // optString gives an empty string when "result" is missing, so a response of {} still
            // yields OK with an empty message.
            String result = json.optString("result");
            if (this.callback != null) {
                this.plugin.post(new GameConfigSuccessRunnable(this, result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error("SkynetPlugin", "parser game config error!");

            if (this.callback != null) {
                this.plugin.post(new GameConfigParseErrorRunnable(this));
            }
        }
    }
}
