/*
 * A lazily created singleton that talks to the server for Weixin sharing. It fetches the share
 * template and caches its text, sends red package requests, and downloads a template's image into
 * one fixed cache file. The constructor copies the bundled share icon from assets into the cache,
 * and network work runs through TaskExecutor. Results reach callers' ServerCallbacks through
 * deliver, which posts them to the main looper. The two image paths are static fields set in the
 * constructor, so they are only filled in after getInstance has run once.
 */
package com.dornero.android.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.util.FileUtils;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * The server's share template (GET sns/wechat_share_info, kept once fetched), red packages (POST
 * sns/wechat_redbag, the same shape) and their images: a template's image is downloaded to
 * shareImagePath; defaultImagePath holds the plugin's share icon for when there is none.
 */
public final class ShareManager {
    private static final String TAG = "ShareManager";
    private static ShareManager instance;
    /**
     * Every download overwrites this single file, so a later share's image replaces an earlier
     * one.
     */
    static String shareImagePath;
    static String defaultImagePath;
    /**
     * Bound to the main looper, so deliver runs callbacks on the main thread whichever thread
     * finished the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because requestShareInfo's callback writes it and getShareInfo may read it on
     * another thread.
     */
    private volatile String shareInfo;

    private ShareManager() {
        shareImagePath = LogConfig.CACHE_PATH + "weixin_share_image";
        defaultImagePath = LogConfig.CACHE_PATH + "dgc_weixin_share_icon.png";
        Context context = SdkEnvironment.getInstance().getContext();
        // If the asset cannot be read or the cache cannot be written, only a warning is logged,
        // and defaultImagePath still names that file.
        try (InputStream in = context.getAssets().open("skynet/weixin/drawable/dgc_weixin_share_icon.png");
                FileOutputStream out = new FileOutputStream(defaultImagePath)) {
            out.write(FileUtils.readBytes(in));
        } catch (Exception e) {
            LogUtil.warn(TAG, "no default share image: " + e);
        }
    }

    /**
     * synchronized so that concurrent first calls create a single instance and copy the icon only
     * once.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /** The template fetched last ({"result":{"wt_friends":{...},"wt_session":{...}}}), or null. */
    String getShareInfo() {
        return shareInfo;
    }

    /** The image URL of the template's part for the share type: 1 wt_friends (timeline), else wt_session. */
    static String imageUrlOf(int shareType, String info) throws JSONException {
        // Throws JSONException when "result" or the chosen part is missing. optString means that a
        // part without img_url does not throw.
        JSONObject result = new JSONObject(info).getJSONObject("result");
        return result.getJSONObject(shareType == 1 ? "wt_friends" : "wt_session").optString("img_url");
    }

    /** Downloads the image to shareImagePath; the callback hears the path, or an error when there is no image. */
    void downloadImage(int shareType, final String imageUrl, final ServerCallback callback) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                Object result;
                // The URL first passes through urlConfig.getUrl with 0. The whole image is then
                // read into memory before it is written out.
                try (InputStream in = new URL(TaskExecutor.urlConfig.getUrl(imageUrl, 0)).openStream();
                        FileOutputStream out = new FileOutputStream(shareImagePath)) {
                    out.write(FileUtils.readBytes(in));
                    result = shareImagePath;
                } catch (Exception e) {
                    // Any failure, including a malformed URL, becomes a ServerError, so the
                    // callback's onError runs instead of onSuccess.
                    result = new ServerError(-1, "no share image: " + e);
                }
                // A null callback, as preload passes, simply drops the result.
                deliver(result, callback);
            }
        });
    }

    void requestShareInfo(int shareType, final ServerCallback callback) {
        // With a null result class the reply reaches callbacks as raw text, which imageUrlOf and
        // ShareInfoCallback then parse. The template is cached before deliver posts it, so
        // getShareInfo already returns it when the caller's callback runs.
        TaskExecutor.execute("GET", "sns/wechat_share_info", appParams(), 0, null, new ServerCallback() {
            public void onSuccess(Object result) {
                shareInfo = (String) result;
                deliver(result, callback);
            }

            public void onError(ServerError error) {
                deliver(error, callback);
            }
        });
    }

    /** Fetches the template and its timeline image ahead of the first share. */
    void preload() {
        // Uses share type 1, so the timeline image lands in shareImagePath. A later session share
        // downloads its own image over it.
        requestShareInfo(1, new ServerCallback() {
            public void onSuccess(Object result) {
                try {
                    downloadImage(1, imageUrlOf(1, (String) result), null);
                } catch (JSONException e) {
                    LogUtil.warn(TAG, "bad share info: " + e);
                }
            }

            public void onError(ServerError error) {
                LogUtil.warn(TAG, "no share info: " + error);
            }
        });
    }

    /**
     * Sends the same app parameters plus pay_name and rwd_num. The callback is passed straight to
     * TaskExecutor, without going through deliver.
     */
    void requestRedPackage(int payName, int rwdNum, ServerCallback callback) {
        HashMap<String, Object> params = appParams();
        params.put("pay_name", payName);
        params.put("rwd_num", rwdNum);
        TaskExecutor.execute("POST", "sns/wechat_redbag", params, 0, null, callback);
    }

    /**
     * Builds a new map on each call, so callers such as requestRedPackage can add keys without
     * touching other requests.
     */
    private static HashMap<String, Object> appParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("consumer_key", SdkEnvironment.getInstance().getAppKey());
        params.put("channel_id", SdkEnvironment.getInstance().getChannelId());
        return params;
    }

    /**
     * Tells errors from successes by type: a ServerError result goes to onError and anything else
     * to onSuccess.
     */
    private void deliver(final Object result, final ServerCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (result instanceof ServerError) {
                        callback.onError((ServerError) result);
                    } else {
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }
}
