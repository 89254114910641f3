/*
 * Handles the server reply to the bind request that QihooLoginCallback starts. It reads token_key
 * and token_secret from the "result" object, plus the id, name and avatar of its user object.
 * These are stored in the plugin singleton's userInfo. The two tokens then go to the original
 * login callback as a map with OK status.
 */
package com.dornero.android.qihoo;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class UserInfoCallback
  implements ServerCallback
{
  final QihooLoginCallback parent;

  UserInfoCallback(QihooLoginCallback parent)
  {
    this.parent = parent;
  }

  public final void onError(ServerError error)
  {
    // A server error reports ERROR and leaves tokenInfo as the login set it.
    if (this.parent.callback != null)
      this.parent.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
  }

  public final void onSuccess(Object response)
  {
    try
    {
      JSONObject result = new JSONObject(response.toString()).getJSONObject("result");
      String tokenKey = result.getString("token_key");
      String tokenSecret = result.getString("token_secret");
      QihooPlugin plugin = QihooPlugin.getInstance();
      // An existing userInfo object is updated in place; a new one is created only when none
      // exists.
      QihooUserInfo userInfo = QihooPlugin.getInstance().userInfo;
      if (userInfo == null)
        userInfo = new QihooUserInfo();
      JSONObject qihooUser = result.getJSONObject("360_user_info");
      // Every field is read before any setter runs, so a missing key throws before the stored user
      // info changes.
      String id = qihooUser.getString("id");
      String name = qihooUser.getString("name");
      String avatar = qihooUser.getString("avatar");
      userInfo.setAvatarUrl(avatar);
      // The single name value fills realName, userName and displayName alike.
      userInfo.setRealName(name);
      userInfo.setUserName(name);
      userInfo.displayName = name;
      userInfo.setId(id);
      plugin.userInfo = userInfo;
      if (this.parent.callback != null)
      {
        HashMap tokens = new HashMap();
        tokens.put("token_key", tokenKey);
        tokens.put("token_secret", tokenSecret);
        this.parent.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, (Object) tokens));
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      // Any missing key or malformed reply becomes ERROR for the callback instead of an exception.
      if (this.parent.callback != null)
        this.parent.callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
    }
  }
}
