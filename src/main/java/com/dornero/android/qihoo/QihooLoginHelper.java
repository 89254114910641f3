/*
 * Opens the SDK login screen. login builds an Intent for ContainerActivity with the screen
 * orientation, a close icon and three flags read from the SDK config. It adds a background image
 * when that asset exists. It then gives Matrix.invokeActivity a QihooLoginCallback, which carries
 * the app key, activity and caller's callback into the rest of the login.
 */
package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.utils.NetworkUtils;

import java.io.IOException;

public final class QihooLoginHelper
{
  /**
   * The asset path that hasLoginBackground checks and that is passed to the login screen.
   */
  public static final String BACKGROUND_PIC_PATH = "skynet/plugin360/qihoo_login_background_pic.png";
  private final String TAG = "QihooLogin";

  private static boolean hasLoginBackground(Context context)
  {
    boolean bool;
    try
    {
      // The asset is opened and closed at once only to test that it exists; it is never read.
      context.getAssets().open(BACKGROUND_PIC_PATH).close();
      bool = true;
    }
    catch (IOException e)
    {
      // A missing asset yields false, so the login screen gets no custom background extra.
      e.printStackTrace();
      bool = false;
    }
    return bool;
  }

  public final void login(Activity activity, PluginResultHandler2 callback)
  {
    com.privebex.lib.util.LogUtil.debug("QihooLogin", "context:" + activity);
    String appKey = Matrix.getAppKey(activity);
    Intent intent = new Intent(activity, ContainerActivity.class);
    intent.putExtra("function_code", 257);
    intent.putExtra("screen_orientation", NetworkUtils.isLandscape(activity));
    intent.putExtra("login_show_close_icon", true);
    // Each flag is on only when its config value equals "true" ignoring case, so "TRUE" turns it
    // on and "yes" leaves it off.
    boolean supportOffline = SdkEnvironment.getInstance().getConfigValue("qihoo_support_offline").equalsIgnoreCase("true");
    intent.putExtra("support_offline", supportOffline);
    boolean showAutologinSwitch = SdkEnvironment.getInstance().getConfigValue("qihoo_show_autologin_switch").equalsIgnoreCase("true");
    intent.putExtra("show_autologin_switch", showAutologinSwitch);
    boolean hideWelcome = SdkEnvironment.getInstance().getConfigValue("qihoo_is_hide_welcome").equalsIgnoreCase("true");
    intent.putExtra("hide_wellcom", hideWelcome);
    if (hasLoginBackground(activity))
      intent.putExtra("ui_background_picture_in_assets", BACKGROUND_PIC_PATH);
    Matrix.invokeActivity(activity, intent, new QihooLoginCallback(this, appKey, activity, callback));
  }
}
