/*
 * Routes a token result. OK with map data hands token_key and token_secret to onPluginTokenGot. OK
 * with other or null data reports ERROR to the login listener. Any other status is forwarded to
 * the login listener unchanged.
 */
package com.dornero.android.user.frame;

import java.util.HashMap;
import java.util.Map;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

public final class TokenResultHandler implements PluginResultHandler2 {
    final UserPlugin plugin;
    public TokenResultHandler(UserPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public final void onHandlePluginResult(PluginResult2 pluginResult2) {
        if (pluginResult2.getStatus() == PluginResult2.Status.OK) {
            // Missing keys reach onPluginTokenGot as null, while a non-String value throws
            // ClassCastException.
            if (pluginResult2.getData() instanceof Map || pluginResult2.getData() instanceof HashMap) {
                Map<?, ?> map = (Map<?, ?>) pluginResult2.getData();
                String tokenKey = (String) map.get("token_key");
                String tokenSecret = (String) map.get("token_secret");
                plugin.onPluginTokenGot(tokenKey,tokenSecret);
            } else {
                PluginResult2 pluginResult = new PluginResult2(PluginResult2.Status.ERROR);
                if (plugin.loginListener != null) {
                    plugin.loginListener.onHandlePluginResult(pluginResult);
                }
            }
        } else {
            // Nothing happens when no login listener is registered.
            if (plugin.loginListener != null) {
                plugin.loginListener.onHandlePluginResult(pluginResult2);
            }
        }
    }
}
