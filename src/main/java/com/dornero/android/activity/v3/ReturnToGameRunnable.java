/*
 * Tells an ActivityH5Callback to return to the game with a message and code when run; exits and
 * back presses post it with an empty message and code 0, and a null callback skips it.
 */
package com.dornero.android.activity.v3;

import com.s1.lib.plugin.interfaces.ActivityV3Interface;

final class ReturnToGameRunnable implements Runnable {
   
	final ActivityV3Interface.ActivityH5Callback callback;
    final int code;
    final String msg;
    final ActivityInternal owner;
    
    ReturnToGameRunnable(ActivityInternal owner, ActivityV3Interface.ActivityH5Callback callback,String msg,int code) {
		this.owner = owner;
		this.callback = callback;
		this.msg = msg;
		this.code = code;
	}

    public final void run() {
    	if(callback != null){
    		callback.returnToGame(msg,code);
    	}
    }
}
