/*
 * Finishes a quick login. The result is cast rather than parsed, so the request behind it must
 * have asked for RegisterInfo.class, as RegisterTask does. Unlike the password login, no per-type
 * token is saved. Errors reach only the dialog's listener, with the error text.
 */
package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.RegisterInfo;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

/** Answer of the quick login's registration: the new token is stored and the account loaded. */
final class QuickLoginCallback implements ServerCallback {
    final UserPlugin plugin;
    final UserPlugin.LoginParams params;

    QuickLoginCallback(UserPlugin plugin, UserPlugin.LoginParams params) {
        this.plugin = plugin;
        this.params = params;
    }

    @Override
    public void onSuccess(Object result) {
        RegisterInfo info = (RegisterInfo) result;
        plugin.saveToken(info.token_key, info.token_secret);
        plugin.getAccountInfo(new DirectLoginCallback(plugin, params), true);
    }

    @Override
    public void onError(ServerError error) {
        if (params.listener != null) {
            params.listener.onResult(UserPlugin.ResultListener.FAILURE, error.toString());
        }
    }
}
