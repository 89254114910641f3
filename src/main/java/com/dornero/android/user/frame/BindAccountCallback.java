package com.dornero.android.user.frame;

import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * On a successful bind, updates the nickname on both the account player and the user, and marks
 * the player as having a password. The cached account of the old name is dropped and the new name
 * saved as the last login, so the next login sees it.
 */
final class BindAccountCallback implements ServerCallback {
    final UserPlugin plugin;
    final String nickname;
    final PluginResultHandler2 listener;

    BindAccountCallback(UserPlugin plugin, String nickname,
            PluginResultHandler2 listener) {
        this.plugin = plugin;
        this.nickname = nickname;
        this.listener = listener;
    }

    @Override
    public final void onError(ServerError error) {
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult2(
                    PluginResult2.Status.ERROR,
                    error.toString()));
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // Requires plugin.account.player and plugin.user to be set. Local state is updated before
        // the listener hears OK.
        plugin.account.player.nickname = nickname;
        plugin.account.player.has_password = true;
        plugin.user.username = nickname;
        CacheManager.getInstance().put("account/basic_info", null, 0);
        plugin.getUserHelper().saveLastLogin(nickname, plugin.account.player.id);
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult2(
                    PluginResult2.Status.OK));
        }
    }
}
