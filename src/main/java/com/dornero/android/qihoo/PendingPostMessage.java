/*
 * Handles the SDK's answer to a share post while holding everything needed to send it again: the
 * token, the text, the image bytes and the handler. Success means errno 0. A missing errno, null
 * data or JSON that fails to parse all lead to the failure dialog.
 */
package com.dornero.android.qihoo;

import android.app.Activity;
import android.app.AlertDialog;

import com.privebex.lib.util.LogUtil;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import org.json.JSONObject;

/**
 * Keeps a share post so that it can be sent again: errno 0 answers OK, anything else asks the user
 * to retry (RetryDialogListener) or give up (ErrorDialogListener).
 */
final class PendingPostMessage implements QihooPlugin.TokenCallback {
    final QihooPlugin plugin;
    final Activity activity;
    final String token;
    final String message;
    final byte[] image;
    final PluginResultHandler2 callback;

    PendingPostMessage(QihooPlugin plugin, Activity activity, String token, String message, byte[] image,
            PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.activity = activity;
        this.token = token;
        this.message = message;
        this.image = image;
        this.callback = callback;
    }

    @Override
    public final void onResult(String data) {
        try {
            if (new JSONObject(data).optInt("errno", -1) == 0) {
                if (this.callback != null) {
                    this.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK));
                }
                return;
            }
        } catch (Exception e) {
            LogUtil.error("QihooPlugin", "share result: " + e);
        }
        // Back presses and outside touches cannot close the dialog, so the user must pick one of
        // the two buttons. Both listeners get this object, and with it the stored post. The texts
        // come from the plugin's resource loader by key.
        new AlertDialog.Builder(this.activity)
                .setMessage(this.plugin.resourceLoader.getString("share_failed"))
                .setPositiveButton(this.plugin.resourceLoader.getString("retry"), new RetryDialogListener(this))
                .setNegativeButton(this.plugin.resourceLoader.getString("cancel"), new ErrorDialogListener(this))
                .setCancelable(false).show();
    }
}
