/*
 * Handles the charge point config response. On success it stores the raw response text and the
 * current time under the preference keys that SkynetPlugin.getChargePointConfigInfos reads as a
 * one-day cache, then passes the text on as OK. On error it wraps the error text in a small JSON
 * object and reports ERROR.
 */
package com.dornero.android.impl;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.privebex.lib.util.PrefUtil;

final class ChargePointConfigCallback implements ServerCallback {
    final SkynetPlugin plugin;
    final PluginResultHandler2 callback;

    ChargePointConfigCallback(final SkynetPlugin plugin,
            final PluginResultHandler2 callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onError(final ServerError error) {
        // The error text is placed between quotes as it is, so an error whose text is x yields
        // {"error_msg":"x"}.
        String msg = "{\"error_msg\":\"" + error.toString() + "\"}";
        if (this.callback != null) {
            this.callback.onHandlePluginResult(new PluginResult2(
                    PluginResult2.Status.ERROR, msg));
        }
    }

    @Override
    public final void onSuccess(final Object response) {
        // The cache and its time are written before the handler runs, and they are written even
        // when no handler was given.
        PrefUtil.putString("skynet_imple_plugin_charge_piont_config_data",
            response.toString());
        PrefUtil.putLong(
            "skynet_imple_plugin_charge_piont_config_data_req_time",
            System.currentTimeMillis());

        if (this.callback != null) {
            this.callback.onHandlePluginResult(new PluginResult2(
                    PluginResult2.Status.OK, response.toString()));
        }
    }
}
