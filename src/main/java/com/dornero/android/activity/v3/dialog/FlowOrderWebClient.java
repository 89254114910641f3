/*
 * Web client for FlowOrderDialog that reacts to page start, finish and load errors by posting a
 * matching runnable to the dialog's Activity on the UI thread; errors are also logged with their
 * description.
 */
package com.dornero.android.activity.v3.dialog;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FlowOrderWebClient extends WebViewClient {
	final FlowOrderDialog dialog;
	FlowOrderWebClient(FlowOrderDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // dialog.activity is set by startFlow before it installs this client, so it is present
        // when callbacks arrive.
        dialog.activity.runOnUiThread(new FlowPageFinishedRunnable(this));
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dialog.activity.runOnUiThread(new FlowPageStartedRunnable(this));
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e("FlowOrderActivityDilog", (new StringBuilder()).append("load web view error description:").append(description).toString());
        dialog.activity.runOnUiThread(new FlowPageErrorRunnable(this));
    }

}
