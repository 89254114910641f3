/*
 * Receives account info. On success it passes the account to the plugin and records a tracking
 * event. On error it shows the error as a toast and reports ERROR with the error text to the login
 * listener, if one is set.
 */
package com.dornero.android.user.frame;

import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.dornero.android.user.frame.bean.Account;

final class AccountCallback implements UserPlugin.AccountListener {
    final UserPlugin plugin;

    AccountCallback(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onError(ServerError error) {
        // The toast appears even when no login listener is registered.
        plugin.makeToast(error.toString());
        if (plugin.loginListener != null) {
            plugin.loginListener.onHandlePluginResult(new PluginResult2(
                    PluginResult2.Status.ERROR, error.toString()));
        }
    }

    @Override
    public final void onSuccess(Account accountInfo) {
        plugin.onGetAccountInfoSuccess(accountInfo);
        plugin.setTrackEvent(accountInfo, false);
    }
}
