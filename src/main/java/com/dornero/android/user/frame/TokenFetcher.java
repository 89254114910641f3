/*
 * Asks the server for a token bound to this device's udid and hands it to a plugin result handler.
 * TaskExecutor.execute answers through the ServerCallback, which reshapes the answer: a
 * RegisterInfo becomes a two-key map, and an error becomes its text.
 */
package com.dornero.android.user.frame;

import android.content.Context;

import com.dornero.android.user.frame.bean.RegisterInfo;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;

/** Gets a token for this device's account (POST account/device_token): OK Map{token_key, token_secret} or ERROR. */
final class TokenFetcher {
    void fetch(Context context, final PluginResultHandler2 handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("udid", NetworkUtils.getUdid(context));
        TaskExecutor.execute("POST", "account/device_token", params, 0x1101, RegisterInfo.class, new ServerCallback() {
            public void onSuccess(Object result) {
                RegisterInfo info = (RegisterInfo) result;
                // A plain map, so the handler needs no RegisterInfo class. A null key or secret is
                // put as null, which HashMap allows.
                HashMap<String, String> token = new HashMap<String, String>();
                token.put("token_key", info.token_key);
                token.put("token_secret", info.token_secret);
                handler.onHandlePluginResult(PluginResult2.success(token));
            }

            public void onError(ServerError error) {
                handler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, error.toString()));
            }
        });
    }
}
