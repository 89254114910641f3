/*
 * Handles the outcome of the social-login request made for getSnsToken. On success it opens the
 * plugin's authorization dialog at the returned redirect URL, with an AccessTokenCallback for the
 * token and an AuthCancelListener for cancellation. On failure it posts an ERROR result with the
 * extra info. The new dialog replaces whatever plugin.dialog held, and onGetAccountSuccess later
 * dismisses that field.
 */
package com.dornero.android.user.sina;

import com.dornero.android.weixin.ResultRunnable;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;
import java.util.Map;

final class AuthPanelCallback implements SinaPlugin.PanelCallback {

    /**
     * Shared with the token and cancel listeners this object creates; they reach the plugin
     * through this field.
     */
    final SinaPlugin plugin;

    AuthPanelCallback(SinaPlugin sinaplugin)
    {
        plugin = sinaplugin;
    }

    private void handleResult(boolean flag, String url)
    {
        if(flag) 
        {
            plugin.dialog = plugin.new AuthDialog(plugin.activity, url, new AccessTokenCallback(this));
            plugin.dialog.setOnCancelListener(new AuthCancelListener(this));
            plugin.dialog.show();
        } else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("extra_info", plugin.extraInfo);
            PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.ERROR, map);
            plugin.post(new ResultRunnable(plugin, plugin.callback, pluginresult));
        }
    }

    @Override
    public final void onResult(boolean status, String message, Object data) {
        String url = (String)data;
        if(status) 
        {
            plugin.dialog = plugin.new AuthDialog(plugin.activity, url, new AccessTokenCallback(this));
            plugin.dialog.setOnCancelListener(new AuthCancelListener(this));
            plugin.dialog.show();
        } else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("extra_info", plugin.extraInfo);
            PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.ERROR, map);
            plugin.post(new ResultRunnable(plugin, plugin.callback, pluginresult));
        }
    }

}
