package com.dornero.android.user.sina;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Catches the page the Sina authorization redirects to, with the access_token, and hands its URL on. */
final class AuthWebViewClient extends WebViewClient {
    final SinaPlugin.AuthDialog dialog;

    AuthWebViewClient(SinaPlugin.AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null && url.contains("access_token=")) {
            view.stopLoading();
            dialog.dismiss();
            dialog.urlCallback.onResult(url);
            return;
        }
        super.onPageStarted(view, url, favicon);
    }
}
