package com.dornero.android.activity.v3.jsv2;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.privebex.lib.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebBaseJs
        implements IConmonJs {
    private static final String logTag = "WebBaseJs";
    protected int activityId;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized = false;
    protected WebView webView;

    public WebBaseJs(int paramInt, WebView paramWebView) {
        this.activityId = paramInt;
        this.webView = paramWebView;
    }

    private void postDelayed(Runnable paramRunnable, long paramLong) {
        if (paramRunnable != null)
            this.handler.postDelayed(paramRunnable, paramLong);
    }

    // Builds "callback(argument)" and evaluates it in the web view.
    private void callJs(String callback, String argument) {
        String script = String.format(callback + "(%s)", new Object[]{argument});
        if (!this.initialized) {
            onInitialize();
            this.initialized = true;
        }
        if (this.webView != null)
            this.webView.post(new LoadUrlRunnable(this, script));
    }

    private static boolean isJsonArray(Object paramObject) {
        boolean bool = false;
        try {
            new JSONArray(String.valueOf(paramObject));
            bool = true;
            return bool;
        } catch (Exception localException) {
        }
        return false;
    }

    private void runScript(String paramString) {
        if (!this.initialized) {
            onInitialize();
            this.initialized = true;
        }
        if (this.webView != null)
            this.webView.post(new LoadUrlRunnable(this, paramString));
    }

    private int getActivityId() {
        return this.activityId;
    }

    private WebView getWebView() {
        return this.webView;
    }

    protected final HashMap<String, Object> parseJson(String paramString) {
        HashMap localHashMap1 = new HashMap();
        try {
            JSONObject localJSONObject = new JSONObject(paramString);
            Iterator localIterator = localJSONObject.keys();
            while (true) {
                if (!localIterator.hasNext())
                    return localHashMap1;
                String str = (String) localIterator.next();
                if (isJsonArray(localJSONObject.get(str))) {
                    Object localObject = localJSONObject.get(str);
                    localHashMap1.put(str, localObject);
                } else {
                    localHashMap1.put(str, localJSONObject.get(str));
                }
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return null;
    }

    protected void onInitialize() {
    }

    final void postToMain(Runnable paramRunnable) {
        if (paramRunnable != null)
            this.handler.post(paramRunnable);
    }

    protected final void respond(Map<String, Object> message, String result) {
        Object callback = message.get("callback");
        if (callback != null) {
            String callbackName = String.valueOf(callback);
            if (!TextUtils.isEmpty(callbackName))
                callJs(callbackName, result);
        }
    }

    @JavascriptInterface
    public void action(String paramString) {
        LogUtil.debug("WebBaseJs", "fun:action actionUri:" + paramString);
        ActionRunnable localActionRunnable = new ActionRunnable(this, paramString);
        if (localActionRunnable != null)
            this.handler.post(localActionRunnable);
    }

    protected abstract Class<?> getTargetClass();

    protected abstract Object getTarget();

    public String getNativeJsInterfaces() {
        return "NativeJsInterfaces";
    }

    public void onKeyDownBack(Dialog paramDialog) {
        callJs("onKeyDownBack", "{}");
    }
}
