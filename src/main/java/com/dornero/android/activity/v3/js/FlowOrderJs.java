/*
 * Bridges the flow page's JavaScript calls to a FlowOrderActivityHandler. Each call from the page
 * is tagged with an event number and re-posted to the Activity's UI thread, where post picks the
 * handler method. Failure and exit first dismiss the dialog, while awards and payments leave it
 * open.
 */
package com.dornero.android.activity.v3.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dornero.android.activity.v3.dialog.FlowOrderDialog;
import com.dornero.android.activity.v3.manager.FlowOrderActivityHandler;

/**
 * The flow page's native object: passes the page's events to the handler on the UI thread, and
 * closes the dialog when the page exits or fails.
 */
public final class FlowOrderJs {
    final Activity activity;
    final FlowOrderActivityHandler handler;
    final FlowOrderDialog dialog;
    final WebView webView;

    public FlowOrderJs(Activity activity, FlowOrderActivityHandler handler, FlowOrderDialog dialog, WebView webView) {
        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
        this.webView = webView;
    }

    public String getNativeInterface() {
        return "FlowOrderJs";
    }

    /**
     * JavascriptInterface methods are called on a WebView thread, not the UI thread, hence the hop
     * through post.
     */
    @JavascriptInterface
    public void onPutAwards(String awards) {
        post(0, 0, awards);
    }

    @JavascriptInterface
    public void onPayMoney(String order) {
        post(1, 0, order);
    }

    @JavascriptInterface
    public void onFailed(int code, String message) {
        // dismissSelf is called here, on the page's thread, before the report is queued for the UI
        // thread.
        dialog.dismissSelf();
        post(2, code, message);
    }

    @JavascriptInterface
    public void onExit() {
        dialog.dismissSelf();
        post(3, 0, null);
    }

    /**
     * event is 0 for awards, 1 for payment, 2 for failure with its code, anything else for exit;
     * code matters only for failure, and data is null for exit. runOnUiThread runs at once when
     * already on the UI thread.
     */
    private void post(final int event, final int code, final String data) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (event == 0) {
                    handler.onPutAwards(data);
                } else if (event == 1) {
                    handler.onPayMoney(data);
                } else if (event == 2) {
                    handler.onFailed(code, data);
                } else {
                    handler.onExit();
                }
            }
        });
    }
}
