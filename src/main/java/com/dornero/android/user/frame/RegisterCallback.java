/*
 * Handles the registration response. On success it saves the returned token and then fetches
 * account info through a RegisterAccountCallback. On failure it reports a tracking event and sends
 * FAILURE with the error text to the caller's listener.
 */
package com.dornero.android.user.frame;

import com.calbedex.track.CalbeDexAPI;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.dornero.android.user.frame.bean.RegisterInfo;

final class RegisterCallback implements ServerCallback {
    final UserPlugin plugin;
    final UserPlugin.LoginParams params;

    RegisterCallback(UserPlugin plugin, UserPlugin.LoginParams params) {
        this.plugin = plugin;
        this.params = params;
    }

    @Override
    public final void onError(ServerError error) {
        CalbeDexAPI.onActionReportEvent(com.dornero.android.user.frame.bean.TrackEvents.REGISTER_FAILED);
        if(params.listener != null) {
            params.listener.onResult(UserPlugin.ResultListener.FAILURE, error.toString());
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // Assumes the success payload is a RegisterInfo; any other type throws ClassCastException.
        RegisterInfo info = (RegisterInfo) result;
        plugin.saveToken(info.token_key, info.token_secret);
        plugin.getAccountInfo(new RegisterAccountCallback(this), true);
    }

}
