/*
 * Receives the app init response as an InitConfig, logs it in debug builds and hands it to the
 * fake config dialog check. Errors are ignored.
 */
package com.dornero.android.impl;

import android.util.Log;

import com.s1.lib.config.InitConfig;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

final class InitConfigCallback implements ServerCallback {
    @Override
    public final void onSuccess(final Object responseObject) {
        if (LogConfig.DEBUG) {
            Log.i("Environment", "" + responseObject.toString());
        }

        // The cast relies on the request having been made with InitConfig.class as its result
        // type, as requestInitConfig does.
        InitConfig config = (InitConfig) responseObject;
        InitConfigDialogs.showFakeConfigDialog(config);
    }

    @Override
    public final void onError(final ServerError error) {
    }
}
