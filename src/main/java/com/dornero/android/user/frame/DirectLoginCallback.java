package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.Account;
import com.s1.lib.internal.ServerError;

/**
 * Ends a login from the dialog once the account is loaded: the plugin completes the login and the
 * dialog's listener hears SUCCESS, or FAILURE with the error text.
 */
final class DirectLoginCallback implements UserPlugin.AccountListener {
    final UserPlugin plugin;
    final UserPlugin.LoginParams params;

    DirectLoginCallback(UserPlugin plugin, UserPlugin.LoginParams params) {
        this.plugin = plugin;
        this.params = params;
    }

    @Override
    public void onError(ServerError error) {
        if (params.listener != null) {
            params.listener.onResult(UserPlugin.ResultListener.FAILURE, error.toString());
        }
    }

    @Override
    public void onSuccess(Account account) {
        plugin.onGetAccountInfoSuccess(account);
        plugin.setTrackEvent(account, false);
        if (params.listener != null) {
            params.listener.onResult(UserPlugin.ResultListener.SUCCESS, account.player.nickname);
        }
    }
}
