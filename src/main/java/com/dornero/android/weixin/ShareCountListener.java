/*
 * Parses the server's count reply and posts it to the handler through the plugin. A reply that
 * cannot be parsed is answered as ERROR, just like a server failure.
 */
package com.dornero.android.weixin;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import org.json.JSONObject;

/** Answers getWeixinShareCount: OK with the count (Integer) of the server's {"count":n}, or ERROR. */
final class ShareCountListener implements ServerCallback {
    final WeixinPlugin plugin;
    final PluginResultHandler2 handler;

    ShareCountListener(WeixinPlugin plugin, PluginResultHandler2 handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            int count = new JSONObject((String) result).getInt("count");
            plugin.post(new ResultRunnable(plugin, handler, new PluginResult2(PluginResult2.Status.OK, Integer.valueOf(count))));
        } catch (Exception e) {
            // A non-String result, invalid JSON, or a count that cannot be read as an int all
            // reroute here, with code -1 and the raw reply in the error text.
            onError(new ServerError(-1, "bad count reply: " + result));
        }
    }

    @Override
    public void onError(ServerError error) {
        // As in the token callback, the ERROR result carries the error's text and not the
        // ServerError object.
        plugin.post(new ResultRunnable(plugin, handler, new PluginResult2(PluginResult2.Status.ERROR, error.toString())));
    }
}
