/*
 * Global layout listener that loads the stored URL into the FlowOrderDialog's web view on the
 * first layout pass only; the dialog's pageLoaded flag makes every later pass a no-op.
 */
package com.dornero.android.activity.v3.dialog;

import android.view.ViewTreeObserver;

final class FlowUrlLoadListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FlowOrderDialog dialog;
	final String url;
	FlowUrlLoadListener(FlowOrderDialog dialog,String url){
		this.dialog=dialog;
		this.url=url;
	}

    @Override
    public final void onGlobalLayout() {
        if (!dialog.pageLoaded) {
            dialog.pageLoaded = true;
            dialog.webView.loadUrl(url);
        }
    }

}
