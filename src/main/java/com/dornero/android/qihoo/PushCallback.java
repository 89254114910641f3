/*
 * Turns a PluginResult2 into the two-way Skynet.CallBack: status OK calls onSucceeded, and every
 * other status calls onFailed with the result's message. With a null callback the result is
 * dropped.
 */
package com.dornero.android.qihoo;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.dornero.android.Skynet;

final class PushCallback implements PluginResultHandler2 {
    final Skynet.CallBack callback;

    PushCallback(Skynet.CallBack callback) {
        this.callback = callback;
    }

    @Override
    public final void onHandlePluginResult(PluginResult2 pluginResult) {
        if (pluginResult.getStatus() == PluginResult2.Status.OK) {
            if (this.callback != null) {
                this.callback.onSucceeded();
            }
        } else if (this.callback != null) {
            this.callback.onFailed(pluginResult.getMessage());
        }
    }
}
