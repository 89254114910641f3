/*
 * Receives the SDK login result and turns it into a server session. It parses the result into the
 * plugin singleton's tokenInfo and saves the access token in preferences under
 * QihooPlugin.TOKEN_KEY. It then queues a GET to bind360GameOutSession on the task executor with
 * the token, udid, channel id, app key and IMEI. UserInfoCallback handles the reply and reaches
 * the original callback through this object.
 */
package com.dornero.android.qihoo;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.PrefUtil;

import java.util.HashMap;

final class QihooLoginCallback
  implements IDispatcherCallback
{
  final String appKey;
  final Activity activity;
  final PluginResultHandler2 callback;

  QihooLoginCallback(QihooLoginHelper helper, String appKey, Activity activity, PluginResultHandler2 callback)
  {
    this.appKey = appKey;
    this.activity = activity;
    this.callback = callback;
  }

  public final void onFinished(String result)
  {
    com.privebex.lib.util.LogUtil.debug("QihooLogin", "login result received");
    // tokenInfo is replaced on the singleton first, so isAuthorized sees the new token while the
    // server bind is still running.
    QihooPlugin.getInstance().tokenInfo = TokenParser.parseTokenInfo(result);
    QihooPlugin.QihooTokenInfo tokenInfo = QihooPlugin.getInstance().tokenInfo;
    com.privebex.lib.util.LogUtil.info("QihooLogin", "qihooToken received");
    PrefUtil.put(QihooPlugin.TOKEN_KEY, tokenInfo.accessToken);
    HashMap params = new HashMap();
    String udid = NetworkUtils.getUdid(this.activity);
    String channelId = SdkEnvironment.getInstance().getChannelId();
    params.put("token", tokenInfo.accessToken);
    params.put("udid", udid);
    params.put("channel_id", channelId);
    params.put("appkey", this.appKey);
    params.put("imei", NetworkUtils.getImei(this.activity));
    UserInfoCallback userInfoCallback = new UserInfoCallback(this);
    TaskExecutor.getExecutor().execute(new HttpRequest("GET", "bind360GameOutSession", params, userInfoCallback));
  }
}
