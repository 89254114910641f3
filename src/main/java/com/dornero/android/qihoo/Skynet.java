package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.QihooSnsInterface;
import com.dornero.android.SkynetSettings;

/**
 * Qihoo variant of the Skynet entry point. Most calls are posted as tasks to sApiHandler, not run
 * at once.
 */
public class Skynet extends com.dornero.android.Skynet
{
  public static final String MSG_TYPE_CHAT = "chat";
  public static final String MSG_TYPE_GIFT = "gift";

  /**
   * The base initialize must run first, because InitCallback is posted to the sApiHandler it
   * uses.
   */
  public static void initialize(Activity paramActivity, SkynetSettings paramSkynetSettings, com.dornero.android.Skynet.SkynetInterface paramSkynetInterface, boolean paramBoolean)
  {
    com.dornero.android.Skynet.initialize(paramActivity, paramSkynetSettings, paramSkynetInterface, paramBoolean);
    InitCallback localInitCallback = new InitCallback();
    sApiHandler.post(localInitCallback);
  }

  /**
   * checkInit runs before anything is posted to sApiHandler.
   */
  public static void pushMessage(Activity paramActivity, String content, String qid, String type, com.dornero.android.Skynet.CallBack paramCallBack)
  {
    checkInit();
    PushCallback localPushCallback = new PushCallback(paramCallBack);
    PushTask localPushTask = new PushTask(paramActivity, content, qid, type, localPushCallback);
    sApiHandler.post(localPushTask);
  }

  public static void reportActivityScore(String score, String topnid)
  {
    checkInit();
    ReportScoreTask localReportScoreTask = new ReportScoreTask(score, topnid);
    sApiHandler.post(localReportScoreTask);
  }

  /**
   * No checkInit here: before initialization the exit is confirmed at once, so the app can still
   * close.
   */
  public static void showExit(Activity paramActivity, com.dornero.android.Skynet.ExitCallback paramExitCallback)
  {
    if (sApiHandler == null)
    {
      Log.i("SkynetApi", "SDK not init ,callback onExitConfirmed");
      if (paramExitCallback != null)
        paramExitCallback.onExitConfirmed();
    }
    else if (SdkEnvironment.getInstance().getConfigValue("is_use_qihoo_exit").equalsIgnoreCase("true"))
      ((QihooSnsInterface)PluginManager.getInstance((Context) null).getPlugin("user_qihoo_sns")).showExit(paramActivity, new ExitCallbackAdapter(paramExitCallback));
    else
      com.dornero.android.Skynet.showExit(paramActivity, paramExitCallback);
  }

  public static void showInvitedFriendsView(Activity paramActivity, com.dornero.android.Skynet.OnCallBack paramOnCallBack)
  {
    checkInit();
    InvitedFriendsTask localInvitedFriendsTask = new InvitedFriendsTask(paramOnCallBack, paramActivity);
    sApiHandler.post(localInvitedFriendsTask);
  }
}
