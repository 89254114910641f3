/*
 * Implements the native actions a web page can request through the bridge. Each public method gets
 * the parsed message map and reads its optional "data" object with getDataParams. It then either
 * answers through respond, at once or when a server or payment callback fires, or hands the result
 * to the host's JsListener. Server calls carry a RequestCallback bound to the original message, so
 * the reply reaches that message's "callback". Payment and award events carry the custom_event_id
 * taken from the activity content at construction, and they are dropped while no listener is set
 * through setJsListener.
 */
package com.dornero.android.activity.v3.jsv2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.s1.data.json.JsonMapper;
import com.s1.lib.utils.NetworkUtils;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.LedouPaymentInterface;
import com.dornero.android.activity.v3.manager.ActivityV3Manager;
import com.dornero.android.activity.v3.api.ActivityApi;
import com.dornero.android.activity.v3.bean.ActivityContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConmonJs extends WebBaseJs implements IConmonJs
{
  private final String logTag2 = "ConmonJs";
  private Activity activity;
  protected final String customEventIdKey = "custom_event_id";
  protected String customEventId;
  protected JsListener jsListener;

  public ConmonJs(Activity activity, int activityId, ActivityContent content, WebView webView)
  {
    super(activityId, webView);
    this.activity = activity;
    this.customEventId = content.custom_event_id;
  }

  /**
   * Copies each entry into a JSONObject. An entry that JSONObject.put rejects, such as a
   * non-finite double, is printed and skipped without ending the loop.
   */
  private static String mapToJson(Map<String, Object> map)
  {
    Iterator keys = map.keySet().iterator();
    JSONObject json = new JSONObject();
    while (true)
    {
      if (!keys.hasNext())
        return json.toString();
      String key = (String)keys.next();
      try
      {
        json.put(key, map.get(key));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Parses message["data"] with parseJson, so {"data":{"content":"hi"}} yields {content=hi}. A
   * missing or empty data gives a fresh, writable empty map. A data value that is not a JSON
   * object makes parseJson return null.
   */
  protected final Map<String, Object> getDataParams(Map<String, Object> message)
  {
    Object data = message.get("data");
    if (data != null)
    {
      String json = String.valueOf(data);
      if (!TextUtils.isEmpty(json))
        return parseJson(json);
    }
    return new HashMap();
  }

  /**
   * ActionRunnable looks up actions on the runtime class and invokes them on this object, so
   * public methods that subclasses add can be reached too.
   */
  protected Class<?> getTargetClass()
  {
    return getClass();
  }

  protected Object getTarget()
  {
    return this;
  }

  public void getActivityContent(Map<String, Object> message)
  {
    respond(message, ActivityV3Manager.getActivityJsonById(this.activityId));
  }

  public void getActivityExtraInfo(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    ActivityApi.getActivityExtraInfo(this.activityId, data, new RequestCallback(message));
  }

  public void getServerTime(Map<String, Object> message)
  {
    // The answer goes through RequestCallback to the message's callback, like the ActivityApi
    // calls.
    TaskExecutor.execute("GET", "get_server_time", null, 16777216, null, 5000, new RequestCallback(message));
  }

  public void getUserInfo(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    ActivityApi.getUserInfo(this.activityId, data, new RequestCallback(message));
  }

  public void isServerReachable(Map<String, Object> message)
  {
    boolean reachable = NetworkUtils.isNetworkAvailable(this.activity);
    // Answers with a numeric flag, for example {"isServerReachable":1} when a network is
    // available.
    respond(message, "{\"isServerReachable\":" + (reachable ? 1 : 0) + "}");
  }

  public void onPayMoney(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    // Replaces any custom_event_id sent by the page with the one from the activity content.
    data.put("custom_event_id", this.customEventId);
    if (this.jsListener != null)
      this.jsListener.onPayMoney2(mapToJson(data));
  }

  public void onPutAwards(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    data.put("custom_event_id", this.customEventId);
    if (this.jsListener != null)
      this.jsListener.onPutAwards2(mapToJson(data));
  }

  public void postUserInfo(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    ActivityApi.postUserInfo(this.activityId, data, new RequestCallback(message));
  }

  public void purchaseProduct(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    try
    {
      String productId = String.valueOf(data.get("productIdentifier"));
      // The purchase is hosted by the SDK's current activity, not the constructor's, and the
      // plugin answers later through PaymentCallback.
      Activity currentActivity = SdkEnvironment.getInstance().getCurrentActivity();
      PluginManager pluginManager = PluginManager.getInstance((Context) null);
      ((LedouPaymentInterface)pluginManager.getPlugin("pay_ledou")).purchaseProduct(currentActivity, productId, new PaymentCallback(this, message));
      return;
    }
    catch (Exception e)
    {
    }
    // Reached only when getting or calling the plugin throws. An empty result turns the JavaScript
    // call into callback().
    respond(message, "");
  }

  public void returnToGame(Map<String, Object> message)
  {
    Map data = getDataParams(message);
    int code = 0;
    if (data.containsKey("code"))
      code = ((Integer)data.get("code")).intValue();
    if (this.jsListener != null)
      this.jsListener.onReturnToGame(this.customEventId, code);
  }

  public void setJsListener(JsListener listener)
  {
    this.jsListener = listener;
  }

  public void toast(Map<String, Object> message)
  {
    String content = String.valueOf(getDataParams(message).get("content"));
    if (!TextUtils.isEmpty(content))
      postToMain(new ToastRunnable(this, content));
  }

  /**
   * Ties one server request to the page message that started it, so either outcome answers that
   * message's callback.
   */
  class RequestCallback
    implements ServerCallback
  {
    private Map<String, Object> params;

    public RequestCallback(Map<String, Object> message)
    {
      this.params = message;
    }

    @Override
    public final void onError(ServerError error)
    {
      // For error code -75124 the detail is replaced by the localized NETWORK_ERROR resource
      // string before the error is sent as JSON.
      if ((error != null) && (error.err_code == -75124))
      {
        ResourceManager resources = ResourceManager.getInstance(ConmonJs.this.activity);
        error.err_detail = resources.getString("NETWORK_ERROR");
      }
      ConmonJs.this.respond(this.params, new JsonMapper().toJson(error));
    }

    @Override
    public void onSuccess(Object response)
    {
      ConmonJs.this.respond(this.params, String.valueOf(response));
    }
  }

  /**
   * Host-side receiver. Payment and award payloads are JSON strings that include custom_event_id,
   * while return-to-game gets the event id and code as separate arguments.
   */
  public static abstract interface JsListener
  {
    public abstract void onPayMoney2(String payment);

    public abstract void onPutAwards2(String awards);

    public abstract void onReturnToGame(String eventId, int code);
  }
}
