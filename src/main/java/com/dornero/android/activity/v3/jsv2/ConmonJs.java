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

  public ConmonJs(Activity paramActivity, int paramInt, ActivityContent paramActivityContent, WebView paramWebView)
  {
    super(paramInt, paramWebView);
    this.activity = paramActivity;
    this.customEventId = paramActivityContent.custom_event_id;
  }

  private static String mapToJson(Map<String, Object> paramMap)
  {
    Iterator localIterator = paramMap.keySet().iterator();
    JSONObject localJSONObject = new JSONObject();
    while (true)
    {
      if (!localIterator.hasNext())
        return localJSONObject.toString();
      String str = (String)localIterator.next();
      try
      {
        localJSONObject.put(str, paramMap.get(str));
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
  }

  protected final Map<String, Object> getDataParams(Map<String, Object> paramMap)
  {
    Object localObject = paramMap.get("data");
    if (localObject != null)
    {
      String str = String.valueOf(localObject);
      if (!TextUtils.isEmpty(str))
        return parseJson(str);
    }
    return new HashMap();
  }

  protected Class<?> getTargetClass()
  {
    return getClass();
  }

  protected Object getTarget()
  {
    return this;
  }

  public void getActivityContent(Map<String, Object> paramMap)
  {
    respond(paramMap, ActivityV3Manager.getActivityJsonById(this.activityId));
  }

  public void getActivityExtraInfo(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    ActivityApi.getActivityExtraInfo(this.activityId, localMap, new RequestCallback(paramMap));
  }

  public void getServerTime(Map<String, Object> paramMap)
  {
    ServerCallback localServerCallback = new RequestCallback(paramMap);
    TaskExecutor.execute("GET", "get_server_time", null, 16777216, null, 5000, localServerCallback);
  }

  public void getUserInfo(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    ActivityApi.getUserInfo(this.activityId, localMap, new RequestCallback(paramMap));
  }

  public void isServerReachable(Map<String, Object> paramMap)
  {
    boolean reachable = NetworkUtils.isNetworkAvailable(this.activity);
    respond(paramMap, "{\"isServerReachable\":" + (reachable ? 1 : 0) + "}");
  }

  public void onPayMoney(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    localMap.put("custom_event_id", this.customEventId);
    if (this.jsListener != null)
      this.jsListener.onPayMoney2(mapToJson(localMap));
  }

  public void onPutAwards(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    localMap.put("custom_event_id", this.customEventId);
    if (this.jsListener != null)
      this.jsListener.onPutAwards2(mapToJson(localMap));
  }

  public void postUserInfo(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    ActivityApi.postUserInfo(this.activityId, localMap, new RequestCallback(paramMap));
  }

  public void purchaseProduct(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    try
    {
      String productId = String.valueOf(localMap.get("productIdentifier"));
      Activity currentActivity = SdkEnvironment.getInstance().getCurrentActivity();
      PluginManager pluginManager = PluginManager.getInstance((Context) null);
      ((LedouPaymentInterface)pluginManager.getPlugin("pay_ledou")).purchaseProduct(currentActivity, productId, new PaymentCallback(this, paramMap));
      return;
    }
    catch (Exception localException)
    {
    }
    respond(paramMap, "");
  }

  public void returnToGame(Map<String, Object> paramMap)
  {
    Map localMap = getDataParams(paramMap);
    int code = 0;
    if (localMap.containsKey("code"))
      code = ((Integer)localMap.get("code")).intValue();
    if (this.jsListener != null)
      this.jsListener.onReturnToGame(this.customEventId, code);
  }

  public void setJsListener(JsListener paramJsListener)
  {
    this.jsListener = paramJsListener;
  }

  public void toast(Map<String, Object> paramMap)
  {
    String content = String.valueOf(getDataParams(paramMap).get("content"));
    if (!TextUtils.isEmpty(content))
      postToMain(new ToastRunnable(this, content));
  }

  class RequestCallback
    implements ServerCallback
  {
    private Map<String, Object> params;

    public RequestCallback(Map<String, Object> paramMap)
    {
      this.params = paramMap;
    }

    @Override
    public final void onError(ServerError paramServerError)
    {
      if ((paramServerError != null) && (paramServerError.err_code == -75124))
      {
        ResourceManager localResourceManager = ResourceManager.getInstance(ConmonJs.this.activity);
        paramServerError.err_detail = localResourceManager.getString("NETWORK_ERROR");
      }
      ConmonJs.this.respond(this.params, new JsonMapper().toJson(paramServerError));
    }

    @Override
    public void onSuccess(Object paramObject)
    {
      ConmonJs.this.respond(this.params, String.valueOf(paramObject));
    }
  }

  public static abstract interface JsListener
  {
    public abstract void onPayMoney2(String paramString);

    public abstract void onPutAwards2(String paramString);

    public abstract void onReturnToGame(String paramString, int paramInt);
  }
}
