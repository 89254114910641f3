/*
 * Turns the server's JSON text reply into a map of access_token and openid and posts it to the
 * caller's handler as a ResultRunnable through the plugin. A reply that is not a String, is not
 * JSON, or lacks either field is rerouted to onError, so each reply gives the handler one OK or
 * one ERROR.
 */
package com.dornero.android.weixin;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import org.json.JSONObject;

import java.util.HashMap;

/** Answers getWeixinLoginAccessToken: OK {access_token, openid} or ERROR with the error text. */
final class AccessTokenCallback implements ServerCallback {
    final WeixinPlugin plugin;
    final PluginResultHandler2 handler;

    AccessTokenCallback(WeixinPlugin plugin, PluginResultHandler2 handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            JSONObject reply = new JSONObject((String) result);
            HashMap<String, Object> token = new HashMap<String, Object>();
            token.put("access_token", reply.getString("access_token"));
            token.put("openid", reply.getString("openid"));
            plugin.post(new ResultRunnable(plugin, handler, new PluginResult2(PluginResult2.Status.OK, token)));
        } catch (Exception e) {
            // A ClassCastException and a JSONException both end up here. The error gets code -1
            // and carries the raw reply in its text.
            onError(new ServerError(-1, "bad token reply: " + result));
        }
    }

    @Override
    public void onError(ServerError error) {
        // The ERROR result carries the error's toString() text, not the ServerError object.
        plugin.post(new ResultRunnable(plugin, handler, new PluginResult2(PluginResult2.Status.ERROR, error.toString())));
    }
}
