/*
 * When the authorization dialog is cancelled, posts a CANCEL result with the caller's extra info
 * to the handler the plugin stored for the current request.
 */
package com.dornero.android.user.sina;

import android.content.DialogInterface;

import com.dornero.android.weixin.ResultRunnable;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;
import java.util.Map;

final class AuthCancelListener implements DialogInterface.OnCancelListener {

    final AuthPanelCallback outer;

    AuthCancelListener(AuthPanelCallback authpanelcallback)
    {
        outer = authpanelcallback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("extra_info", outer.plugin.extraInfo);
        // Unlike the OK path, the map carries no access_token key.
        PluginResult2 pluginresult = new PluginResult2(com.s1.lib.plugin.PluginResult2.Status.CANCEL, map);
        outer.plugin.post(new ResultRunnable(outer.plugin, outer.plugin.callback, pluginresult));
    }
}
