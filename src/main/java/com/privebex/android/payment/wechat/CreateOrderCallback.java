/*
 * Ends the progress dialog opened for payments/create, then sends the created order to WeChat
 * through the plugin or reports the failure to the plugin's result handler.
 */
package com.privebex.android.payment.wechat;

import android.app.ProgressDialog;

import com.privebex.android.payment.wechat.bean.Payment;
import com.privebex.lib.plugin.PluginResult;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

/** The WeChat order from payments/create: sends the PayReq, or answers the error. */
final class CreateOrderCallback implements ServerCallback {
    private final WechatPayPlugin plugin;
    private final ProgressDialog progress;

    CreateOrderCallback(WechatPayPlugin plugin, ProgressDialog progress, HashMap<String, Object> params) {
        this.plugin = plugin;
        this.progress = progress;
    }

    public void onSuccess(Object result) {
        // Dismissed first on both paths so the dialog never outlives the request.
        progress.dismiss();
        plugin.sendPayReq((Payment) result);
    }

    public void onError(ServerError error) {
        progress.dismiss();
        // With no handler set, the error is dropped and the transaction gets no result.
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(error)));
        }
    }
}
