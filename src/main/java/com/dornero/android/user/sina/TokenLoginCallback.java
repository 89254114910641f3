package com.dornero.android.user.sina;

import com.privebex.lib.internal.TaskExecutor;

/**
 * Handles the login flow result. It stores the extracted token, then sends it to
 * IdsTokenRequestTask, whose result goes to plugin.authCallback.
 */
final class TokenLoginCallback implements SinaPlugin.ResultCallback {

    final SinaPlugin plugin;

    TokenLoginCallback(SinaPlugin sinaplugin)
    {
        plugin = sinaplugin;
    }

    private void handleToken(String value)
    {
        if(value != null)
        {
            int accessTokenStartIdx = value.indexOf("access_token=");
            String token = value.substring(accessTokenStartIdx);
            int accessTokenEndIdx = token.indexOf("&");
            token=token.substring(13,accessTokenEndIdx < 0 ? token.length() : accessTokenEndIdx);
            plugin.saveSnsToken(token);
        }
        plugin.showLoadingBar(plugin.activity);
        TaskExecutor.getExecutor().execute(new IdsTokenRequestTask(plugin, value, plugin.authCallback));
    }

    @Override
    public final void onResult(Object data) {
        String url = (String)data;
        String value = null;
        if(url != null)
        {
            // 13 is the length of "access_token=", so the token runs up to the next '&', or to the
            // end.
            value = url.substring(url.indexOf("access_token="));
            value=value.substring(13, value.indexOf("&") < 0 ? value.length() : value.indexOf("&"));
            plugin.saveSnsToken(value);
        }
        // The loading bar and the IDS request start even when data is null; the extracted token
        // (null then) is passed on.
        plugin.showLoadingBar(plugin.activity);
        TaskExecutor.getExecutor().execute(new IdsTokenRequestTask(plugin, value, plugin.authCallback));
    }
}
