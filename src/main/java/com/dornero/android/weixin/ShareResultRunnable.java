package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/** Hands WeChat's answer to a share to the handler of the share waiting for it, once. */
final class ShareResultRunnable implements Runnable {
    final PluginResult2 result;

    ShareResultRunnable(PluginResult2 result) {
        this.result = result;
    }

    @Override
    public void run() {
        PluginResultHandler2 handler = WeixinPlugin.pendingResultHandler;
        WeixinPlugin.pendingResultHandler = null;
        if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
