/*
 * Layout listener for WebDialog that loads its URL once, passing the map to loadUrl as extra HTTP
 * headers; the shared pageLoaded flag turns later layout passes into no-ops.
 */
package com.dornero.android.activity.v3.dialog;

import android.view.ViewTreeObserver;

import java.util.Map;

final class UrlLoadListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final WebDialog dialog;
	final String url;
	final Map params;
	
	UrlLoadListener(WebDialog dialog, String url, Map params) {
        this.dialog = dialog;
        this.url = url;
        this.params = params;
    }

    @Override
    public final void onGlobalLayout() {
        if (!dialog.pageLoaded)
        {
        	dialog.pageLoaded = true;
        	dialog.webView.loadUrl(url, params);
        }
    }
	
}
