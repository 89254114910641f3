/*
 * Bridges the host SDK's plugin interface to the Weixin Android SDK for sharing, login tokens and
 * reward requests. onInitialize loads resources and registers the app once per process, filling
 * the static wxApi and resourceManager that the other methods rely on, so it must run before any
 * send. Share requests are checked for an available SDK, network and installed client. They are
 * then turned into a ShareMessage and routed by msg_type to a text, image, webpage or app-data
 * sender, each of which builds a SendMessageToWX.Req. Outcomes come back on the caller's handler,
 * usually posted through ResultRunnable, or as a toast when no handler is given.
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.track.CalbeDexAPI;
import com.s1.data.json.JsonParams;
import com.s1.data.json.JsonParamsParser;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.FileUtils;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinAbstract;
import com.dornero.android.weixin.model.ShareMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPlugin extends WeixinAbstract implements OnAppInitListener {
  private static final String TAG = "WeixinPlugin";
  /**
   * Title, description and text limits are enforced by throwing RuntimeException in
   * sendWeixinMessage(HashMap, ...) and sendTextToWeixin, not by reporting to the handler.
   */
  private static final int MAX_TITLE_LENGTH = 512;// byte
  private static final int MAX_DESCRIPTION_LENGTH = 1024;// byte
  private static final int MAX_TEXT_LENGTH = 10240; // byte
  /**
   * Minimum value of wxApi.getWXAppSupportAPI() at which timeline (moments) sharing is allowed;
   * checked in isWeixinTimelineSupported and before every timeline send.
   */
  private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
  /**
   * Static, so the handle created by the first registerToWeixin is shared by every plugin
   * instance; registered stops later initializations from creating another.
   */
  private static IWXAPI wxApi;
  private static boolean registered = false;
  private Context context;
  private UserInterface userInterface;

  private String buildTransaction(final String type) {
    // Gives each request a transaction id made of the type prefix followed by the current
    // millisecond count, for example "img" plus the clock value; a null type yields the bare
    // millisecond count.
    return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  protected static ResourceManager resourceManager = null;

  /**
   * Holds the most recent non-null callback passed to sendWeixinMessage(HashMap, ...); a call with
   * a null callback leaves the previous one in place.
   */
  protected static PluginResultHandler2 pendingResultHandler;

  public static ResourceManager getResourceManager() {
    return resourceManager;
  }

  /************************* Share Start *************************/
  // 发送分享到微信
  private void sendAppDataToWeixin(ShareMessage data) {

    WXAppExtendObject appdata = new WXAppExtendObject();
    appdata.extInfo = data.desc;

    WXMediaMessage msg = new WXMediaMessage();
    // The thumbnail is read from the file path in data.thumb through BitmapLoader at 150 by 150;
    // unlike the other senders this one has no handler and does no input check.
    msg.setThumbImage(BitmapLoader.loadScaledBitmap(data.thumb, 150, 150, true));

    msg.title = data.title;
    msg.description = data.desc;
    msg.mediaObject = appdata;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("appdata");
    req.message = msg;
    // Only shareType 2 targets a chat session; any other value, including 0, goes to the timeline.
    req.scene = data.shareType == 2 ? SendMessageToWX.Req.WXSceneSession
        : SendMessageToWX.Req.WXSceneTimeline;
    wxApi.sendReq(req);
    LogUtil.debug(TAG, "sendAppDataToWeixin success: " + data.toString());
  }

  // 发送分享到微信
  private void sendImageToWeixin(ShareMessage data, final PluginResultHandler2 resHandler) {
    LogUtil.debug(TAG, "sendImageToWeixin begin");
    // A missing or empty image is answered on the handler with the failure string, and nothing is
    // sent.
    if (data.imageData == null || data.imageData.length == 0) {
      Log.e(TAG, "invalid fieldImage");
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      if (resHandler != null)
        post(new ResultRunnable(this, resHandler, result));
      return;
    }
    byte[] image = data.imageData;

    Log.i(TAG, "image.length:" + image.length);
    WXImageObject imgObj = new WXImageObject(image);
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;
    // A thumbnail is built only for session shares or when the client cannot do timeline; a
    // timeline share on a capable client is sent with no thumbData.
    if (data.shareType != 1 || !isWeixinTimelineSupported()) {
      Bitmap bmp = null;
      if (null != image) {
        ByteArrayInputStream bas = new ByteArrayInputStream(image);
        bmp = BitmapFactory.decodeStream(bas, null, null);
      }
      byte[] thumb = null;
      long begin = System.currentTimeMillis();
      LogUtil.debug(TAG, "compressImage thumb begin " + begin);
      if (bmp == null) {
        thumb = null;
      } else {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Re-encodes the decoded image as full-quality JPEG so the bounds pass and the downsampled
        // decode below read one known format.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);

        byte[] jpeg = output.toByteArray();// 将bitmap转为字节数组
        if (jpeg == null) {
          thumb = null;
        } else {
          BitmapFactory.Options options = new BitmapFactory.Options();
          // The first decode reads only the width and height; outWidth and outHeight stay -1 when
          // the bytes cannot be decoded, which is caught just below.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
          options.inJustDecodeBounds = false;

          final float sizeLimit = 480F;
          int nSampleSize = 1;
          int w = options.outWidth;
          int h = options.outHeight;
          if (w == -1 || h == -1) {
            thumb = null;
          } else {
            // Divides the longer side by 480 to pick the sample size, e.g. 1920x1080 gives
            // 1920/480 = 4; an image whose sides are equal, or whose longer side is at most 480,
            // keeps size 1.
            if (w > h && w > sizeLimit)
              nSampleSize = (int) (options.outWidth / sizeLimit);
            else if (w < h && h > sizeLimit)
              nSampleSize = (int) (options.outHeight / sizeLimit);

            // Guards the truncating division so inSampleSize is never below 1.
            options.inSampleSize = nSampleSize <= 0 ? 1 : nSampleSize;

            Bitmap newBitMap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

            output = new ByteArrayOutputStream();
            newBitMap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            byte[] ret = output.toByteArray();
            // The downsampled JPEG is squeezed by ImageCompressor toward 32 KB (32768 bytes).
            ret = ImageCompressor.compressToSize(ret, 32 * 1024);
            thumb = ret;
          }
        }
      }
      long end = System.currentTimeMillis();
      LogUtil.debug(TAG, "compressImage thumb end " + end + ", consume " + (end - begin) + "ms");
      // A thumbnail still over 32768 bytes after compression is dropped rather than sent.
      if (thumb == null || thumb.length <= 32 * 1024)
        msg.thumbData = thumb;
      else
        msg.thumbData = null;
    } else {
      msg.thumbData = null;
    }
    msg.description = data.desc;
    msg.title = data.title;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("img");
    req.message = msg;
    req.scene = data.shareType == 2 ? SendMessageToWX.Req.WXSceneSession
        : SendMessageToWX.Req.WXSceneTimeline;
    wxApi.sendReq(req);
    LogUtil.debug(TAG, "sendImageToWeixin success");
  }

  // 发送分享到微信
  private void sendTextToWeixin(ShareMessage data, PluginResultHandler2 resHandler) {
    LogUtil.debug(TAG, "sendTextToWeixin begin");
    if (data.text == null || data.text.length() == 0) {
      Log.e(TAG, "invalid fieldText");
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      if (resHandler != null)
        post(new ResultRunnable(this, resHandler, result));
      return;
    }

    // Over-long text throws instead of going to the handler, so callers must cut text to 10240
    // characters of String.length() first.
    if (data.text.length() > MAX_TEXT_LENGTH) {
      throw new RuntimeException("fieldText length can not bigger than 10240bytes");
    }

    WXTextObject text = new WXTextObject();
    text.text = data.text;

    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = text;
    msg.description = data.desc;
    msg.title = data.title;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("text");
    req.message = msg;
    req.scene = data.shareType == 2 ? SendMessageToWX.Req.WXSceneSession
        : SendMessageToWX.Req.WXSceneTimeline;
    wxApi.sendReq(req);
    LogUtil.debug(TAG, "sendTextToWeixin success");
  }

  // 发送分享到微信
  private void sendWebpageUrlToWeixin(ShareMessage data, PluginResultHandler2 resHandler) {
    LogUtil.debug(TAG, "sendWebpageUrlToWeixin begin");
    // Only a null URL is rejected; an empty string still goes into the request.
    if (data.webUrl == null) {
      Log.e(TAG, "invalid fieldWebUrl");
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      if (resHandler != null)
        post(new ResultRunnable(this, resHandler, result));
      return;
    }
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = data.webUrl;

    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = data.title;
    msg.description = data.desc;

    // The image is attached as the thumbnail. One over 32 KB is squeezed toward 32 KB, as for image
    // shares, and dropped if it is still over.
    msg.thumbData = data.imageData;
    if (data.imageData != null) {
      if (data.imageData.length > 32 * 1024) {
        Log.e(TAG, "image size:" + data.imageData.length);
        byte[] thumb = ImageCompressor.compressToSize(data.imageData, 32 * 1024);
        msg.thumbData = thumb.length <= 32 * 1024 ? thumb : null;
      } else {
        LogUtil.debug(TAG, "image size:" + data.imageData.length);
      }
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = msg;
    req.scene = data.shareType == 2 ? SendMessageToWX.Req.WXSceneSession
        : SendMessageToWX.Req.WXSceneTimeline;
    wxApi.sendReq(req);
    LogUtil.debug(TAG, "sendWebpageUrlToWeixin success");
  }

  /**
   * Posts the result through ResultRunnable, and does nothing when handler is null.
   */
  private void onCallBack(PluginResultHandler2 handler, PluginResult2 result) {
    if (handler != null) {
      post(new ResultRunnable(this, handler, result));
    }
  }

  @Deprecated
  private void inviteRewardGot() {
    // Fires an asynchronous "get_server_time" GET whose reply is handled by InviteRewardListener.
    TaskExecutor.execute("GET", "get_server_time", null, 0, null, new InviteRewardListener(this));
  }

  /**
   * Delivers a share result on the activity's UI thread via ShareResultRunnable; a null activity
   * drops the result.
   */
  protected static void onShareResult(Activity activity, PluginResult2 pluginResult) {
    if (activity != null) {
      activity.runOnUiThread(new ShareResultRunnable(pluginResult));
    }
  }

  /************************* Share End *************************/

  private void registerToWeixin(Context context) {
    // The app id comes from the SDK configuration key "weixin_app_id"; the same id is passed to
    // both the factory and registerApp.
    String appId = SdkEnvironment.getInstance().getConfigValue("weixin_app_id");
    LogUtil.debug(TAG, "registerToWeixin weixin_app_id: " + appId);
    wxApi = WXAPIFactory.createWXAPI(context, appId);
    if (wxApi != null) {
      wxApi.registerApp(appId);
    }
  }

  /**
   * TYPE_* values are the msg_type codes dispatched in sendWeixinMessage(HashMap, ...), and
   * SHARE_TYPE_SESSION (2) is the value the senders test to choose the session scene.
   */
  public static final class ShareConstants {
    public static final int TYPE_TEXT = 0x01;
    public static final int TYPE_IMAGE = 0x02;
    public static final int TYPE_WEBPAGE = 0x03;
    public static final int TYPE_APPDATA = 0x04;

    public static final int SHARE_TYPE_TIMELINE = 0x01;
    public static final int SHARE_TYPE_SESSION = 0x02;

    public int defaultType = -1;
    public int defaultScene = -1;
    public Bitmap logo;
    public String localPath;
    public String mediaUrl;
    public String accessToken;

    public ShareConstants() {

    }
  }

  /**
   * 判断微信客户端版本是否支持发送分享到朋友圈
   */
  @Override
  public boolean isWeixinTimelineSupported() {
    // Returns false whenever the Weixin SDK classes are missing, and otherwise compares the
    // client's reported API level against TIMELINE_SUPPORTED_VERSION.
    if (isEnabled()) {
      int currentVersion = wxApi.getWXAppSupportAPI();
      if (currentVersion >= TIMELINE_SUPPORTED_VERSION) {
        return true;
      }
    } else {
      LogUtil.warn(TAG, "libammsdk.jar not found");
    }
    return false;
  }

  @Deprecated
  public void sendSnsWeixinMessage(PluginResultHandler2 resHandler, int shareType) {
    String title = "";
    String desc = "";
    String webUrl = "";
    try {
      // Timeline (shareType 1) asks for template 6 and every other share type for template 5; in
      // getServerWeixinMsgTemplate, 5 maps to the "weixin" cache key and 6 to "friends".
      String msg = shareType == 1 ? getServerWeixinMsgTemplate(6) : getServerWeixinMsgTemplate(5);
      LogUtil.debug(TAG, "最终获取微信模板：" + msg);
      JsonParams serverMsg = (JsonParams) new JsonParamsParser().parse(new StringReader(msg));

      title = serverMsg.get("weixin_title").getAsString();
      desc = serverMsg.get("weixin_msg").getAsString();
      webUrl = serverMsg.get("weixin_msg_url").getAsString();
      // The handler hears OK as soon as the template parses, or ERROR on any failure, and the send
      // below still runs with whatever fields were filled, empty strings after a failure.
      resHandler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK));
    } catch (Exception e) {
      resHandler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
      e.printStackTrace();
    }

    HashMap<String, Object> m = new HashMap<String, Object>();
    m.put("title", title);
    m.put("desc", desc);
    m.put("msg_type", ShareConstants.TYPE_WEBPAGE);
    m.put("share_type", shareType == 1 ? ShareConstants.SHARE_TYPE_TIMELINE
        : ShareConstants.SHARE_TYPE_SESSION);
    m.put("web_url", webUrl);

    // The bundled share icon becomes the page image; when it is absent the message goes out with
    // no image.
    Drawable drawable = resourceManager.getDrawable("dgc_weixin_share_icon.png");
    if (drawable != null) {
      int iconWidth = 96;

      int intrinsicWidth = drawable.getIntrinsicWidth();
      int iconHeight = drawable.getIntrinsicHeight();
      // 宽度超过 96 时画成 96x96，否则保持原始尺寸
      if (intrinsicWidth > 96) {
        iconHeight = 96;
      } else {
        iconWidth = intrinsicWidth;
      }

      // Translucent drawables need ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565.
      Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
          : Bitmap.Config.RGB_565;
      Bitmap bmp = Bitmap.createBitmap(iconWidth, iconHeight, config);
      Canvas canvas = new Canvas(bmp);
      drawable.setBounds(0, 0, iconWidth, iconHeight);
      drawable.draw(canvas);
      byte[] picByte = BitmapUtils.toByteArray(bmp, true);
      m.put("imageBYTE", picByte);
    } else {
      LogUtil.warn(TAG, "weixin plugin dgc_weixin_share_icon.png is empty!");
    }

    // A null callback makes sendWeixinMessage report its outcomes as toasts instead.
    sendWeixinMessage(m, null);
    inviteRewardGot();

  }

  public String getString(String name) {
    return resourceManager.getString(name);
  }

  @Override
  protected void onInitialize(Context context) {
    // resourceManager is static and replaced on each initialize; getString() reads whichever
    // instance was set last. It comes first, since the !isEnabled() branches answer with its strings.
    resourceManager = new ResourceManager(context);
    // Registers the drawable folder and the string file values.xml under "skynet/weixin"; load()
    // must follow before getDrawable or getString can find them.
    resourceManager.addResources("skynet/weixin", new String[] { "drawable" });
    resourceManager.addResources("skynet/weixin", "string", new String[] { "values.xml" });
    resourceManager.load();

    if (!isEnabled()) {
      LogUtil.warn(TAG, "libammsdk.jar not found");
      return;
    } else {
      LogUtil.debug(TAG, "onInitialize");
    }

    // Stored for getServerWeixinMsgTemplate, which passes it to TemplateProvider; it stays null if
    // the SDK check above returned early.
    this.context = context;

    if (!registered) {
      registerToWeixin(context);

      // Login shares the same wxApi handle and is set up with the configured app id and app secret
      // in the same one-time block as registration.
      WeixinLoginManager.getInstance().init(wxApi, SdkEnvironment.getInstance().getConfigValue("weixin_app_id"),
          SdkEnvironment.getInstance().getConfigValue("weixin_app_secret"));

      registered = true;
    }

    // The user plugin supplies the "GID" value that getServerWeixinMsgTemplate sends to the
    // server.
    userInterface = (UserInterface) PluginManager.getInstance(context).getPlugin("user");

  }

  @Override
  public void onAppInit(Activity activity) {
    if (!isEnabled()) {
      LogUtil.warn(TAG, "libammsdk.jar not found");
      return;
    }

    // Runs ShareManager.preload() at app start so later shares can use its cached share info.
    ShareManager.getInstance().preload();
  }

  @Override
  public void sendWXRedPackageMessage(int payName, int rwdNum, final PluginResultHandler2 resHandler) {
    if (!isEnabled()) {
      LogUtil.warn(TAG, "libammsdk.jar not found");
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      if (resHandler != null)
        post(new ResultRunnable(this, resHandler, result));
      return;
    }

    Context context = SdkEnvironment.getInstance().getContext();

    // The network check is skipped when the SDK has no context yet, so the request still goes out.
    if (context != null) {
      boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
      if (!isNetConnected) {
        PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
            getString("weixin_share_network_error"));
        if (resHandler != null)
          post(new ResultRunnable(this, resHandler, result));
        return;
      }
    }

    // The red-package result reaches resHandler through RedPackageCallback, which also gets
    // payName.
    ShareManager.getInstance().requestRedPackage(payName, rwdNum, new RedPackageCallback(this, payName, resHandler));

  }

  @Deprecated
  final void sendRewardsGotBroadcast(int count) {
    LogUtil.debug("weixin", "发送微信份数：" + count);
    // The broadcast action is the host package name plus ".REWARDS.ACTION", so only receivers
    // registered for that exact name get it.
    Intent intent = new Intent(SdkEnvironment.getInstance().getContext().getPackageName() + ".REWARDS.ACTION");
    Bundle bundle = new Bundle();
    bundle.putInt("data", count);
    bundle.putInt("type", 1);
    bundle.putLong("time", System.currentTimeMillis());

    bundle.putString("key", SdkEnvironment.getInstance().getAppKey()); // 应用的appkey
    // The signature covers data, type, time and the app key; the key is then removed so the
    // broadcast carries only the signature, and a receiver must add its own key to verify it.
    String sign = SignUtils.signBundle(bundle);

    bundle.remove("key");
    bundle.putString("sign", sign);

    intent.putExtras(bundle);
    SdkEnvironment.getInstance().getContext().sendBroadcast(intent);
  }

  public boolean isEnabled() {
    try {
      // Looks up the SDK interface without initializing it; any Throwable, including a missing
      // class, counts as disabled. Every public share entry point starts with this check.
      Class.forName("com.tencent.mm.sdk.openapi.IWXAPI", false, getClass().getClassLoader());
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void sendWeixinMessage(int shareType, final PluginResultHandler2 resHandler) {
    if (!isEnabled()) {
      LogUtil.warn(TAG, "libammsdk.jar not found");
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      if (resHandler != null)
        post(new ResultRunnable(this, resHandler, result));
      return;
    }

    try {
      // With cached share info the image for this share type is downloaded and ShareCallback
      // completes the share; otherwise the info is requested first and ShareInfoCallback takes
      // over.
      String shareInfo = ShareManager.getInstance().getShareInfo();
      if (!TextUtils.isEmpty(shareInfo)) {
        try {

          ShareManager.getInstance().downloadImage(shareType, ShareManager.imageUrlOf(shareType, shareInfo),
              new ShareCallback(this, shareType, shareInfo, resHandler));

        } catch (Exception e) {
          // Failures while starting the download are reported like the outer failures, as the
          // generic share-failure string.
          e.printStackTrace();
          PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
              getString("weixin_share_status_failure"));
          if (resHandler != null)
            post(new ResultRunnable(this, resHandler, result));
        }
      } else {
        ShareManager.getInstance().requestShareInfo(shareType, new ShareInfoCallback(this, shareType, resHandler));
      }
    } catch (Exception e) {
      e.printStackTrace();
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      if (resHandler != null)
        post(new ResultRunnable(this, resHandler, result));
    }

  }

  @Override
  public void getWeixinLoginAccessToken(PluginResultHandler2 callback) {
    if (callback == null) {
      LogUtil.warn(TAG, "getWeixinLoginAccessToken()-> PluginResultHandler is null !");
    } else {
      // A null callback is only logged; otherwise the token result is wrapped in
      // AccessTokenCallback.
      WeixinLoginManager.getInstance().requestAccessToken(new AccessTokenCallback(this, callback));
    }
  }

  /**
   * Picks "wt_friends" for timeline (1) or "wt_session" from the reply's "result" object. It then
   * fills the map keys that sendWeixinMessage(HashMap, ...) reads, with the same string as both
   * desc and text. A missing "result" or template object throws NullPointerException, and an
   * unreadable image file throws IOException.
   */
  final void shareWeiXin(final int shareType, String data, final boolean hasImage, final PluginResultHandler2 callBack)
      throws IOException, JSONException {
    LogUtil.debug(TAG, "最终获取微信模板：" + data);
    JSONObject json = new JSONObject(data);
    JSONObject result = json.optJSONObject("result");

    JSONObject template;
    String title;
    String text;
    String link;
    String imageUrl;
    int infoType;
    if (shareType == 1) {
      template = result.optJSONObject("wt_friends");
    } else {
      template = result.optJSONObject("wt_session");
    }

    title = template.optString("title");
    text = template.optString("text");
    link = template.optString("link");
    imageUrl = template.optString("img_url");
    infoType = template.optInt("share_type");

    HashMap<String, Object> m = new HashMap<String, Object>();
    m.put("title", title);
    m.put("desc", text);
    m.put("text", text);
    m.put("msg_type", infoType);
    m.put("share_type", shareType == 1 ? ShareConstants.SHARE_TYPE_TIMELINE
        : ShareConstants.SHARE_TYPE_SESSION);
    m.put("web_url", link);
    // hasImage chooses between the downloaded share image and the default image; the chosen path
    // feeds both imageBYTE and thumb.
    FileInputStream is = new FileInputStream(hasImage ? ShareManager.shareImagePath : ShareManager.defaultImagePath);
    m.put("imageBYTE", FileUtils.readBytes(is));
    m.put("thumb", hasImage ? ShareManager.shareImagePath : ShareManager.defaultImagePath);

    sendWeixinMessage(m, callBack);
    LogUtil.debug(TAG, "分享成功：" + m);
  }

  @Override
  @Deprecated
  public void sendWeixinMessage(PluginResultHandler2 callback) {
    // Unlike the other entry points this one calls the callback directly, so it must not be null.
    if (!isEnabled()) {
      callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, "libammsdk.jar not found"));
      return;
    }

    if (!NetworkUtils.isNetworkAvailable(SdkEnvironment.getInstance().getContext())) {
      super.makeToast(getString("weixin_share_network_error"));
      callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
      return;
    }

    // Reports a fixed event id before the installed-client check, so it is counted even when the
    // client is missing.
    CalbeDexAPI.onActionReportEvent(Integer.valueOf(120063));
    if (!wxApi.isWXAppInstalled()) {
      super.makeToast(getString("weixin_share_install_weixin_client"));
      callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR));
      return;
    }

    // The dialog is shown on the SDK's current activity and receives this plugin, the resources
    // and the callback.
    ShareDialog dialog = new ShareDialog(this, SdkEnvironment.getInstance().getCurrentActivity(), resourceManager,
        callback);
    dialog.show();

  }

  @Override
  public void getWeixinShareCount(PluginResultHandler2 handler) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    // The share-count request sends the app key, channel id and version "2"; ShareCountListener
    // passes the reply to handler.
    params.put("consumer_key", SdkEnvironment.getInstance().getAppKey());
    params.put("channel_id", SdkEnvironment.getInstance().getChannelId());
    params.put("v", "2");
    TaskExecutor.execute("GET", "sns/wechat_redbag_count", params, 0x1000000, null,
        new ShareCountListener(this, handler));
  }

  /**
   * 从服务端获取微信模板
   */
  @Deprecated
  public String getServerWeixinMsgTemplate(int type) {
    String serverMsg = "";
    SharedPreferences sharedPreferences = SdkEnvironment.getInstance().getContext().getSharedPreferences(
        "dgc_sms_template", Context.MODE_PRIVATE);
    String weixinTemplate = "";
    // Type 5 reads the "weixin" cache entry; every other type reads "friends".
    if (type == 5) {
      weixinTemplate = sharedPreferences.getString("weixin", null);
    } else {
      weixinTemplate = sharedPreferences.getString("friends", null);
    }

    long nowMillis = System.currentTimeMillis();
    // A missing timestamp defaults to now, so the age is 0. One "time" key serves both templates,
    // so saving either one resets the age for both.
    long oldMillis = sharedPreferences.getLong("time", nowMillis);
    LogUtil.debug(TAG, "本地缓存微信模板:" + weixinTemplate + ":" + oldMillis);
    // Fetches when nothing is cached or the cache is at least 48 hours old (48*60*60*1000 =
    // 172,800,000 ms).
    if (weixinTemplate == null || nowMillis - oldMillis >= 48 * 60 * 60 * 1000) {
      String gid = "";
      String channelId = "";
      // userInterface comes from onInitialize, so this method needs initialization to have
      // completed.
      gid = (String) userInterface.getExtendValue("GID");
      channelId = SdkEnvironment.getInstance().getChannelId();
      // 请求参数封装
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("gid", gid);
      params.put("cid", channelId);
      params.put("type", type);
      // The signature is computed over gid, cid and type, then added as "sign".
      String sign = SignUtils.signParams(params);
      params.put("sign", sign);
      // Synchronous request with a 5000 ms timeout; it blocks the calling thread, and a null reply
      // or ServerError falls back to the built-in template.
      Object data = TaskExecutor.request("GET", "get_weixin_template", params,
          285212929, null, 5000L);
      if (data != null && !(data instanceof ServerError)) {
        JsonParamsParser parser = new JsonParamsParser();
        String content = data.toString();
        JsonParams reply = (JsonParams) parser.parse(new StringReader(content));
        // The server template is accepted only when "data" holds a "weixin_msg" that is non-blank
        // after trimming; only then is it cached with a fresh timestamp.
        if (reply != null && reply.has("data")
            && ((JsonParams) reply.get("data")).get("weixin_msg") != null
            && !"".equals(((JsonParams) reply.get("data")).get("weixin_msg").getAsString().trim())) {// 如果服务端模板正常
          serverMsg = reply.get("data").toString();
          if (type == 5) {
            sharedPreferences.edit()
                .putString("weixin", serverMsg)
                .putLong("time", System.currentTimeMillis())
                .commit();
          } else {
            sharedPreferences.edit()
                .putString("friends", serverMsg)
                .putLong("time", System.currentTimeMillis())
                .commit();
          }
          LogUtil.debug(TAG, "从服务器获取微信模板:" + serverMsg);
        } else // 服务端上的模板为null时
        {
          // 微信内容提示语
          serverMsg = TemplateProvider.getInstance(context).getTemplate(type);
          LogUtil.info(TAG, "获取本地代码模板" + serverMsg);
        }
      } else { // 服务器连接失败或者获取为错误时
        LogUtil.info(TAG, "getServerWeixinMsgTemplate error: " + data);
        serverMsg = TemplateProvider.getInstance(context).getTemplate(type);
      }
    } else {
      // 从本地获取微信模板
      serverMsg = weixinTemplate;
    }

    return serverMsg;
  }

  @Override
  public void sendWeixinMessage(HashMap<String, Object> data, PluginResultHandler2 callback) {
    if (!isEnabled()) {
      LogUtil.warn(TAG, "libammsdk.jar not found");
      PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
          getString("weixin_share_status_failure"));
      // With a null callback this failure is silent; the later network, client and version checks
      // show a toast instead.
      if (callback != null)
        post(new ResultRunnable(this, callback, result));
      return;
    }

    Context context = SdkEnvironment.getInstance().getContext();
    if (context != null) {
      boolean isNetConnected = NetworkUtils.isNetworkAvailable(context);
      if (!isNetConnected) {
        // 没有网络调用tip
        if (callback == null)
          super.makeToast(getString("weixin_share_network_error"));
        else {
          PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
              getString("weixin_share_network_error"));
          if (callback != null)
            post(new ResultRunnable(this, callback, result));
        }
        return;
      }
    }

    if (!wxApi.isWXAppInstalled()) {
      if (callback == null)
        super.makeToast(getString("weixin_share_install_weixin_client"));
      else {
        PluginResult2 result = new PluginResult2(PluginResult2.Status.ERROR,
            getString("weixin_share_install_weixin_client"));
        if (callback != null)
          post(new ResultRunnable(this, callback, result));
      }
      return;
    }

    if (data != null) {
      ShareMessage m = new ShareMessage();
      // Each map value is cast to a fixed type, so callers must use these exact keys and put
      // Integer, String and byte[] values.
      m.msgType = (Integer) data.get("msg_type");
      m.shareType = (Integer) data.get("share_type");
      m.title = (String) data.get("title");
      m.desc = (String) data.get("desc");
      m.text = (String) data.get("text");
      m.imageData = (byte[]) data.get("imageBYTE");
      m.webUrl = (String) data.get("web_url");
      m.thumb = (String) data.get("thumb");
      LogUtil.debug(TAG, "WeixinMsg:" + m.toString());
      // Over-long titles or descriptions throw RuntimeException and never reach the callback.
      if (m.title != null && m.title.length() > MAX_TITLE_LENGTH) {
        throw new RuntimeException("msgTitle length can not bigger than 512bytes");
      }

      if (m.desc != null && m.desc.length() > MAX_DESCRIPTION_LENGTH) {
        throw new RuntimeException("msgDescription length can not bigger than 1024bytes");
      }

      // Reports one event id for session shares and another for every other share type.
      if (m.shareType == ShareConstants.SHARE_TYPE_SESSION) {
        CalbeDexAPI.onActionReportEvent(Integer.valueOf(160060));
      } else {
        CalbeDexAPI.onActionReportEvent(Integer.valueOf(160059));
      }

      int currentVersion = wxApi.getWXAppSupportAPI();

      LogUtil.debug(TAG, "sendWeixinMessage Weixin" + " currentVersion " + currentVersion
          + ",TIMELINE_SUPPORTED_VERSION " + TIMELINE_SUPPORTED_VERSION);
      // Only timeline shares are blocked on old clients; session shares go ahead at any client
      // version.
      if (m.shareType == ShareConstants.SHARE_TYPE_TIMELINE && currentVersion < TIMELINE_SUPPORTED_VERSION) {
        if (callback == null)
          super.makeToast(getString("weixin_share_unspported"));
        else {
          this.onCallBack(callback, new PluginResult2(PluginResult2.Status.ERROR,
              getString("weixin_share_unspported")));
        }
        return;
      }

      // msgType is checked only for -1; any other value the switch below does not know throws
      // "invalid msgType!".
      if (m.msgType == -1) {
        throw new RuntimeException("please set msgType!");
      }

      // Set before dispatch so the callback is already stored when a sender posts or sends.
      if (callback != null)
        WeixinPlugin.pendingResultHandler = callback;

      // Text, image and webpage senders take the callback for their own input errors; app data
      // gets none.
      if (m.msgType == ShareConstants.TYPE_TEXT) {
        sendTextToWeixin(m, callback);
      } else if (m.msgType == ShareConstants.TYPE_IMAGE) {
        sendImageToWeixin(m, callback);
      } else if (m.msgType == ShareConstants.TYPE_WEBPAGE) {
        sendWebpageUrlToWeixin(m, callback);
      } else if (m.msgType == ShareConstants.TYPE_APPDATA) {
        sendAppDataToWeixin(m);
      } else {
        throw new RuntimeException("invalid msgType!");
      }

    } else {
      LogUtil.warn(TAG, "data is null");
      // A null data map reports the generic failure, which onCallBack drops when callback is also
      // null.
      this.onCallBack(callback, new PluginResult2(PluginResult2.Status.ERROR, getString("weixin_share_status_failure")));
    }
  }
}
