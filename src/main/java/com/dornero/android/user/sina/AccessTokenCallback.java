/*
 * Receives the URL that the authorization dialog reports back and pulls the access token out of
 * it. It saves the token through the plugin and delivers an OK result carrying the token and the
 * caller's extra info. A null URL yields an ERROR result with only the extra info. Each result
 * reaches the caller by posting a ResultRunnable through the plugin, using the handler and
 * extraInfo that the plugin stored when the request began.
 */
package com.dornero.android.user.sina;

import com.dornero.android.weixin.ResultRunnable;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;
import java.util.Map;

final class AccessTokenCallback implements SinaPlugin.ResultCallback {

    /**
     * The auth-panel callback that created this object; its plugin field supplies the token store,
     * the result handler and the extra info.
     */
    final AuthPanelCallback outer;

    AccessTokenCallback(AuthPanelCallback authpanelcallback)
    {
        outer = authpanelcallback;
    }

    private void handleToken(String value)
    {
        if(value != null) 
        {
            int accessTokenStartIdx = value.indexOf("access_token=");
            value = value.substring(accessTokenStartIdx);
            int accessTokenEndIdx = value.indexOf("&");
            value=value.substring(13, accessTokenEndIdx < 0 ? value.length() : accessTokenEndIdx);
            outer.plugin.saveSnsToken(value);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("access_token", value);
            map.put("extra_info", outer.plugin.extraInfo);
            PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.OK, map);
            outer.plugin.post(new ResultRunnable(outer.plugin, outer.plugin.callback, pluginresult));
        } else
        {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("extra_info", outer.plugin.extraInfo);
            PluginResult2 pluginresult1 = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.ERROR, map1);
            outer.plugin.post(new ResultRunnable(outer.plugin, outer.plugin.callback, pluginresult1));
        }
    }

    @Override
    public final void onResult(Object data) {
        // data must be a String or null; any other type makes this cast throw.
        String value = (String)data;
        if(value != null) 
        {
            // 13 is the length of "access_token=", so the token runs from there up to the next
            // '&', or to the end. For example, "#access_token=abc&expires_in=1" gives "abc".
            int accessTokenStartIdx = value.indexOf("access_token=");
            value = value.substring(accessTokenStartIdx);
            int accessTokenEndIdx = value.indexOf("&");
            value=value.substring(13, accessTokenEndIdx < 0 ? value.length() : accessTokenEndIdx);
            // The token is stored before the result is posted, so a later getSnsToken request can
            // return it at once without opening the dialog again.
            outer.plugin.saveSnsToken(value);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("access_token", value);
            map.put("extra_info", outer.plugin.extraInfo);
            PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.OK, map);
            outer.plugin.post(new ResultRunnable(outer.plugin, outer.plugin.callback, pluginresult));
        } else
        {
            // A null URL carries no token, so the handler gets ERROR and a map holding extra_info
            // only.
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("extra_info", outer.plugin.extraInfo);
            PluginResult2 pluginresult1 = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.ERROR, map1);
            outer.plugin.post(new ResultRunnable(outer.plugin, outer.plugin.callback, pluginresult1));
        }
    }
}
