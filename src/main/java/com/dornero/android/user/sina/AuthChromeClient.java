package com.dornero.android.user.sina;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's loading progress in the auth dialog's progress line. */
final class AuthChromeClient extends WebChromeClient {
    final SinaPlugin.AuthDialog dialog;

    AuthChromeClient(SinaPlugin.AuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        dialog.progressText.setText(String.format(dialog.progressFormat, progress + "%"));
    }
}
