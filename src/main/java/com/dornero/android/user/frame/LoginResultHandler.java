/*
 * Handles the result of a login attempt. On OK with map data, it saves the token and fetches
 * account info through the background-login callback. On failure, it reports the login as not in
 * progress and either retries the background login or passes the failure to every pending
 * listener.
 */
package com.dornero.android.user.frame;

import java.util.Iterator;
import java.util.Map;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class LoginResultHandler implements PluginResultHandler2 {
    final UserPlugin plugin;
    final boolean retryOnFailure;
    LoginResultHandler(UserPlugin plugin, boolean retryOnFailure) {
        this.plugin = plugin;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public final void onHandlePluginResult(PluginResult2 pluginResult2) {
        if (pluginResult2.getStatus() == PluginResult2.Status.OK) {
            // An OK result whose data is not a Map is ignored: no token is saved and nobody is
            // notified.
            if (pluginResult2.getData() instanceof Map<?, ?>) {
                Map<?, ?> map = (Map<?, ?>) pluginResult2.getData();
                String key = (String) map.get("token_key");
                String secret = (String) map.get("token_secret");
                plugin.saveToken(key, secret);
                plugin.getAccountInfo(plugin.backgroundLoginCallback, true);
            }
        } else {
            plugin.notifyLoginProcessStatus(false);
            if (retryOnFailure) {
                plugin.retryBgLogin();
            } else {
                // Delivers the result and clears the list under the shared lock, so each pending
                // listener is told once and listeners added later are not notified of this
                // failure.
                synchronized (UserPlugin.pendingLock) {
                    Iterator<PluginResultHandler2> iterator = plugin.pendingListeners
                            .iterator();
                    PluginResultHandler2 listener;
                    while (iterator.hasNext()) {
                        listener = iterator.next();
                        listener.onHandlePluginResult(pluginResult2);
                    }
                    plugin.pendingListeners.clear();
                }
            }
        }
    }
}
