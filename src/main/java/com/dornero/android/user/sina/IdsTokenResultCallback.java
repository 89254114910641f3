package com.dornero.android.user.sina;

import com.dornero.android.weixin.ResultRunnable;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends the Sina login: the caller gets OK {token_key, token_secret, extra_info}, as the user
 * plugin's token handlers expect, or ERROR {extra_info} after a toast of the error.
 */
final class IdsTokenResultCallback implements SinaPlugin.AuthCallback {
    final SinaPlugin plugin;

    IdsTokenResultCallback(SinaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onAuthResult(boolean status, String message, String accessToken) {
        plugin.closeLoadingBar();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("extra_info", plugin.extraInfo);
        if (status) {
            plugin.onGetAccountSuccess();
            map.put("token_key", accessToken);
            map.put("token_secret", message);
        } else {
            plugin.makeToast(message);
        }
        plugin.post(new ResultRunnable(plugin, plugin.callback,
                new PluginResult2(status ? PluginResult2.Status.OK : PluginResult2.Status.ERROR, map)));
    }
}
