/*
 * Delivers one failure (event id, code, message) to an ActivityH5Callback when run, usually posted
 * with runOnUiThread; a null callback makes it do nothing.
 */
package com.dornero.android.activity.v3;

import com.s1.lib.plugin.interfaces.ActivityV3Interface;

final class FailedCallbackRunnable implements Runnable {

    final int code;
    final String message;
    final String type;
    final ActivityV3Interface.ActivityH5Callback callback;
    final ActivityInternal owner;

    FailedCallbackRunnable(ActivityInternal owner,ActivityV3Interface.ActivityH5Callback callback,String type ,int code ,String message) {
		this.owner = owner;
		this.callback = callback;
        // Callers pass the activity's custom_event_id here; it becomes the first onFailed
        // argument.
        this.type = type;
		this.code = code;
		this.message = message;
	}

    public final void run() {
        if (callback != null) {
            callback.onFailed(type, code, message);
        }
    }
    
}
