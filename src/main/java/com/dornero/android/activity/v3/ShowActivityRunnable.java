/*
 * Posted by SkynetActivityPlugin, it builds an ActivityInternal for one activity and shows it with
 * the given extra map and mode. The game's callback is wrapped: failure and return to game first
 * clear SkynetActivityPlugin.activityViewOpen, so the next H5 showActivityView call is accepted
 * again, while payment and award events pass through untouched. After that step, each event is
 * dropped when the game's callback is null.
 */
package com.dornero.android.activity.v3;

import android.app.Activity;

import com.s1.lib.plugin.interfaces.ActivityV3Interface;

import java.util.Map;

final class ShowActivityRunnable implements Runnable {

    final Activity activity;
    final SkynetActivityPlugin plugin;
    final ActivityV3Interface.ActivityH5Callback callback;
    final int activityId;
    final int mode; // from 3 on the extra info is also posted
    final Map extra;

    ShowActivityRunnable(SkynetActivityPlugin plugin, Activity activity,int activityId, ActivityV3Interface.ActivityH5Callback callback,Map extra,int mode) {
		this.plugin = plugin;
		this.activity = activity;
		this.activityId = activityId;
		this.callback = callback;
		this.extra = extra;
		this.mode = mode;
	}

    public final void run() {
       ActivityInternal internal = new ActivityInternal(activity,activityId, -1);
       internal.setCallback(new ActivityV3Interface.ActivityH5Callback(){
       			public void onFailed(String eventId,int code,String msg) {
       			    SkynetActivityPlugin.activityViewOpen = false;
          	        if(callback != null){
    		         	callback.onFailed(eventId,code,msg);
    	            }
       			}

    			public void onPayMoney(String order) {
    				if(callback != null){
    		         	callback.onPayMoney(order);
    	            }
    			}

    			public void onPutAwards(String awards) {
    				if(callback != null){
    		         	callback.onPutAwards(awards);
    	            }
    			}

    			public void returnToGame(String msg,int code) {
    			    SkynetActivityPlugin.activityViewOpen = false;
          	        if(callback != null){
    		         	callback.returnToGame(msg,code);
    	            }
    			}

       });
       try {
           internal.show(extra,mode);
       } catch (Exception e) {
           // A view that cannot be built (no content for the id, an activity without type) fails
           // through the wrapper, which clears activityViewOpen.
           e.printStackTrace();
           // The event id is null when content never parsed; otherwise it is the activity's
           // custom_event_id.
           internal.callback.onFailed(internal.content == null ? null : internal.content.custom_event_id, -1, "see log.");
       }
    }
}
