/*
 * Forwards the result of a background account fetch to the plugin: success goes to
 * onBackgroundLoginFinished and failure to onBackgroundLoginFailed.
 */
package com.dornero.android.user.frame;

import com.s1.lib.internal.ServerError;
import com.dornero.android.user.frame.bean.Account;

final class BackgroundLoginCallback implements UserPlugin.AccountListener {
    final UserPlugin plugin;


    BackgroundLoginCallback(UserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onError(ServerError error) {
        plugin.onBackgroundLoginFailed(error);
    }

    @Override
    public final void onSuccess(Account accountInfo) {
        plugin.onBackgroundLoginFinished(accountInfo);
    }

}
