/*
 * Serves the game's version-3 activity requests: it loads localized strings, passes data requests
 * to ActivityApi and ActivityV3Manager, and opens activity views. Answers to PluginResultHandler2
 * callers go back through PluginResultCallback or a posted PluginResultTask. The plain native
 * overload looks up the activity, its type and the type's handler, and reports -5 with the
 * activity_no_found text when a lookup fails. The H5 view is guarded by the static
 * activityViewOpen flag: the call that sets it posts a ShowActivityRunnable whose wrapper clears
 * it on failure or return to game, and calls made while it is set are logged and dropped.
 */
package com.dornero.android.activity.v3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.ActivityV3Interface;
import com.privebex.lib.util.LogUtil;
import com.dornero.android.activity.v3.api.ActivityApi;
import com.dornero.android.activity.v3.impl.ActivityHandler;
import com.dornero.android.activity.v3.manager.ActivityLauncher;
import com.dornero.android.activity.v3.manager.ActivityV3Manager;

import java.util.List;
import java.util.Map;

public class SkynetActivityPlugin extends Plugin
  implements ActivityV3Interface
{
  private static final String TAG = "SkynetActivityPlugin";
  /**
   * Static, so the guard spans every plugin instance in the process.
   */
  static boolean activityViewOpen = false;
  /**
   * Built once in onInitialize; getResValueByTag dereferences it, so string lookups before
   * initialization throw.
   */
  private static ResourceManager resourceManager;

  public static String getResValueByTag(String tag)
  {
    return resourceManager.getString(tag);
  }

  private void onCallback(PluginResultHandler2 handler, PluginResult2 result)
  {
    post(new PluginResultTask(this, handler, result));
  }

  public void getActivityExtraInfo(int activityId, Map<String, Object> params, PluginResultHandler2 handler)
  {
    ActivityApi.getActivityExtraInfo(activityId, params, new PluginResultCallback(this, handler));
  }

  public void getActivityList(Map<String, String> params, PluginResultHandler2 handler)
  {
    // A null handler is only logged and the list is not fetched.
    if (handler == null) {
      Log.e("SkynetActivityPlugin", "PluginResultHandler callback object is null");
    }
    else{
      ActivityV3Manager.fetchActivityList(params, handler);
    }
  }

  public void getUserInfo(int activityId, Map<String, Object> params, PluginResultHandler2 handler)
  {
    ActivityApi.getUserInfo(activityId, params, new PluginResultCallback(this, handler));
  }

  /**
   * Loads values.xml from skynet/activity/v3 only on the first call in the process, since
   * resourceManager is static and non-null afterwards.
   */
  protected void onInitialize(Context context)
  {
    if (resourceManager == null) {
      resourceManager = new ResourceManager(context);
      resourceManager.addResources("skynet/activity/v3", "string", new String[] { "values.xml" });
      resourceManager.load();
    }
    ResourceManager.getInstance(context);
  }

  public void postUserInfo(int activityId, Map<String, Object> params, PluginResultHandler2 handler)
  {
    ActivityApi.postUserInfo(activityId, params, new PluginResultCallback(this, handler));
  }

  public void postUserInfoV2(int activityId, Map<String, Object> params, PluginResultHandler2 handler)
  {
    ActivityApi.postUserInfoV2(activityId, params, new PluginResultCallback(this, handler));
  }

  public void queryUserGameData(List<String> keys, PluginResultHandler2 handler)
  {
    if (handler == null) {
      Log.e("SkynetActivityPlugin", "PluginResultHandler callback object is null");
    }
  }

  public void reportUserGameData(String type, Map<String, String> params, PluginResultHandler2 handler)
  {
    // Only tencent_awards_bag is forwarded, to that type's ActivityHandler, whose outcome reaches
    // handler through RewardResultBridge; other types get no reply.
    if (handler == null)
      Log.e("SkynetActivityPlugin", "PluginResultHandler callback object is null");
    else if(type.equals("tencent_awards_bag")){
	      ActivityV3Manager.getActivityHandler(type).onCallback(type, params, new RewardResultBridge(this, handler));
	}
  }

  /**
   * Goes straight to ActivityLauncher with the ticket count, without the callback and existence
   * checks of the overload below.
   */
  public void showActivityView(Activity activity, int activityId, int wishTicketNum, ActivityV3Interface.ActivityV3Callback callback)
  {
    new ActivityLauncher().launch(activity, activityId, wishTicketNum, new ActivityV3CallbackAdapter(this, callback));
  }

  /**
   * Checks run in order: activity by id, then its type, then the handler for that type; each
   * failure logs and calls onFailed with -5 and the activity_no_found string.
   */
  public void showActivityView(Activity activity, int activityId, ActivityV3Interface.ActivityV3Callback callback)
  {
    if (callback == null)
    {
      Log.e("SkynetActivityPlugin", "showActivityView ActivityV3Callback object is null");
    }
    else if(!ActivityV3Manager.hasActivity(activityId))
    {
      Log.e("SkynetActivityPlugin", "showActivityView activity on found");
      callback.onFailed(-5, getResValueByTag("activity_no_found"));
    }else
    {
      String activityType = ActivityV3Manager.getActivityType(activityId);
      if (TextUtils.isEmpty(activityType)){
    	  
        Log.e("SkynetActivityPlugin", "showActivityView activityType is null");
        callback.onFailed(-5, getResValueByTag("activity_no_found"));
      }
      else
      {
    	final ActivityHandler activityHandler = ActivityV3Manager.getActivityHandler(activityType); 
        if (activityHandler == null)
        {
          Log.e("SkynetActivityPlugin", "showActivityView api is null");
          callback.onFailed(-5, getResValueByTag("activity_no_found"));
        }
        else{
          activityHandler.launch(activity, activityId, new ActivityV3CallbackRelay(this, callback));
        }
      }
    }
  }

  public void showActivityView(Activity activity, int activityId, Map<String, Object> extra, ActivityV3Interface.ActivityH5Callback callback, int mode)
  {
    LogUtil.log("SkynetActivityPlugin", "activityId:" + activityId + ",extra:" + new JsonMapper().toJson(extra));
    // A call while a view is open is logged and dropped without invoking its callback.
    if (activityViewOpen)
    {
      Log.e("SkynetActivityPlugin", "showActivityViewV2 was called.");
    }
    else
    {
      // Set before posting so a second call that arrives before the runnable starts is already
      // rejected.
      activityViewOpen = true;
      post(new ShowActivityRunnable(this, activity, activityId, callback, extra, mode));
    }
  }

  /**
   * Same as showActivityView with mode 2, below the threshold of 3 at which show() also posts
   * extra to the server.
   */
  public void showActivityViewV2(Activity activity, int activityId, Map<String, Object> extra, ActivityV3Interface.ActivityH5Callback callback)
  {
    showActivityView(activity, activityId, extra, callback, 2);
  }
}
