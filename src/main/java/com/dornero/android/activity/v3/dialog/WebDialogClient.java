/*
 * Web client installed by WebDialog.showPage that posts a runnable to the dialog's Activity on
 * page start and on load errors, logging errors under WebDialog's class-name tag; page finish only
 * runs the base behaviour.
 */
package com.dornero.android.activity.v3.dialog;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebDialogClient extends WebViewClient {
	
	final WebDialog dialog;
	
	WebDialogClient(WebDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The dialog's activity is set in its constructor, so it is present for every callback.
        dialog.activity.runOnUiThread(new PageStartedRunnable(this));
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e(WebDialog.TAG, (new StringBuilder()).append("load web view error description:").append(description).toString());
        dialog.activity.runOnUiThread(new PageErrorRunnable(this));
    }
	
}
