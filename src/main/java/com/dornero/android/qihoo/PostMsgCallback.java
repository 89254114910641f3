/*
 * Runs after the login that postSnsMsg starts for a logged-out user, holding the activity, message
 * text, image bytes and callback of that post.
 */
package com.dornero.android.qihoo;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

final class PostMsgCallback
  implements PluginResultHandler2
{
  final QihooPlugin plugin;
  final Activity activity;
  final String text;
  final byte[] imageBytes;
  final PluginResultHandler2 callback;

  PostMsgCallback(QihooPlugin plugin, Activity activity, String text, byte[] imageBytes, PluginResultHandler2 callback)
  {
    this.plugin = plugin;
    this.activity = activity;
    this.text = text;
    this.imageBytes = imageBytes;
    this.callback = callback;
  }

  public final void onHandlePluginResult(PluginResult2 result)
  {
    if (result.getStatus() == PluginResult2.Status.OK)
    {
      // The login succeeded, so the post resumes through doPostSnsMsg with the saved arguments.
      this.plugin.doPostSnsMsg(this.activity, this.text, this.imageBytes, this.callback);
      return;
    }
    // After a failed login, requesting is cleared and the callback, if any, receives ERROR.
    this.plugin.requesting = false;
    if (this.callback != null)
    {
      PluginResult2 error = new PluginResult2(PluginResult2.Status.ERROR);
      this.callback.onHandlePluginResult(error);
    }
  }
}
