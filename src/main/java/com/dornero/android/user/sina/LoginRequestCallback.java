package com.dornero.android.user.sina;

import android.text.TextUtils;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

/**
 * Turns the server's social login reply into a PanelCallback result carrying the redirect URL.
 */
final class LoginRequestCallback implements ServerCallback {

    final SinaPlugin plugin;
    final SinaPlugin.PanelCallback callback;

    LoginRequestCallback(SinaPlugin sinaplugin, SinaPlugin.PanelCallback panelcallback)
    {
        plugin = sinaplugin;
        callback = panelcallback;
    }

    @Override
    public final void onSuccess(Object obj)
    {
        // The loading bar is closed first on both the success and failure paths.
        plugin.closeLoadingBar();
        SocialLoginInfo sociallogininfo = (SocialLoginInfo)obj;
        String redirect = sociallogininfo.redirect;
        // A null or empty redirect counts as a service error: a localized toast is shown and
        // failure is reported with null data.
        if(!TextUtils.isEmpty(redirect)) 
        {
            if(callback != null)
            {
                String redirectURL = redirect;
                callback.onResult(true, "success", redirectURL);
            }
        } else
        {
            String s1 = plugin.userInterface.getString("chat_service_error");
            plugin.userInterface.makeToast(s1);
            callback.onResult(false, s1, null);
        }
    }

    @Override
    public final void onError(ServerError servererror)
    {
        plugin.closeLoadingBar();
        String s = servererror.toString();
        callback.onResult(false, s, null);
        plugin.makeToast(s);
    }
}
