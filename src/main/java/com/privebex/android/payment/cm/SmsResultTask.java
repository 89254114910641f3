/*
 * Builds the success result on the UI thread and hands it to the handler with status OK. It sets
 * sms_statue from the plugin's smsStatus, o_channel from the decrypted Charge.xml asset, and
 * cm_game_member from the SDK's player auth state.
 */
package com.privebex.android.payment.cm;

import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.s1.data.json.JsonParams;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginResult;

final class SmsResultTask implements Runnable {
    final PayCallbackHandler payCallback;

    SmsResultTask(PayCallbackHandler payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public final void run() {
        if (this.payCallback.handler != null) {
            JsonParams params = new JsonParams();
            params.put("sms_statue", Integer.valueOf(this.payCallback.plugin.smsStatus));
            if (LogConfig.DEBUG) {
                Log.i("CmccPlugin", "sms_code=" + this.payCallback.plugin.smsStatus);
            }
            // getChannelId reads and RSA-decrypts the asset synchronously, so that work runs on
            // the UI thread.
            Context applicationContext = this.payCallback.plugin.getApplicationContext();
            params.put("o_channel", CmChannelUtil.getChannelId(applicationContext));
            params.put("cm_game_member", Integer.valueOf(GameInterface.getGamePlayerAuthState()));
            PluginResult result = new PluginResult(PluginResult.Status.OK, params);
            this.payCallback.handler.onHandlePluginResult(result);
        }
        // Runs even when the handler is null, so the SMS receiver is released on every success
        // path.
        this.payCallback.plugin.unregisterSmsReceiver();
    }
}
