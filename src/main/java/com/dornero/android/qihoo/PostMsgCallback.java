package com.dornero.android.qihoo;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

/**
 * Resumes a share post after the login prompt.
 */
final class PostMsgCallback
  implements PluginResultHandler2
{
  final QihooPlugin plugin;
  final Activity activity;
  final String text;
  final byte[] imageBytes;
  final PluginResultHandler2 callback;

  PostMsgCallback(QihooPlugin paramQihooPlugin, Activity paramActivity, String paramString, byte[] paramArrayOfByte, PluginResultHandler2 paramPluginResultHandler2)
  {
    this.plugin = paramQihooPlugin;
    this.activity = paramActivity;
    this.text = paramString;
    this.imageBytes = paramArrayOfByte;
    this.callback = paramPluginResultHandler2;
  }

  public final void onHandlePluginResult(PluginResult2 paramPluginResult2)
  {
    // On OK the post runs with the saved arguments. Any other status clears requesting and reports
    // ERROR.
    if (paramPluginResult2.getStatus() == PluginResult2.Status.OK)
    {
      this.plugin.doPostSnsMsg(this.activity, this.text, this.imageBytes, this.callback);
      return;
    }
    this.plugin.requesting = false;
    if (this.callback != null)
    {
      PluginResult2 localPluginResult2 = new PluginResult2(PluginResult2.Status.ERROR);
      this.callback.onHandlePluginResult(localPluginResult2);
    }
  }
}
