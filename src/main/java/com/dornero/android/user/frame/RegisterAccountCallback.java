/*
 * Second step of a registration, reading the plugin and the login params through its parent
 * RegisterCallback. On success the plugin takes the account before the listener hears SUCCESS with
 * the nickname. setTrackEvent gets true here, where DirectLoginCallback passes false.
 */
package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.Account;
import com.s1.lib.internal.ServerError;

/** Account of a newly registered user: completes the login, records the registration, tells the dialog. */
final class RegisterAccountCallback implements UserPlugin.AccountListener {
    final RegisterCallback parent;

    RegisterAccountCallback(RegisterCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(ServerError error) {
        // Errors only reach the listener; nothing else changes.
        if (parent.params.listener != null) {
            parent.params.listener.onResult(UserPlugin.ResultListener.FAILURE, error.toString());
        }
    }

    @Override
    public void onSuccess(Account account) {
        parent.plugin.onGetAccountInfoSuccess(account);
        parent.plugin.setTrackEvent(account, true);
        if (parent.params.listener != null) {
            parent.params.listener.onResult(UserPlugin.ResultListener.SUCCESS, account.player.nickname);
        }
    }
}
