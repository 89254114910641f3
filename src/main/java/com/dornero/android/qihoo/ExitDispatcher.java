/*
 * Handles the JSON result that Matrix returns for the container opened by
 * TokenParser.openContainerWithFlag. When "which" is 2, it destroys Matrix with the stored context
 * and reports an empty string to the listener. Any other value, a missing key or unparsable JSON
 * reports null instead.
 */
package com.dornero.android.qihoo;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.privebex.lib.util.LogUtil;

import org.json.JSONObject;

final class ExitDispatcher implements IDispatcherCallback {
    final Context context;
    final QihooPlugin.TokenCallback listener;

    ExitDispatcher(QihooPlugin.TokenCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onFinished(String json) {
        LogUtil.info("QihooPlugin", "FUNC_CODE_QUIT:" + json);
        try {
            JSONObject jsonRes = new JSONObject(json);
            if (jsonRes.has("which")) {
                if (jsonRes.getInt("which") == 2) {
                    // This null check also guards Matrix.destroy, so with no listener a "which" of
                    // 2 does nothing at all.
                    if (this.listener != null) {
                        Matrix.destroy(this.context);
                        this.listener.onResult("");
                    }
                } else if (this.listener != null) {
                    this.listener.onResult(null);
                }
            } else if (this.listener != null) {
                this.listener.onResult(null);
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onResult(null);
            }
        }
    }
}
