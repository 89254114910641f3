/*
 * Matrix callback used by most TokenParser helpers: it logs the raw result and forwards it
 * unchanged to the listener, or only logs it when the listener is null.
 */
package com.dornero.android.qihoo;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.privebex.lib.util.LogUtil;

final class ResultDispatcher implements IDispatcherCallback {
    final QihooPlugin.TokenCallback listener;

    ResultDispatcher(QihooPlugin.TokenCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onFinished(String data) {
        LogUtil.info("QihooPlugin", "data:" + data);
        if (this.listener != null) {
            this.listener.onResult(data);
		}
	}
}
