/*
 * Handles the result string the Qihoo SDK sends back after a payment: it parses the string as JSON
 * and maps its error_code to a call on QihooPayPlugin. Success, cancel and failure each pass the
 * raw string to notifyPayResult with a matching status. Cancel and failure also clear the plugin's
 * paySucceeded flag. Two token-expiry codes restart login through doSdkLogin instead.
 */
package com.dornero.android.payment.qihoopay;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.privebex.lib.plugin.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

final class QihooPayCallback
  implements IDispatcherCallback
{
  final QihooPayPlugin plugin;

  QihooPayCallback(QihooPayPlugin paramQihooPayPlugin)
  {
    this.plugin = paramQihooPayPlugin;
  }

  public final void onFinished(String paramString)
  {
    com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback");
    Log.d("QihooPayPlugin", "mPayCallback, data is " + paramString);
    // A null or empty result ends the call without notifying the plugin.
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        // optInt yields 0 when error_code is absent or cannot be read as a number, so a reply like
        // {"error_msg":"x"} takes the success branch.
        switch (localJSONObject.optInt("error_code"))
        {
        // Codes not listed below return without reporting any result to the plugin.
        default:
          return;
        case 0:
          com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback pay ok");
          this.plugin.notifyPayResult(paramString, PluginResult.Status.OK);
          return;
        case -1:
          this.plugin.paySucceeded = false;
          com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback pay cancel");
          this.plugin.notifyPayResult(paramString, PluginResult.Status.CANCEL);
          return;
        case 1:
          this.plugin.paySucceeded = false;
          com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback pay fail");
          this.plugin.notifyPayResult(paramString, PluginResult.Status.ERROR);
          return;
        case -2:
          // For this code only error_msg is logged and no result is reported.
          com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback pay..." + localJSONObject.optString("error_msg"));
          return;
        // the Qihoo tokens are no longer valid
        case 4009911:
          com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback QT失效");
          this.plugin.doSdkLogin();
          return;
        case 4010201:
          com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback pay acess_token失效");
          this.plugin.doSdkLogin();
          return;
        }
      }
      catch (JSONException localJSONException)
      {
        // Unparseable JSON is reported as ERROR with the raw string, so the plugin still receives
        // a result.
        localJSONException.printStackTrace();
        com.privebex.lib.util.LogUtil.info("QihooPayPlugin", "qihoo doSdkPay PayCallback throw exception");
        this.plugin.notifyPayResult(paramString, PluginResult.Status.ERROR);
      }
    }
  }
}
