/*
 * Tests the "activity_h5" plugin, SkynetActivityPlugin, under Robolectric against a local
 * SdkServer on a free port: activity lists and per-activity user data, the native and H5 activity
 * dialogs, and the JavaScript bridges inside their WebViews. setUp starts the server, clears its
 * STATE map and the static activityViewOpen flag, and loads the activity list once before any test
 * asks for an activity by id. Callbacks are gathered by an Events object and read in arrival order
 * with next(), which keeps running the main looper until one arrives. Dialogs and their WebViews
 * are found through Robolectric shadows, and page loads are read from the WebView's last loaded
 * URL.
 */
package com.dornero.android.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dornero.android.Skynet;
import com.dornero.android.activity.v3.bean.ActivityContent;
import com.dornero.android.activity.v3.dialog.FlowOrderDialog;
import com.dornero.android.activity.v3.dialog.WebDialog;
import com.dornero.android.activity.v3.js.FlowOrderJs;
import com.dornero.android.activity.v3.jsv2.WebBaseJs;
import com.google.gson.JsonParser;
import com.privebex.lib.config.LogConfig;
import com.s1.data.json.JsonParams;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.ActivityV3Interface;
import com.s1.lib.plugin.interfaces.LedouPaymentInterface;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity plugin "activity_h5", against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest {
    /** Sets the facade's handler without running the other plugins' initialize. */
    static class Facade extends Skynet {
        /**
         * Writes Skynet's static sApiHandler directly; tearDown passes false, so no test inherits
         * a handler left behind by another.
         */
        static void ready(boolean ready) {
            sApiHandler = ready ? new Handler(Looper.getMainLooper()) : null;
        }
    }

    /** Stands in for "pay_ledou": answers a paid purchase. */
    public static class TestLedou extends Plugin implements LedouPaymentInterface {
        protected void onInitialize(Context context) {
        }

        /**
         * Answers at once with OK and the product id under "identifier", which the bridge test
         * expects to be passed back to the page's callback.
         */
        public void purchaseProduct(Activity activity, String productId, PluginResultHandler2 callback) {
            JsonParams data = new JsonParams();
            data.put("identifier", productId);
            callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, data));
        }
    }

    /** Records every callback event as one string. */
    static class Events implements ActivityV3Interface.ActivityH5Callback, ActivityV3Interface.ActivityV3Callback,
            PluginResultHandler2, Skynet.SkynetCallBack {
        /**
         * One list serves every callback interface, so its order is the order of arrival across
         * all of them.
         */
        final List<String> got = new ArrayList<String>();

        /**
         * Each callback adds one line whose prefix names it: the activity callbacks' onFailed give
         * "failed", while the plugin handler's onFailed(String) gives "ERROR".
         */
        public void onFailed(String id, int code, String msg) { got.add("failed " + id + " " + code + " " + msg); }
        public void onPayMoney(String s) { got.add("pay " + s); }
        public void onPutAwards(String s) { got.add("awards " + s); }
        public void returnToGame(String s, int code) { got.add("return " + s + " " + code); }
        public void onFailed(int code, String msg) { got.add("failed " + code + " " + msg); }
        public void onExit() { got.add("exit"); }
        public void onHandlePluginResult(PluginResult2 r) { got.add(r.getStatus() + " " + r.getMessage()); }
        public void onSucceeded(String s) { got.add("OK " + s); }
        public void onFailed(String s) { got.add("ERROR " + s); }

        /**
         * Up to 500 rounds of 10 ms plus a looper idle, about 5 s; returns null on timeout, which
         * then fails the caller's comparison.
         */
        String next() {
            for (int i = 0; i < 500 && got.isEmpty(); i++) {
                idle(10);
            }
            return got.isEmpty() ? null : got.remove(0);
        }
    }

    SkynetActivityPlugin plugin;
    Activity activity;

    /**
     * Sleeps first so background threads can post their work, then runs everything queued on the
     * paused main looper; the interrupt is rethrown unchecked so callers need no throws clause.
     */
    static void idle(long sleepMs) {
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // With no access token, the tests expect user data to be stored under the "guest" user in
        // STATE keys.
        SdkEnvironment.getInstance().setAttribute("access_token", null);
        // Port 0 lets the server pick a free port, and serverUrl points the library at it.
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        SdkServer.STATE.clear();
        // The flag is static and survives between tests, so it is cleared here.
        SkynetActivityPlugin.activityViewOpen = false;
        plugin = (SkynetActivityPlugin) PluginManager.getInstance(RuntimeEnvironment.getApplication())
                .getPlugin("activity_h5");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events list = new Events();
        plugin.getActivityList(new HashMap<String, String>(), list);
        // The list answer is a JSON array, hence the "OK [" prefix.
        assertTrue(list.next().startsWith("OK ["));
    }

    @After
    public void tearDown() {
        Facade.ready(false);
        SdkServer.stop();
    }

    private WebView shownWebView(Class<? extends Dialog> type) {
        // Runs the posted show of the dialog before inspecting it.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requires both the type and that the dialog is still showing, so an earlier dismissed
        // dialog cannot pass.
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return (WebView) findWebView(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private static View findWebView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void initLoadsTheActivityStrings() {
        // The strings are loaded when getPlugin in setUp initializes the plugin.
        assertEquals("Activity not found", SkynetActivityPlugin.getResValueByTag("activity_no_found"));
    }

    @Test
    public void facadeListsActivitiesAndFindsRewardsByEventId() {
        // The static facade calls below need the handler set.
        Facade.ready(true);
        Events events = new Events();
        Skynet.getActivityList(0, events);
        assertTrue(events.next().contains("\"custom_event_id\": \"event_102\""));
        // User info is posted to activity 102 first, so that getActivityRewards for its event id
        // "event_102" has data to return.
        plugin.postUserInfo(102, Collections.<String, Object>singletonMap("coins", 100), events);
        assertEquals("OK {\"coins\":\"100\"}", events.next());
        Skynet.getActivityRewards("event_102", events);
        assertEquals("OK {\"coins\":\"100\"}", events.next());
        // An unknown event id yields the "activity_no_found" string checked above.
        Skynet.getActivityRewards("event_999", events);
        assertEquals("ERROR Activity not found", events.next());
    }

    @Test
    public void userDataIsKeptPerActivity() {
        Events events = new Events();
        plugin.postUserInfo(101, Collections.<String, Object>singletonMap("score", 10), events);
        // Posted values come back as strings.
        assertEquals("OK {\"score\":\"10\"}", events.next());
        plugin.postUserInfoV2(101, Collections.<String, Object>singletonMap("level", 3), events);
        // The V2 post merges with the earlier data and wraps the whole map under "result", showing
        // that activity 101's data is kept between calls.
        assertEquals("OK {\"result\":{\"score\":\"10\",\"level\":\"3\"}}", events.next());
        plugin.getUserInfo(102, new HashMap<String, Object>(), events);
        // Activity 102 gets an empty map, untouched by what was posted to 101.
        assertEquals("OK {}", events.next());
        plugin.getActivityExtraInfo(101, null, events);
        assertEquals("OK {\"prizes\":\"coins_100,gem_5\",\"ends\":\"2030-12-31\"}", events.next());
        plugin.getUserInfo(999, null, events);
        assertEquals("ERROR no such activity", events.next());
    }

    @Test
    public void gameDataIsReportedForTheAwardsBag() {
        Events events = new Events();
        plugin.reportUserGameData("tencent_awards_bag", Collections.singletonMap("level", "5"), events);
        // The callback message is null; the server stores the data under "game_data/<bag>/guest".
        assertEquals("OK null", events.next());
        assertEquals("5", ((Map<?, ?>) SdkServer.STATE.get("game_data/tencent_awards_bag/guest")).get("level"));
    }

    @Test
    public void nativeViewNeedsAKnownActivityAndWishPoolGetsTickets() {
        Events events = new Events();
        plugin.showActivityView(activity, 999, events);
        // An unknown id fails before any dialog is made, with code -5.
        assertEquals("failed -5 Activity not found", events.next());
        plugin.showActivityView(activity, 104, 3, events);
        WebView web = shownWebView(FlowOrderDialog.class);
        // The three wish tickets are appended to the page URL as the wishTicketNum query
        // parameter.
        assertEquals("http://127.0.0.1:18080/activity/page.html?wishTicketNum=3", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void h5ViewShowsOnePageWithExtraInfoAndBackEndsIt() {
        Events events = new Events();
        Events second = new Events();
        plugin.showActivityView(activity, 101, Collections.<String, Object>singletonMap("a", 1), events, 3);
        // Asked while the first view is open; the second callback object must receive nothing at
        // all.
        plugin.showActivityViewV2(activity, 101, null, second);
        WebView web = shownWebView(WebDialog.class);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        // The extra info is sent as URL-encoded JSON: %7B%22a%22%3A1%7D is {"a":1}.
        assertEquals("http://127.0.0.1:18080/activity/page.html?extra_info=%7B%22a%22%3A1%7D",
                shadowOf(web).getLastLoadedUrl());
        // The WebView is still hidden here; the bridge test sees it VISIBLE once the page has
        // talked to the bridge.
        assertEquals(View.GONE, web.getVisibility());
        // The extra info reaches the server asynchronously, so this waits up to about 5 s for the
        // key.
        for (int i = 0; i < 500 && !SdkServer.STATE.containsKey("activity_user/101/guest"); i++) {
            idle(10);
        }
        assertEquals("{a=1}", String.valueOf(SdkServer.STATE.get("activity_user/101/guest")));
        // A volume key is not handled as back; only the back press below produces a callback.
        dialog.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two spaces because the event id part is empty; the code is 0.
        assertEquals("return  0", events.next());
        assertTrue(events.got.isEmpty() && second.got.isEmpty());
        assertFalse(SkynetActivityPlugin.activityViewOpen);
    }

    @Test
    public void jsBridgeAnswersThePageAndTellsTheGame() throws Exception {
        Events events = new Events();
        plugin.showActivityView(activity, 101, null, events, 2);
        WebView web = shownWebView(WebDialog.class);
        // The H5 bridge is registered on the WebView under the name "NativeJsInterfaces".
        WebBaseJs js = (WebBaseJs) shadowOf(web).getJavascriptInterface("NativeJsInterfaces");
        // Each row holds the action name, its data JSON, and the prefix of the javascript: URL the
        // bridge loads to call the callback "c".
        String[][] calls = {
            {"getActivityContent", "{}", "javascript:c({\"id\":101,\"type\":\"lucky_draw\""},
            {"getUserInfo", "{}", "javascript:c({})"},
            {"postUserInfo", "{\"score\":10}", "javascript:c({\"score\":\"10\"})"},
            {"getActivityExtraInfo", "{}", "javascript:c({\"prizes\""},
            {"getServerTime", "{}", "javascript:c({\"server_time\":"},
            {"isServerReachable", "{}", "javascript:c({\"isServerReachable\":1})"},
            {"purchaseProduct", "{\"productIdentifier\":\"coins_100\"}", "javascript:c({\"identifier\":\"coins_100\"})"},
        };
        // Puts TestLedou into the manager's private plugins map as "pay_ledou" so purchaseProduct
        // reaches it; finally removes it and restores any earlier plugin.
        Field field = PluginManager.class.getDeclaredField("plugins");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> plugins = (Map<String, Object>) field.get(PluginManager.getInstance(null));
        Object ledou = plugins.put("pay_ledou", new TestLedou());
        try {
            for (String[] call : calls) {
                js.action("{\"actionName\":\"" + call[0] + "\",\"callback\":\"c\",\"data\":" + call[1] + "}");
                String url = null;
                // Waits for the expected prefix rather than for any URL, because answers arrive
                // from background work and the previous call's URL is still loaded.
                for (int i = 0; i < 500 && (url == null || !url.startsWith(call[2])); i++) {
                    idle(10);
                    url = shadowOf(web).getLastLoadedUrl();
                }
                assertTrue(call[0] + ": " + url, url.startsWith(call[2]));
            }
        } finally {
            plugins.remove("pay_ledou");
            if (ledou != null) {
                plugins.put("pay_ledou", ledou);
            }
        }
        assertEquals(View.VISIBLE, web.getVisibility());
        js.action("{\"actionName\":\"onPayMoney\",\"data\":{\"order\":\"o1\"}}");
        // The activity's custom_event_id is added to the page's data; substring(4) drops "pay ",
        // and both sides are parsed so key order does not matter.
        assertEquals(JsonParser.parseString("{\"order\":\"o1\",\"custom_event_id\":\"event_101\"}"),
                JsonParser.parseString(events.next().substring(4)));
        js.action("{\"actionName\":\"onPutAwards\",\"data\":{\"gold\":5}}");
        // substring(7) drops "awards ".
        assertEquals(JsonParser.parseString("{\"gold\":5,\"custom_event_id\":\"event_101\"}"),
                JsonParser.parseString(events.next().substring(7)));
        js.action("{\"actionName\":\"toast\",\"data\":{\"content\":\"hi\"}}");
        idle(0);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Once the page uses the bridge, back is handed to the page as onKeyDownBack({}) and the
        // dialog stays open.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertEquals("javascript:onKeyDownBack({})", shadowOf(web).getLastLoadedUrl());
        // returnToGame from the page closes the dialog, clears the flag and reports the event id
        // with code 2.
        js.action("{\"actionName\":\"returnToGame\",\"data\":{\"code\":2}}");
        assertEquals("return event_101 2", events.next());
        assertFalse(dialog.isShowing() || SkynetActivityPlugin.activityViewOpen);
    }

    @Test
    public void flowOrderPageReportsThroughItsHandler() {
        Events events = new Events();
        plugin.showActivityView(activity, 103, events);
        WebView web = shownWebView(FlowOrderDialog.class);
        assertEquals("http://127.0.0.1:18080/activity/page.html", shadowOf(web).getLastLoadedUrl());
        // The flow-order dialog registers "FlowOrderJs"; its calls reach the callback with the raw
        // value, without an added custom_event_id.
        FlowOrderJs js = (FlowOrderJs) shadowOf(web).getJavascriptInterface("FlowOrderJs");
        js.onPayMoney("o2");
        assertEquals("pay o2", events.next());
        js.onExit();
        assertEquals("exit", events.next());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void awardsOfThePluginPathAreConvertedForTheGame() {
        Events events = new Events();
        plugin.showActivityView(activity, 102, null, events, 2);
        FlowOrderJs js = (FlowOrderJs) shadowOf(shownWebView(FlowOrderDialog.class)).getJavascriptInterface("FlowOrderJs");
        // Each award_id becomes a prize with pz_identity as a string and pz_num 1.
        js.onPutAwards("{\"award_list\":[{\"award_id\":7},{\"award_id\":9}]}");
        assertEquals("awards {\"prizes\":[{\"pz_identity\":\"7\",\"pz_num\":1},{\"pz_identity\":\"9\",\"pz_num\":1}]}",
                events.next());
        js.onExit();
        // On this path exit is reported as returnToGame with an empty id and code 0.
        assertEquals("return  0", events.next());
        assertFalse(SkynetActivityPlugin.activityViewOpen);
    }

    @Test
    public void webDialogSendsTheGivenHeadersAndKeepsFilePagesFromOtherOrigins() {
        WebDialog dialog = new WebDialog(activity);
        dialog.showPage("http://127.0.0.1:18080/activity/page.html", Collections.singletonMap("X-Player", "p1"));
        WebView web = shownWebView(WebDialog.class);
        assertEquals(Collections.singletonMap("X-Player", "p1"), shadowOf(web).getLastAdditionalHttpHeaders());
        // The test expects universal access from file URLs to stay off, so file pages cannot read
        // other origins.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void prizesAndCoinsOfAPostedUserInfoReachTheListener() {
        // The bridge is built directly, without a dialog, over content that holds only
        // custom_event_id.
        ActivityContent content = new ActivityContent();
        content.custom_event_id = "event_101";
        com.dornero.android.activity.v3.jsv2.ConmonJsV2 js = new com.dornero.android.activity.v3.jsv2.ConmonJsV2(
                activity, 101, content, new WebView(activity));
        final Events events = new Events();
        js.setJsListener(new com.dornero.android.activity.v3.jsv2.ConmonJs.JsListener() {
            public void onPayMoney2(String s) { events.onPayMoney(s); }
            public void onPutAwards2(String s) { events.onPutAwards(s); }
            public void onReturnToGame(String s, int code) { events.returnToGame(s, code); }
        });
        // One postUserInfo is split in two: prizes_get goes out as awards and pay_coins as pay,
        // each under "prizes" with the custom_event_id.
        js.action("{\"actionName\":\"postUserInfo\",\"data\":{\"prizes_get\":\"gem_5\",\"pay_coins\":\"30\"}}");
        assertEquals("awards {\"custom_event_id\":\"event_101\",\"prizes\":\"gem_5\"}", events.next());
        assertEquals("pay {\"custom_event_id\":\"event_101\",\"prizes\":\"30\"}", events.next());
    }

    @Test
    public void unknownActivityOrNoNetworkFailsTheViewAndFreesTheNext() {
        Events events = new Events();
        plugin.showActivityView(activity, 999, null, events, 2);
        // An unknown id fails with a null id and code -1.
        assertEquals("failed null -1 see log.", events.next());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the view fails before loading, yet the event id is already known.
        shadowOf(cm).setActiveNetworkInfo(null);
        plugin.showActivityView(activity, 101, null, events, 2);
        assertEquals("failed event_101 -75124 Network unavailable, please check your connection", events.next());
        // The flag is cleared and no dialog was created, so the next showActivityView is not
        // blocked.
        assertFalse(SkynetActivityPlugin.activityViewOpen);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
