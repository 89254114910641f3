/*
 * Routes events from a page's ConmonJs object to the owner's current ActivityH5Callback, reading
 * owner.callback at event time and calling it on the thread that reports the event; each event is
 * dropped when no callback is set.
 */
package com.dornero.android.activity.v3;

import com.dornero.android.activity.v3.dialog.WebDialog;
import com.dornero.android.activity.v3.jsv2.ConmonJs;

final class JsCallbackBridge implements ConmonJs.JsListener {
    final WebDialog dialog;
    final ActivityInternal owner;

    JsCallbackBridge(ActivityInternal owner, WebDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onPutAwards2(String params) {
        if (owner.callback != null) {
            owner.callback.onPutAwards(params);
        }
    }

    @Override
    public void onReturnToGame(String msg, int type) {
		// The dialog closes before the callback runs, and also when no callback is set.
		dialog.dismiss();
        if (owner.callback!=null) {
        	owner.callback.returnToGame(msg, type);
        }
		
	}

	@Override
	public void onPayMoney2(String params) {
		if (owner.callback!=null) {
			owner.callback.onPayMoney(params);
		}
		
	}
}
