/*
 * Singleton plugin that exposes the Qihoo SDK's login, friend leaderboard, score report, push
 * message, sharing, invited-friends and exit features to the rest of the SDK. Each feature builds
 * an Intent of extras, usually the app key and current access token. The Intent goes to
 * Matrix.execute or Matrix.invokeActivity with a dispatcher wrapping one of the small callback
 * classes. Shared state lives on the instance: the login callbacks fill tokenInfo and userInfo,
 * and requesting blocks overlapping leaderboard calls. Sharing and leaderboard check isAuthorized
 * first; if there is no login they start one with a callback that resumes the request. onAppInit
 * calls Matrix.init and marks the plugin initialized only when the SDK classes are present.
 */
package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.BaseModel;
import com.s1.lib.internal.CustomMethodManager;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.LoginAbstract;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.s1.lib.plugin.leisure.interfaces.QihooSnsInterface;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.utils.NetworkUtils;

public class QihooPlugin extends LoginAbstract
  implements OnAppInitListener, QihooSnsInterface
{
  private static final String TAG = "QihooPlugin";
  static final String TOKEN_KEY = "qihoo_token";
  /**
   * Empty array used only as the monitor for getInstance's double-checked creation.
   */
  private static byte[] lock = new byte[0];
  /**
   * Declared volatile so a thread that sees a non-null instance also sees it fully constructed.
   */
  private static volatile QihooPlugin me;
  /**
   * Set by QihooLoginCallback; isAuthorized and every token-sending feature read its accessToken.
   */
  QihooTokenInfo tokenInfo;
  /**
   * Set only by a successful onAppInit and read by init.
   */
  private boolean initialized = false;
  /**
   * Filled, or updated in place, by UserInfoCallback after the server bind.
   */
  QihooUserInfo userInfo;
  ResourceManager resourceLoader;
  /**
   * Guards getFriendLeaderboard against overlapping calls; onCallBackError and the failed-login
   * paths of LeaderboardCallback and PostMsgCallback clear it.
   */
  boolean requesting = false;

  public static QihooPlugin getInstance()
  {
    if (me == null)
      synchronized (lock)
      {
        // Checked again under the lock, since another thread may have created the instance after
        // the first check.
        if (me == null)
          me = new QihooPlugin();
      }
    return me;
  }

  private boolean isEnable()
  {
    boolean bool = true;
    try
    {
      // Passing false loads the class without running its static initializers, so this only tests
      // that the SDK is on the class path.
      Class.forName("com.qihoo.gamecenter.sdk.matrix.Matrix", false, getClass().getClassLoader());
    }
    catch (Exception e)
    {
      Log.e("QihooPlugin", "Qihoo sdk not found.");
      bool = false;
    }
    return bool;
  }

  void onCallBackError(PluginResultHandler2 callback)
  {
    // requesting is cleared before ERROR is reported, so a failed request does not block later
    // leaderboard calls.
    this.requesting = false;
    if (callback != null)
      callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
  }

  private void postSnsMsg(Activity activity, int paramInt, String message, byte[] image, PluginResultHandler2 callback)
  {
    // A null activity drops the post without calling the callback.
    if (activity != null)
    {
      if (!isAuthorized())
        showLoginView(activity, "", new PostMsgCallback(this, activity, message, image, callback));
      else
        doPostSnsMsg(activity, message, image, callback);
    }
  }

  final void doPostSnsMsg(Activity activity, String message, byte[] image, PluginResultHandler2 callback)
  {
    com.privebex.lib.util.LogUtil.debug("QihooPlugin", "context:" + activity + "  msg:" + message + "   cb:" + callback);
    // A null or empty message falls back to the "ShareMsg" config value.
    if (TextUtils.isEmpty(message))
      message = SdkEnvironment.getInstance().getConfigValue("ShareMsg");
    String token = this.tokenInfo.accessToken;
    // The holder keeps every argument, so the retry and error dialog listeners can repeat or fail
    // this exact post.
    PendingPostMessage pending = new PendingPostMessage(this, activity, token, message, image, callback);
    Intent intent = new Intent();
    intent.putExtra("app_key", Matrix.getAppKey(activity));
    intent.putExtra("access_token", token);
    intent.putExtra("screen_orientation", NetworkUtils.isLandscape(activity));
    Matrix.execute(activity, intent, new ResultDispatcher(pending));
  }

  final void getFridendLeaderBoardData(Context context, int start, int count, PluginResultHandler2 callback)
  {
    String token = this.tokenInfo.accessToken;
    // start and count are sent as decimal strings, along with the current access token.
    String countText = String.valueOf(count);
    FriendLeaderboardDataCallback dataCallback = new FriendLeaderboardDataCallback(this, callback);
    Intent intent = new Intent();
    intent.putExtra("function_code", 522);
    intent.putExtra("app_key", Matrix.getAppKey(context));
    intent.putExtra("start", String.valueOf(start));
    intent.putExtra("count", countText);
    intent.putExtra("access_token", token);
    Matrix.execute(context, intent, new ResultDispatcher(dataCallback));
  }

  public void getFriendLeaderboard(String topnid, int page, int pageSize, PluginResultHandler2 callback)
  {
    // ignored while another leaderboard request is running
    if (!this.requesting)
    {
      this.requesting = true;
      com.privebex.lib.util.LogUtil.debug("QihooPlugin", "pageNow:" + page + "  pageSize:" + pageSize + "  cb:" + callback);
      // start is an item offset: page 2 with pageSize 10 gives start 20, sent with count "10".
      int start = page * pageSize;
      // The current activity is looked up rather than passed in, and LeaderboardCallback keeps it
      // for use after login.
      Activity activity = SdkEnvironment.getInstance().getCurrentActivity();
      if (!isAuthorized())
        showLoginView(activity, "", new LeaderboardCallback(this, activity, start, pageSize, callback));
      else
        getFridendLeaderBoardData(activity, start, pageSize, callback);
    }
  }

  public String getQihooToken()
  {
    return this.tokenInfo.accessToken;
  }

  public String getQihooUserId()
  {
    return this.userInfo.getId();
  }

  public String getQihooUserInfo()
  {
    // Returns userInfo as JSON, or null before any user info exists.
    return this.userInfo != null ? this.userInfo.toString() : null;
  }

  public void init()
  {
    // Only onAppInit sets initialized, so this loads the string resources whenever onAppInit has
    // not yet succeeded.
    if (!this.initialized)
      onInitialize(SdkEnvironment.getInstance().getContext());
  }

  public boolean isAuthorized()
  {
    // Authorized means a token object exists and its access token is neither null nor empty.
    return (this.tokenInfo != null) && (!TextUtils.isEmpty(this.tokenInfo.accessToken));
  }

  public void login(Activity activity, String extraInfo, PluginResultHandler2 callback)
  {
    // Each call uses a fresh QihooLoginHelper.
    new QihooLoginHelper().login(activity, callback);
  }

  public void onAppInit(Activity activity)
  {
    com.privebex.lib.util.LogUtil.debug("QihooPlugin", "onAppInit");
    // Without the SDK classes, Matrix is not initialized and initialized stays false.
    if (!isEnable())
      Log.w("QihooPlugin", "QihooPlugin is unable.");
    else
    {
      Matrix.init(activity);
      this.initialized = true;
      com.privebex.lib.util.LogUtil.info("QihooPlugin", "init ok");
    }
  }

  protected void onInitialize(Context context)
  {
    this.resourceLoader = new ResourceManager(context);
    // values.xml under skynet/plugin360 is registered as a string resource before load reads what
    // was registered.
    this.resourceLoader.addResources("skynet/plugin360", "string", new String[] { "values.xml" });
    this.resourceLoader.load();
  }

  public void pushMessage(Context context, String content, String qid, String type, PluginResultHandler2 callback)
  {
    if (!isAuthorized())
    {
      // Without a login nothing is sent, and the callback gets ERROR with the message "not
      // login.".
      if (callback != null)
        callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, "not login."));
    }
    else
    {
      String token = this.tokenInfo.accessToken;
      PushMessageCallback pushCallback = new PushMessageCallback(this, callback);
      com.privebex.lib.util.LogUtil.debug("QihooPlugin", "content:" + content + "  qid:" + qid + "  type:" + type);
      Intent intent = new Intent();
      intent.putExtra("screen_orientation", NetworkUtils.isLandscape(context));
      intent.putExtra("app_key", Matrix.getAppKey(context));
      intent.putExtra("access_token", token);
      intent.putExtra("qid", qid);
      intent.putExtra("type", type);
      Matrix.execute(context, intent, new ResultDispatcher(pushCallback));
    }
  }

  public void registerCustomMethods()
  {
    CustomMethodManager.getInstance().register(this);
  }

  public void reportScore(String score, String topnid)
  {
    Activity activity = SdkEnvironment.getInstance().getCurrentActivity();
    // With no current activity or no login, the score is dropped without any report.
    if ((activity != null) && (isAuthorized()))
    {
      String token = this.tokenInfo.accessToken;
      Intent intent = new Intent();
      // String.valueOf turns a null score into "null".
      String scoreText = String.valueOf(score);
      String tokenOrEmpty = token == null ? "" : token;
      intent.putExtra("function_code", 516);
      intent.putExtra("app_key", Matrix.getAppKey(activity));
      intent.putExtra("score", scoreText);
      intent.putExtra("topnid", topnid);
      intent.putExtra("access_token", tokenOrEmpty);
      Matrix.execute(activity, intent, new ResultDispatcher(null));
    }
  }

  public void showExit(Activity activity, PluginResultHandler2 callback)
  {
    boolean landscape = NetworkUtils.isLandscape(activity);
    // ExitCallback wraps the caller's handler, and ExitDispatcher receives it along with the
    // activity.
    ExitCallback exitCallback = new ExitCallback(this, callback);
    Bundle extras = new Bundle();
    extras.putBoolean("screen_orientation", landscape);
    extras.putInt("function_code", 2050);
    Intent intent = new Intent(activity, ContainerActivity.class);
    intent.putExtras(extras);
    Matrix.invokeActivity(activity, intent, new ExitDispatcher(exitCallback, activity));
  }

  public void showInvitedFriendsView(Activity activity, PluginResultHandler2 callback)
  {
    if (activity != null)
    {
      String token = this.tokenInfo.accessToken;
      InvitedFriendsCallback invitedCallback = new InvitedFriendsCallback(this, callback);
      Intent intent = new Intent(activity, ContainerActivity.class);
      intent.putExtra("function_code", 526);
      intent.putExtra("app_key", Matrix.getAppKey(activity));
      intent.putExtra("access_token", token);
      intent.putExtra("screen_orientation", NetworkUtils.isLandscape(activity));
      intent.putExtra("insdk_version", Matrix.getVersion(activity));
      Matrix.invokeActivity(activity, intent, new InvokeCallbackAdapter(invitedCallback));
    }
  }

  /**
   * Delegates login to the "user" plugin with the Qihoo login way, so the result reaches callback
   * through that plugin rather than through QihooLoginHelper directly.
   */
  public void showLoginView(Activity activity, String extraInfo, PluginResultHandler2 callback)
  {
    ((UserInterface)PluginManager.getInstance((Context) null).getPlugin("user")).login(activity, extraInfo, UserInterface.LoginWay.LOGING_WAYS_QIHOO, callback);
  }

  static abstract interface TokenCallback
  {
    public abstract void onResult(String data);
  }

  /**
   * Token fields taken from the SDK login result; toString serializes them with JsonMapper.
   */
  static class QihooTokenInfo extends BaseModel
  {
    public String accessToken;
    public String expiresIn;
    public String refreshToken;
    public String scope;

    public String toString()
    {
      return new JsonMapper().toJson(this);
    }
  }
}
