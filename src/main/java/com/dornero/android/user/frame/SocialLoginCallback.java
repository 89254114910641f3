/*
 * Completes a social login. On success it marks the plugin authorized, builds its User from the
 * given player and starts the plugins that depend on login. It then reports OK to the login
 * listener with extra info, game id, open id and session id. On failure it shows a toast, clears
 * the authorized flag and reports ERROR.
 */
package com.dornero.android.user.frame;

import android.util.Log;

import com.s1.data.json.JsonParams;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.dornero.android.user.frame.bean.Player;
import com.dornero.android.user.frame.bean.SocialLoginId;

final class SocialLoginCallback implements ServerCallback {
    final UserPlugin plugin;
    final Player player;

    SocialLoginCallback(UserPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    @Override
    public final void onError(ServerError error) {
        plugin.makeToast(error.toString());
        // Cleared before the listener is told, so a listener checking authorization sees the
        // failed state.
        plugin.authorized = false;
        if (plugin.loginListener != null) {
            PluginResult2 pluginResult = new PluginResult2(
                    PluginResult2.Status.ERROR);
            plugin.loginListener.onHandlePluginResult(pluginResult);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        if (LogConfig.DEBUG) {
            Log.i("UserPlugin", "Open id & session id are got.");
        }
        plugin.authorized = true;
        SocialLoginId id = (SocialLoginId) result;

        // Replaces any previous User, so fields not copied from the player start fresh.
        plugin.user = new UserPlugin.User();
        plugin.user.avatarUrl = player.avatar_url;
        plugin.user.username = player.nickname;
        plugin.user.userID = player.id;

        // Runs before the listener is notified, so dependent plugins are started before the caller
        // learns of the login.
        plugin.invokeLoginDependedPlugins();

        // plugin.account must already be loaded, since game.id is read from it here.
        JsonParams jp = new JsonParams();
        jp.put("extra_info", plugin.extraInfo);
        jp.put("game_id", plugin.account.game.id);
        jp.put("open_id", id.openid);
        jp.put("session_id", id.sessionid);
        PluginResult2 pluginResult = new PluginResult2(PluginResult2.Status.OK, jp);
        if (plugin.loginListener != null) {
            plugin.loginListener.onHandlePluginResult(pluginResult);
        }
    }
}
