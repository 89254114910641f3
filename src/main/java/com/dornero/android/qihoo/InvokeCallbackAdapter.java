/*
 * Matrix callback for TokenParser.openContainer that logs the raw result and hands the same
 * unparsed string to the listener; with a null listener the result is only logged.
 */
package com.dornero.android.qihoo;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.privebex.lib.util.LogUtil;

final class InvokeCallbackAdapter implements IDispatcherCallback {
    final QihooPlugin.TokenCallback listener;

    InvokeCallbackAdapter(QihooPlugin.TokenCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onFinished(String result) {
        LogUtil.info("QihooPlugin", "result: " + result);
        if (this.listener != null) {
            this.listener.onResult(result);
		}
	}
}
