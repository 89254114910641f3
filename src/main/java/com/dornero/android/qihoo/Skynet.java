/*
 * Extends the base Skynet API with Qihoo features: push messages, activity scores, the
 * invited-friends view and a configurable exit screen. Most calls run checkInit, then post a task
 * to the inherited sApiHandler. The plugin call therefore happens when the handler runs that task,
 * not during the public call.
 */
package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.QihooSnsInterface;
import com.dornero.android.SkynetSettings;

public class Skynet extends com.dornero.android.Skynet
{
  public static final String MSG_TYPE_CHAT = "chat";
  public static final String MSG_TYPE_GIFT = "gift";

  /**
   * The base initialize must run first, because InitCallback is posted to the sApiHandler it
   * uses.
   */
  public static void initialize(Activity activity, SkynetSettings settings, com.dornero.android.Skynet.SkynetInterface listener, boolean loginOnInit)
  {
    com.dornero.android.Skynet.initialize(activity, settings, listener, loginOnInit);
    InitCallback initCallback = new InitCallback();
    sApiHandler.post(initCallback);
  }

  public static void pushMessage(Activity activity, String content, String qid, String type, com.dornero.android.Skynet.CallBack callback)
  {
    checkInit();
    // PushCallback adapts the plugin result to the caller's CallBack before the task is queued.
    PushCallback pushCallback = new PushCallback(callback);
    PushTask task = new PushTask(activity, content, qid, type, pushCallback);
    sApiHandler.post(task);
  }

  public static void reportActivityScore(String score, String topnid)
  {
    checkInit();
    ReportScoreTask task = new ReportScoreTask(score, topnid);
    sApiHandler.post(task);
  }

  /**
   * When a handler exists, the "is_use_qihoo_exit" config value decides the path: "true" in any
   * case shows the SDK exit screen through ExitCallbackAdapter, and any other value uses the base
   * showExit.
   */
  public static void showExit(Activity activity, com.dornero.android.Skynet.ExitCallback callback)
  {
    // Before initialization there is no handler, so the exit is confirmed at once rather than left
    // unanswered.
    if (sApiHandler == null)
    {
      Log.i("SkynetApi", "SDK not init ,callback onExitConfirmed");
      if (callback != null)
        callback.onExitConfirmed();
    }
    else if (SdkEnvironment.getInstance().getConfigValue("is_use_qihoo_exit").equalsIgnoreCase("true"))
      ((QihooSnsInterface)PluginManager.getInstance((Context) null).getPlugin("user_qihoo_sns")).showExit(activity, new ExitCallbackAdapter(callback));
    else
      com.dornero.android.Skynet.showExit(activity, callback);
  }

  public static void showInvitedFriendsView(Activity activity, com.dornero.android.Skynet.OnCallBack callback)
  {
    checkInit();
    InvitedFriendsTask task = new InvitedFriendsTask(callback, activity);
    sApiHandler.post(task);
  }
}
