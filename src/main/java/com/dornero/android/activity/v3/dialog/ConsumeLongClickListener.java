/*
 * Long-click handler that consumes every long press, so the view's default long-press behaviour
 * never runs.
 */
package com.dornero.android.activity.v3.dialog;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener {
	
	final CustomWebView webView;
	
	ConsumeLongClickListener(CustomWebView webView) {
        this.webView = webView;
    }
	
	 @Override
	 public final boolean onLongClick(View v) {
	        return true;
	    }
	
}
