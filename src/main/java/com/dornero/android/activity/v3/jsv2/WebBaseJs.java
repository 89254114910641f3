/*
 * Base of the JavaScript bridge. The page calls action with a JSON string, which goes to a
 * main-thread handler, and ActionRunnable dispatches it to a method of getTarget. Results go back
 * through respond: it reads the message's "callback" name, and callJs posts a LoadUrlRunnable that
 * evaluates callback(result) in the web view. The first outgoing script triggers onInitialize
 * once. Subclasses supply getTargetClass and getTarget, and parseJson turns JSON text into the
 * maps the actions receive.
 */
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
    /**
     * Bound to the main looper, so runnables posted from the bridge thread run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first outgoing script so that onInitialize runs only once.
     */
    private boolean initialized = false;
    protected WebView webView;

    public WebBaseJs(int activityId, WebView webView) {
        this.activityId = activityId;
        this.webView = webView;
    }

    private void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null)
            this.handler.postDelayed(runnable, delayMillis);
    }

    // Builds "callback(argument)" and evaluates it in the web view.
    private void callJs(String callback, String argument) {
        // The argument is inserted unquoted, so it must already be a JavaScript expression such as
        // JSON text. For example, callJs("cb", "{\"a\":1}") produces cb({"a":1}).
        String script = String.format(callback + "(%s)", new Object[]{argument});
        if (!this.initialized) {
            onInitialize();
            this.initialized = true;
        }
        if (this.webView != null)
            this.webView.post(new LoadUrlRunnable(this, script));
    }

    private static boolean isJsonArray(Object value) {
        boolean bool = false;
        try {
            new JSONArray(String.valueOf(value));
            bool = true;
            return bool;
        } catch (Exception e) {
        }
        return false;
    }

    private void runScript(String script) {
        if (!this.initialized) {
            onInitialize();
            this.initialized = true;
        }
        if (this.webView != null)
            this.webView.post(new LoadUrlRunnable(this, script));
    }

    private int getActivityId() {
        return this.activityId;
    }

    private WebView getWebView() {
        return this.webView;
    }

    /**
     * Copies each top-level key of a JSON object into a HashMap and leaves nested objects and
     * arrays as org.json values. It returns null, not an empty map, when the text is not a JSON
     * object, for example "[1]" or "abc".
     */
    protected final HashMap<String, Object> parseJson(String json) {
        HashMap map = new HashMap();
        try {
            JSONObject object = new JSONObject(json);
            Iterator keys = object.keys();
            while (true) {
                if (!keys.hasNext())
                    return map;
                String key = (String) keys.next();
                if (isJsonArray(object.get(key))) {
                    Object value = object.get(key);
                    map.put(key, value);
                } else {
                    map.put(key, object.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hook that runs once, just before the first script is posted to the web view. It is empty by
     * default.
     */
    protected void onInitialize() {
    }

    final void postToMain(Runnable runnable) {
        if (runnable != null)
            this.handler.post(runnable);
    }

    /**
     * Does nothing when the message has no non-empty "callback", so such actions run only for
     * their side effects.
     */
    protected final void respond(Map<String, Object> message, String result) {
        Object callback = message.get("callback");
        if (callback != null) {
            String callbackName = String.valueOf(callback);
            if (!TextUtils.isEmpty(callbackName))
                callJs(callbackName, result);
        }
    }

    @JavascriptInterface
    public void action(String actionUri) {
        LogUtil.debug("WebBaseJs", "fun:action actionUri:" + actionUri);
        ActionRunnable runnable = new ActionRunnable(this, actionUri);
        if (runnable != null)
            this.handler.post(runnable);
    }

    protected abstract Class<?> getTargetClass();

    protected abstract Object getTarget();

    public String getNativeJsInterfaces() {
        return "NativeJsInterfaces";
    }

    public void onKeyDownBack(Dialog dialog) {
        // Ignores the dialog and calls the page's onKeyDownBack function as onKeyDownBack({}).
        callJs("onKeyDownBack", "{}");
    }
}
