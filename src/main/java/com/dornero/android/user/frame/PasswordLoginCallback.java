/*
 * Finishes a password login once the server answers. The answer arrives as a JSON string and is
 * mapped to RegisterInfo here. The token is stored, once as the main token and once under the
 * login type, before the account is requested, and DirectLoginCallback then completes the login.
 * On error nothing is stored and only the dialog's listener hears FAILURE.
 */
package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.RegisterInfo;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

/** Answer of the password login: the token is stored (also as the token of the login type) and the account loaded. */
final class PasswordLoginCallback implements ServerCallback {
    final UserPlugin plugin;
    final UserPlugin.LoginParams params;

    PasswordLoginCallback(UserPlugin plugin, UserPlugin.LoginParams params) {
        this.plugin = plugin;
        this.params = params;
    }

    @Override
    public void onSuccess(Object result) {
        RegisterInfo info = new JsonMapper().fromJson((String) result, RegisterInfo.class);
        plugin.saveToken(info.token_key, info.token_secret);
        plugin.getUserHelper().saveTokenForType(params.type, info.token_key);
        plugin.getAccountInfo(new DirectLoginCallback(plugin, params), true);
    }

    @Override
    public void onError(ServerError error) {
        if (params.listener != null) {
            params.listener.onResult(UserPlugin.ResultListener.FAILURE, error.toString());
        }
    }
}
