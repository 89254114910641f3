/*
 * Receives the server's answer to the social-login request, closes the loading bar, and tells the
 * panel callback whether a redirect URL came back. An empty redirect or a server error becomes a
 * failed result, and its message is shown as a toast.
 */
package com.dornero.android.user.sina;

import android.text.TextUtils;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

final class LoginRequestCallback implements ServerCallback {

    final SinaPlugin plugin;
    final SinaPlugin.PanelCallback callback;

    LoginRequestCallback(SinaPlugin sinaplugin, SinaPlugin.PanelCallback panelcallback)
    {
        plugin = sinaplugin;
        callback = panelcallback;
    }

    @Override
    public final void onSuccess(Object result)
    {
        plugin.closeLoadingBar();
        // result is cast to SocialLoginInfo; its redirect is the URL that the panel callback later
        // loads in a dialog.
        String redirect = ((SocialLoginInfo)result).redirect;
        if(!TextUtils.isEmpty(redirect)) 
        {
            if(callback != null)
            {
                callback.onResult(true, "success", redirect);
            }
        } else
        {
            String message = plugin.userInterface.getString("chat_service_error");
            plugin.userInterface.makeToast(message);
            callback.onResult(false, message, null);
        }
    }

    @Override
    public final void onError(ServerError error)
    {
        plugin.closeLoadingBar();
        String message = error.toString();
        callback.onResult(false, message, null);
        plugin.makeToast(message);
    }
}
