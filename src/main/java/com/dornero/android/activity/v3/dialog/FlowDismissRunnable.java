/*
 * UI-thread task posted by FlowOrderDialog.dismissSelf: it unregisters the dialog's layout
 * listener from the web view's tree observer, then dismisses the dialog.
 */
package com.dornero.android.activity.v3.dialog;

import android.view.ViewTreeObserver;

final class FlowDismissRunnable implements Runnable {
	final FlowOrderDialog dialog;
	FlowDismissRunnable(FlowOrderDialog dialog) {
        this.dialog = dialog;
    }
	@Override
	public final void run() {

        try {
            ViewTreeObserver observer = dialog.webView.getViewTreeObserver();
            // Reflection lookup; on failure the error is printed, layoutListener is left set, and
            // dismissal still happens.
            ViewTreeObserver.class.getDeclaredMethod("removeOnGlobalLayoutListener", new Class[] {
                android.view.ViewTreeObserver.OnGlobalLayoutListener.class
            }).invoke(observer, new Object[] {
               dialog.layoutListener
            });
            dialog.layoutListener = null;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        dialog.dismiss();
    
	}

}
