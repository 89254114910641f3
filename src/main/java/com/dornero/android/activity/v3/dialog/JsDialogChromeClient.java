/*
 * Chrome client whose alert and confirm hooks only delegate to WebChromeClient, whose default
 * returns false so the WebView shows its own JavaScript dialogs.
 */
package com.dornero.android.activity.v3.dialog;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JsDialogChromeClient extends WebChromeClient {
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) 
    { 
       return super.onJsAlert(view, url, message, result);
     } 

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }
}
