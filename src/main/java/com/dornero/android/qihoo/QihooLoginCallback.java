package com.dornero.android.qihoo;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.PrefUtil;

import java.util.HashMap;

/**
 * Handles the login result. It stores the token, then binds the Qihoo session on the server.
 */
final class QihooLoginCallback
  implements IDispatcherCallback
{
  final String appKey;
  final Activity activity;
  final PluginResultHandler2 callback;

  QihooLoginCallback(QihooLoginHelper paramQihooLoginHelper, String paramString, Activity paramActivity, PluginResultHandler2 paramPluginResultHandler2)
  {
    this.appKey = paramString;
    this.activity = paramActivity;
    this.callback = paramPluginResultHandler2;
  }

  public final void onFinished(String result)
  {
    com.privebex.lib.util.LogUtil.debug("QihooLogin", "login result received");
    // tokenInfo is replaced first, so isAuthorized reflects this login before the server bind
    // finishes.
    QihooPlugin.getInstance().tokenInfo = TokenParser.parseTokenInfo(result);
    QihooPlugin.QihooTokenInfo localQihooTokenInfo = QihooPlugin.getInstance().tokenInfo;
    com.privebex.lib.util.LogUtil.info("QihooLogin", "qihooToken received");
    PrefUtil.put(QihooPlugin.TOKEN_KEY, localQihooTokenInfo.accessToken);
    HashMap localHashMap = new HashMap();
    String udid = NetworkUtils.getUdid(this.activity);
    String channelId = SdkEnvironment.getInstance().getChannelId();
    localHashMap.put("token", localQihooTokenInfo.accessToken);
    localHashMap.put("udid", udid);
    localHashMap.put("channel_id", channelId);
    localHashMap.put("appkey", this.appKey);
    localHashMap.put("imei", NetworkUtils.getImei(this.activity));
    UserInfoCallback localUserInfoCallback = new UserInfoCallback(this);
    // The bind runs on the thread pool. The caller's handler is answered from UserInfoCallback,
    // not here.
    TaskExecutor.getExecutor().execute(new HttpRequest("GET", "bind360GameOutSession", localHashMap, localUserInfoCallback));
  }
}
