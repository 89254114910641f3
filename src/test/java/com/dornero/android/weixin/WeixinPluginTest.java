/*
 * Drives the plugin the registry builds for "weixin" against a local SDK server and a proxied
 * WeChat API. It checks sharing, the share template and its cache, red-package counting and the
 * login token. setUp resets the singletons and the plugin's registered flag so every test gets a
 * freshly built plugin. It then swaps the static wxApi for a dynamic proxy that answers
 * installation and API-support queries from this test's fields, records outgoing
 * SendMessageToWX.Req objects in sent, and forwards the rest to the original API. Tests call the
 * plugin, idle the main looper and read sent and results; answerFromWeChat completes a round trip
 * by running the callback activity.
 */
package com.dornero.android.weixin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.dornero.android.Skynet;
import com.dornero.android.user.frame.LoginConfig;
import com.dornero.android.user.frame.UserPlugin;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.stub.server.SdkServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "weixin" plugin as the registry makes it, with the WeChat stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest {
    /** Lets the test arm the facade without the init plugin. */
    static class Facade extends Skynet {
        /**
         * Gives the facade's static handler a main-looper Handler, so static Skynet calls can be
         * dispatched as though initialisation had run. Passing false clears it, which tearDown
         * does so that no armed facade carries over into the next test.
         */
        static void arm(boolean on) {
            sApiHandler = on ? new Handler(Looper.getMainLooper()) : null;
        }
    }

    /**
     * Every PluginResult2 the handler receives, in arrival order; tests read entries by position,
     * so the order of calls within a test matters.
     */
    private final List<PluginResult2> results = new ArrayList<PluginResult2>();
    private final PluginResultHandler2 handler = new PluginResultHandler2() {
        public void onHandlePluginResult(PluginResult2 result) {
            results.add(result);
        }
    };
    /**
     * Requests captured by the proxy in send order; a refused or failed share adds nothing, which
     * is how tests prove that no message left.
     */
    private final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
    /**
     * The proxy reads these two fields on every call, so a test can change them midway; lowering
     * supportApi to 0x21020000 turns timeline support off, as the first test shows.
     */
    private boolean installed = true;
    private int supportApi = 0x21020001;
    private Activity activity;
    private String url;
    private WeixinPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // The environment has to exist before the server address is set and before the registry
        // builds the plugin below.
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // start(0) binds a free port and returns it; the trailing slash matters because paths such
        // as "game" and "down/" are appended to url.
        url = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        LogConfig.serverUrl = url;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().setCurrentActivity(activity);
        // Nulling these instance fields makes the registry, user plugin, login config and share
        // manager rebuild against this test's environment instead of keeping a previous test's
        // objects.
        for (Class<?> cls : new Class<?>[] {PluginManager.class, UserPlugin.class, LoginConfig.class, ShareManager.class}) {
            field(cls, "instance").set(null, null);
        }
        // Reset together with the singletons so that the plugin fetched from the new registry
        // starts out unregistered.
        field(WeixinPlugin.class, "registered").set(null, false);
        plugin = (WeixinPlugin) PluginManager.getInstance(null).getPlugin("weixin");
        // WeChat as the stand-in answers, watched, with the installed app and its version as the test sets them.
        final IWXAPI wechat = (IWXAPI) field(WeixinPlugin.class, "wxApi").get(null);
        field(WeixinPlugin.class, "wxApi").set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    // Matching is by method name only, so any overloads of these two methods get
                    // the same answer.
                    if (method.getName().equals("isWXAppInstalled")) {
                        return installed;
                    } else if (method.getName().equals("getWXAppSupportAPI")) {
                        return supportApi;
                    } else if (args[0] instanceof SendMessageToWX.Req) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    // Recorded requests are forwarded as well, so the original API still handles
                    // every call exactly as it would without the proxy.
                    return method.invoke(wechat, args);
                }));
    }

    @After
    public void tearDown() {
        Facade.arm(false);
        SdkServer.stop();
    }

    /**
     * getDeclaredField sees only fields declared on cls itself, not inherited ones, so each caller
     * names the class that declares the field.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Polls up to 1000 rounds, sleeping 10 ms and idling the main looper in each round, so results
     * posted to the looper get delivered; the final check fails with "timed out" if the condition
     * never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** WeChat's answer: the callback activity the stand-in started, run as Android runs it. */
    private static void answerFromWeChat() throws Exception {
        // A one-slot array lets the lambda store the intent; the short-circuit stops it from
        // taking further started activities once one is found.
        final Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.taltatia.FishOutOfWater.wxapi.WXEntryActivity", started[0].getComponent().getClassName());
        // Building the callback activity with the started intent runs its lifecycle, which is how
        // the plugin hears WeChat's answer.
        Robolectric.buildActivity(WXEntryActivity.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * desc is always "desc", which the app-extend case expects back as extInfo.
     */
    private static HashMap<String, Object> message(int msgType, int shareType, String title, String text) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("msg_type", msgType);
        m.put("share_type", shareType);
        m.put("title", title);
        m.put("desc", "desc");
        m.put("text", text);
        return m;
    }

    /**
     * The path is relative, so tests must run from the project root; the plugin's downloaded share
     * image is compared byte for byte against this file.
     */
    private byte[] image() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/data/weixin_share.png"));
    }

    /** A 300x300 photo-like PNG of some 100 KB or more. */
    private static byte[] photo() {
        // Seeding Random with 1 makes the pixel noise repeatable, and noise defeats PNG
        // compression, so the result is sure to exceed the 32 KB thumbnail size that the web-page
        // case needs to go past.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        assertTrue(out.size() > 32 * 1024);
        return out.toByteArray();
    }

    /**
     * Idles first so that posted results land; with no results yet, get(-1) throws.
     */
    private PluginResult2 last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void initialisesWithWeChatAndPreloadsTheShareTemplate() throws Exception {
        assertTrue(plugin.isEnabled());
        assertTrue(plugin.isWeixinTimelineSupported());
        assertEquals("Sharing failed", plugin.getString("weixin_share_status_failure"));
        assertNotNull(WeixinPlugin.getResourceManager().getDrawable("dgc_weixin_share_icon.png"));
        plugin.onAppInit(activity);
        // Both conditions are needed because the template and its image arrive asynchronously, and
        // a partly written file would compare unequal.
        waitFor(() -> ShareManager.getInstance().getShareInfo() != null
                && new File(ShareManager.shareImagePath).length() == image().length);
        assertArrayEquals(image(), Files.readAllBytes(Paths.get(ShareManager.shareImagePath)));
        // Lowering the value by one makes isWeixinTimelineSupported false, which shows the value
        // is queried on each call rather than cached.
        supportApi = 0x21020000;
        assertFalse(plugin.isWeixinTimelineSupported());
    }

    @Test
    public void facadeSharesAndHearsWeChatsAnswer() throws Exception {
        // Arming the facade lets the static Skynet.sendWeixinMessage reach the plugin; the
        // lambda-free CallBack records "ok" or the error text.
        Facade.arm(true);
        final List<String> heard = new ArrayList<String>();
        Skynet.WeixinMessage message = new Skynet.WeixinMessage();
        // Type 1 with share type 2 is built as a text object and sent to the session scene, as the
        // asserts below check.
        message.msgType = 1;
        message.msgShareType = 2;
        message.fieldText = "hello";
        Skynet.sendWeixinMessage(message, new Skynet.CallBack() {
            public void onSucceeded() {
                heard.add("ok");
            }

            public void onFailed(String error) {
                heard.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals("hello", ((WXTextObject) sent.get(0).message.mediaObject).text);
        answerFromWeChat();
        assertEquals(Arrays.asList("ok"), heard);
    }

    @Test
    public void eachMessageTypeIsBuiltWithinItsLimits() throws Exception {
        // The same image map is sent twice: share_type 1 goes out with no thumbnail, and
        // share_type 2 with a non-empty thumbnail of at most 32 KB. Type 3 becomes a web page with
        // the image as its thumbnail, and type 4 with share_type 1 becomes an app-extend object
        // sent to the timeline.
        HashMap<String, Object> m = message(2, 1, "t", "");
        m.put("imageBYTE", image());
        plugin.sendWeixinMessage(m, handler);
        m.put("share_type", 2);
        plugin.sendWeixinMessage(m, handler);
        m = message(3, 2, "t", "");
        m.put("web_url", url + "game");
        m.put("imageBYTE", image());
        plugin.sendWeixinMessage(m, handler);
        m = message(4, 1, "t", "");
        plugin.sendWeixinMessage(m, handler);
        assertArrayEquals(image(), ((WXImageObject) sent.get(0).message.mediaObject).imageData);
        assertNull(sent.get(0).message.thumbData);
        assertTrue(sent.get(1).message.thumbData.length <= 32 * 1024 && sent.get(1).message.thumbData.length > 0);
        assertEquals(url + "game", ((WXWebpageObject) sent.get(2).message.mediaObject).webpageUrl);
        assertArrayEquals(image(), sent.get(2).message.thumbData);
        assertEquals("desc", ((WXAppExtendObject) sent.get(3).message.mediaObject).extInfo);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(3).scene);

        // Fields past their limits are refused; missing content is answered as a failure.
        for (String[] over : new String[][] {{"title", "513"}, {"desc", "1025"}, {"text", "10241"}}) {
            m = message(1, 2, "t", "text");
            m.put(over[0], new String(new char[Integer.parseInt(over[1])]));
            try {
                plugin.sendWeixinMessage(m, handler);
                fail(over[0]);
            } catch (RuntimeException refused) {
            }
        }
        // Text with empty text, an image with no imageBYTE and a web page with no web_url each
        // yield one "Sharing failed" result and no request, so results reaches 3 while sent stays
        // at 4.
        plugin.sendWeixinMessage(message(1, 2, "t", ""), handler);
        plugin.sendWeixinMessage(message(2, 2, "t", "x"), handler);
        plugin.sendWeixinMessage(message(3, 2, "t", "x"), handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        for (PluginResult2 r : results) {
            assertEquals("Sharing failed", r.getMessage());
        }
        assertEquals(4, sent.size());

        // A web page's image over 32 KB goes as a smaller thumbnail.
        m = message(3, 2, "t", "");
        m.put("web_url", url + "game");
        m.put("imageBYTE", photo());
        // The photo is over 32 KB, so the plugin has to shrink it before it can become the
        // thumbnail.
        plugin.sendWeixinMessage(m, handler);
        assertTrue(sent.get(4).message.thumbData.length <= 32 * 1024);
    }

    @Test
    public void timelineSupportInstalledAppAndNetworkAreChecked() throws Exception {
        // Checks run in this order: with timeline unsupported, a timeline share fails, yet a
        // session share still sends (sent becomes 1). With the app uninstalled the install message
        // is returned, or shown as a toast when the handler is null. With no active network the
        // network error comes back and nothing more is sent.
        supportApi = 0x21020000;
        plugin.sendWeixinMessage(message(1, 1, "t", "x"), handler);
        assertEquals(plugin.getString("weixin_share_unspported"), last().getMessage());
        plugin.sendWeixinMessage(message(1, 2, "t", "x"), handler);
        assertEquals(1, sent.size());
        installed = false;
        plugin.sendWeixinMessage(message(1, 2, "t", "x"), handler);
        assertEquals(plugin.getString("weixin_share_install_weixin_client"), last().getMessage());
        plugin.sendWeixinMessage(message(1, 2, "t", "x"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(plugin.getString("weixin_share_install_weixin_client"), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        plugin.sendWeixinMessage(message(1, 2, "t", "x"), handler);
        assertEquals(plugin.getString("weixin_share_network_error"), last().getMessage());
        assertEquals(1, sent.size());
    }

    @Test
    public void shareTypeSharesTheServerTemplateWithItsImage() throws Exception {
        // Share type 1 uses the server's template, which is fetched asynchronously, hence the wait
        // before reading sent.
        plugin.sendWeixinMessage(1, handler);
        waitFor(() -> sent.size() == 1);
        WXWebpageObject page = (WXWebpageObject) sent.get(0).message.mediaObject;
        assertEquals(url + "game", page.webpageUrl);
        assertEquals("I am playing Fish Out Of Water. Come and join!", sent.get(0).message.description);
        assertArrayEquals(image(), sent.get(0).message.thumbData);
        answerFromWeChat();
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
    }

    @Test
    public void redPackagesAreSharedAndCounted() throws Exception {
        // The count is read first, so the final check is relative to whatever the server already
        // holds.
        plugin.getWeixinShareCount(handler);
        waitFor(() -> results.size() == 1);
        int before = (Integer) results.get(0).getData();
        // With 2 the message goes to the session scene and 50 appears as "50 coins" in the
        // description; after WeChat answers, the count grows by one.
        plugin.sendWXRedPackageMessage(2, 50, handler);
        waitFor(() -> sent.size() == 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertTrue(sent.get(0).message.description.contains("50 coins"));
        answerFromWeChat();
        assertEquals(PluginResult2.Status.OK, results.get(1).getStatus());
        plugin.getWeixinShareCount(handler);
        // Three results by now: the first count, the share's OK and the second count.
        waitFor(() -> results.size() == 3);
        assertEquals(before + 1, results.get(2).getData());
    }

    @Test
    public void loginAccessTokenComesFromTheCodeWeChatAnswers() throws Exception {
        // The plugin's request starts the callback activity; the access token is obtained from the
        // code WeChat answers with, and the result is delivered later, hence the wait.
        plugin.getWeixinLoginAccessToken(handler);
        answerFromWeChat();
        waitFor(() -> results.size() == 1);
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
        assertTrue(((String) ((Map<?, ?>) results.get(0).getData()).get("access_token")).startsWith("wx"));
    }

    @Test
    public void deprecatedShareDialogSendsTheCachedTemplate() throws Exception {
        plugin.sendWeixinMessage(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's view tagged "weixin_share_timeline" shares the cached template to the
        // timeline scene.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("weixin_share_timeline").performClick();
        waitFor(() -> sent.size() == 1 && results.size() == 1);
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals("I am playing Fish Out Of Water. Come and join!", sent.get(0).message.description);
        assertNotNull(sent.get(0).message.thumbData);

        // The server's template is kept 48 hours, then the built-in one stands in while the server is down.
        LogConfig.serverUrl = url + "down/";
        assertEquals("I am playing Fish Out Of Water. Come and join!",
                new JSONObject(plugin.getServerWeixinMsgTemplate(6)).getString("weixin_msg"));
        SharedPreferences prefs = activity.getSharedPreferences("dgc_sms_template", Context.MODE_PRIVATE);
        // 49 hours is 176,400,000 ms, one hour past the window, so the cached template counts as
        // expired and the built-in timeline text is returned instead.
        prefs.edit().putLong("time", System.currentTimeMillis() - 49 * 3600 * 1000L).commit();
        assertEquals(plugin.getString("weixin_template_msg_timeline"),
                new JSONObject(plugin.getServerWeixinMsgTemplate(6)).getString("weixin_msg"));
    }
}
