/*
 * Handles the result of the social-login request made by login. On success it asks the plugin to
 * show its panel dialog at the redirect URL. On failure it posts an ERROR result carrying the
 * caller's extra info to the handler that the plugin stored.
 */
package com.dornero.android.user.sina;

import com.dornero.android.weixin.ResultRunnable;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;
import java.util.Map;

final class ShowPanelCallback implements SinaPlugin.PanelCallback {

    final SinaPlugin plugin;

    ShowPanelCallback(SinaPlugin sinaPlugin)
    {
        plugin = sinaPlugin;
    }

    private void handleResult(boolean flag, String url)
    {
        if(flag)
            plugin.showPanel(url);
        else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("extra_info", plugin.extraInfo);
            PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.ERROR, map);
            plugin.post(new ResultRunnable(plugin, plugin.callback, pluginresult));
        }
    }

    @Override
    public final void onResult(boolean status, String message, Object data)
    {
        // data is the redirect URL, and is null when status is false.
        String url = (String)data;
        if(status)
        {
            // showPanel attaches a TokenLoginCallback, so the token found in the dialog goes on to
            // the IDS token request rather than straight to the caller.
            plugin.showPanel(url);
        } else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("extra_info", plugin.extraInfo);
            PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.ERROR, map);
            plugin.post(new ResultRunnable(plugin, plugin.callback, pluginresult));
        }
    }
}
