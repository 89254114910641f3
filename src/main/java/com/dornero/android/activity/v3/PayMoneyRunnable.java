/*
 * Hands one payment order string to an ActivityH5Callback when run, so ActivityInternal can post
 * it to the UI thread; a null callback makes it a no-op.
 */
package com.dornero.android.activity.v3;

import com.s1.lib.plugin.interfaces.ActivityV3Interface;

final class PayMoneyRunnable implements Runnable {
    final ActivityV3Interface.ActivityH5Callback callback;
	final String params;
    final ActivityInternal owner;
    
    PayMoneyRunnable(ActivityInternal owner, ActivityV3Interface.ActivityH5Callback callback, String params) {
		this.owner = owner;
		this.callback = callback;
		this.params = params;
	}

    public final void run() {
		if(callback != null) {
    		callback.onPayMoney(params);
    	}
    }
}
