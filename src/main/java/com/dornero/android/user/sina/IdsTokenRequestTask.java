package com.dornero.android.user.sina;

import com.dornero.android.user.frame.bean.RegisterInfo;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

/**
 * Exchanges the Sina access token for the SDK's token (POST social/sina/token). The AuthCallback
 * hears, on the main thread, the SDK token with its secret as the message, or the error text.
 */
final class IdsTokenRequestTask implements Runnable, ServerCallback {
    final SinaPlugin plugin;
    final String token;
    final SinaPlugin.AuthCallback callback;

    IdsTokenRequestTask(SinaPlugin plugin, String token, SinaPlugin.AuthCallback callback) {
        this.plugin = plugin;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sina_token", token);
        TaskExecutor.execute("POST", "social/sina/token", params, 0, RegisterInfo.class, this);
    }

    @Override
    public void onSuccess(Object result) {
        RegisterInfo info = (RegisterInfo) result;
        callback.onAuthResult(true, info.token_secret, info.token_key);
    }

    @Override
    public void onError(ServerError error) {
        callback.onAuthResult(false, error.toString(), null);
    }
}
