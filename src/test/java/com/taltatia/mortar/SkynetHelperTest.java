/*
 * Drives SkynetHelper's static entry points under Robolectric and checks what reaches the game
 * through NativeGameLib.calls, a list of recorded native calls, and what reaches the tracker
 * through TrackerEndpoints.EVENTS. setUp resets static instances by reflection and starts
 * SdkServer on a free port. It then registers TestLedou as the "pay_ledou" plugin, inits the SDK,
 * points both server URLs at the local server and waits for the first notice callback. Replies
 * arrive from the TaskExecutor pool and the main looper, so each check polls through waitFor.
 * TestLedou's static flags paid and exit choose OK or ERROR replies for each test.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.config.SDKConfig;
import com.dornero.android.weixin.WXEntryActivity;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginInfo;
import com.s1.data.json.JsonParams;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.LedouPaymentAbstract;
import com.s1.stub.server.SdkServer;
import com.s1.stub.server.TrackerEndpoints;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** SkynetHelper, called as the engine calls it on the host activity, with the native side loaded. */
@RunWith(RobolectricTestRunner.class)
public class SkynetHelperTest {
    /** Stands in for "pay_ledou": pays when a test sets paid, redeems COINS_MEDIUM, and exits as exit says. */
    public static class TestLedou extends LedouPaymentAbstract {
        /**
         * Static, so the plugin instance that PluginManager creates from the class name sees what
         * a test sets; true makes purchase and redeem answer OK, and setUp resets it to false.
         */
        static boolean paid;
        /**
         * True makes showExit answer OK, which the exit test treats as a confirmed exit; false
         * acts as a cancel.
         */
        static boolean exit;

        protected void onInitialize(Context context) { }
        /**
         * Answers OK synchronously with an empty message, so SDK init never waits on the payment
         * plugin.
         */
        public void initialize(Activity a, String id, String key, String channel, PluginResultHandler2 cb) { cb.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK, "")); }
        /**
         * Sound status 2 is what the init test expects the game to receive as setSoundStatus(2).
         */
        public int getSoundStatus() { return 2; }
        /**
         * Every product gives "500", which each purchase callback passes on as its last argument.
         */
        public String getGivensForProduct(String productId) { return "500"; }
        /**
         * Echoes the product id under "identifier" so the callback can name the product whether
         * the status is OK or ERROR.
         */
        public void purchaseProduct(Activity a, String id, PluginResultHandler2 cb) {
            JsonParams data = new JsonParams();
            data.put("identifier", id);
            cb.onHandlePluginResult(new PluginResult2(paid ? PluginResult2.Status.OK : PluginResult2.Status.ERROR, data));
        }
        /**
         * On success the message is the product COINS_MEDIUM, on failure the error text "used
         * code"; redeemCallBack forwards either one as its second argument.
         */
        public void showRedeemView(Activity a, PluginResultHandler2 cb) { cb.onHandlePluginResult(new PluginResult2(paid ? PluginResult2.Status.OK : PluginResult2.Status.ERROR, paid ? "COINS_MEDIUM" : "used code")); }
        public void showExit(Activity a, PluginResultHandler2 cb) { cb.onHandlePluginResult(new PluginResult2(exit ? PluginResult2.Status.OK : PluginResult2.Status.ERROR, "")); }
        public void getGivensListForProduct(PluginResultHandler2 cb) { }
        public void getRedeemResult(Activity a, String code, PluginResultHandler2 cb) { }
        public boolean isOperaterVersion() { return false; }
        public boolean isProductPurchased(String productId) { return false; }
        public boolean isSoundEnabled() { return true; }
        public void onPause(Activity a) { }
        public void onResume(Activity a) { }
        public void setAccountInfo(Activity a, String id, String name, String token, String extra) { }
        public void setCurrentActivity(Activity a) { }
    }

    MortarGameActivity activity;

    /**
     * Writes a static field by reflection, even a private one; passing null as the target means a
     * non-static field would make set throw.
     */
    static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Polls done while running the main looper, so callbacks posted from worker threads get
     * delivered.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        // At most 500 rounds of idle plus 10 ms sleep, a bit over 5 s; it ends early only when
        // done holds and the executor has no active or queued task, so work that a finishing
        // request queues also runs. The cast assumes getExecutor returns a ThreadPoolExecutor.
        for (int i = 0; i < 500 && !(done.call() && requests.getActiveCount() == 0 && requests.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only done is asserted after the loop, so a pool still busy at the limit does not fail by
        // itself; tearDown relies on this by waiting on true just to drain the pool.
        assertTrue("timed out", done.call());
    }

    /** The native calls of the method, in order. */
    static List<String> natives(String method) {
        List<String> found = new ArrayList<String>();
        // Locked while copying because worker threads append to the list during the scan.
        synchronized (NativeGameLib.calls) {
            for (String call : NativeGameLib.calls) {
                // Matching on the name plus "(" keeps a call to a longer method with the same
                // prefix out; entries look like "SkynetHelper.name(args)" or "SkynetHelper.name()
                // = result".
                if (call.startsWith(method + "(")) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    static String await(String method) throws Exception {
        waitFor(() -> !natives(method).isEmpty());
        // Returns the newest matching call, so tests that expect a second or third call first wait
        // for the count and then read it here.
        return natives(method).get(natives(method).size() - 1);
    }

    /** The tracker's event of the method whose field key has the value. */
    static Map<String, String> event(String method, String key, String value) throws Exception {
        // Filled inside the lambda on each poll round, so a match may be added more than once;
        // only the first entry is returned.
        final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        waitFor(() -> {
            synchronized (TrackerEndpoints.EVENTS) {
                for (Map<String, String> e : TrackerEndpoints.EVENTS) {
                    if (method.equals(e.get("method")) && value.equals(e.get(key))) {
                        found.add(e);
                    }
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** WeChat's answer: the callback activity that the WeChat stand-in started, or null. */
    static Intent startedWeChat() {
        // Drains the queue of started activities; intents for other activities are consumed and
        // dropped on the way.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("WXEntryActivity")) {
                return i;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // Nulling these static instances makes each test begin without the plugin manager, login
        // or share state an earlier test created.
        for (String cls : new String[] {"com.s1.lib.plugin.PluginManager", "com.dornero.android.user.frame.UserPlugin",
                "com.dornero.android.user.frame.LoginConfig", "com.dornero.android.weixin.ShareManager"}) {
            set(Class.forName(cls), "instance", null);
        }
        set(Class.forName("com.dornero.android.Skynet"), "sApiHandler", null);
        set(Class.forName("com.dornero.android.weixin.WeixinPlugin"), "registered", false); // WeChat of this test's app
        // Port 0 asks for a free port; the real one is returned and used for both the data server
        // and the log server URLs.
        String url = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        TestLedou.paid = TestLedou.exit = false;
        // The tests expect 1500 back as the current money and 3 as the current unlock.
        System.setProperty("mortar.money", "1500");
        System.setProperty("mortar.unlock", "3");
        activity = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
        // Must be set before init below, which runs on this activity.
        SkynetHelper.m_activity = activity; // the engine's activity, set before SkynetHelper loads in a new process
        PluginInfo ledou = new PluginInfo();
        ledou.pluginName = "pay_ledou";
        ledou.className = TestLedou.class.getName();
        // Registered before SkynetHelper.init so the plugin is known when the SDK starts up.
        PluginManager.getInstance(activity).register(ledou);
        CalbeDexV2API.init(activity, "", "YOUR_SKYNET_APP_KEY", "1000", "dev1", "3.5.0");
        SDKConfig.DGC_SERVER_URL = url;
        // Cleared right before init so natives() sees only this test's calls.
        NativeGameLib.calls.clear();
        SkynetHelper.init();
        LogConfig.serverUrl = url; // after the SDK's init, which read the shipped server_url
        // The notice callback comes after login, so every test starts with init finished.
        await("SkynetHelper.noticeCallBack");
    }

    @After
    public void tearDown() throws Exception {
        // Drains pending requests before the server stops, so late callbacks cannot leak into the
        // next test.
        waitFor(() -> true);
        set(Class.forName("com.dornero.android.Skynet"), "sApiHandler", null);
        SdkServer.stop();
    }

    @Test
    public void initStartsTheSdkLogsInAndPassesSoundAndNotices() throws Exception {
        // Read without waiting: setUp already saw the notice, by which time the sound status has
        // been passed.
        assertEquals("[SkynetHelper.setSoundStatus(2)]", natives("SkynetHelper.setSoundStatus").toString());
        assertTrue(await("SkynetHelper.noticeCallBack").startsWith("SkynetHelper.noticeCallBack(0, \"[<p>Welcome back!"));
        assertTrue(SkynetHelper.isAuthorized());
        assertFalse(SkynetHelper.player_id.isEmpty());
    }

    @Test
    public void purchaseReachesTheGameAsSuccessOrFailureAndOnlySuccessCounts() throws Exception {
        TestLedou.paid = true;
        SkynetHelper.purchaseProduct("COINS_SMALL");
        assertEquals("SkynetHelper.purchaseCallBack(0, 0, \"COINS_SMALL\", \"500\")", await("SkynetHelper.purchaseCallBack"));
        // The MoneyFlow event is found by its iMoney of 2000 and must report AfterMoney 1500, the
        // money setUp configured.
        assertEquals("1500", event("MoneyFlow", "iMoney", "2000").get("AfterMoney"));
        SkynetHelper.purchaseProduct("bva.unlocklevel");
        // The unlock product gives the second callback; it reads the unlock level once (3) and
        // logs custom event 11003.
        waitFor(() -> natives("SkynetHelper.purchaseCallBack").size() == 2);
        assertEquals("[SkynetHelper.getCurrentUnlock() = 3]", natives("SkynetHelper.getCurrentUnlock").toString());
        event("CustomEvent", "EventId", "11003");
        TestLedou.paid = false;
        SkynetHelper.purchaseProduct("COINS_LARGE");
        waitFor(() -> natives("SkynetHelper.purchaseCallBack").size() == 3);
        // A failed payment still reaches the game, as status -1 with the same product and gives.
        assertEquals("SkynetHelper.purchaseCallBack(-1, 0, \"COINS_LARGE\", \"500\")", await("SkynetHelper.purchaseCallBack"));
        // Only two money reads in total, so the failed purchase triggered none.
        assertEquals(2, natives("SkynetHelper.getCurrentMoney").size());
    }

    @Test
    public void weixinShareIsRewardedOnlyTheFirstTime() throws Exception {
        for (int share = 1; share <= 2; share++) {
            SkynetHelper.sendWeixinMessage(1, 2, "title", "desc", "hello", null);
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda keep the found intent; the || stops it from
            // draining the queue again once it is set.
            waitFor(() -> started[0] != null || (started[0] = startedWeChat()) != null);
            Robolectric.buildActivity(WXEntryActivity.class, started[0]).setup();
            final int shares = share;
            waitFor(() -> natives("SkynetHelper.sendWeixinMessageCallBack").size() == shares);
            assertEquals("SkynetHelper.sendWeixinMessageCallBack(0)", await("SkynetHelper.sendWeixinMessageCallBack"));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        // Two successful shares but one money read, a shareTimes of 1 and a 500 reward with reason
        // 1004: only the first share pays.
        assertEquals(1, natives("SkynetHelper.getCurrentMoney").size());
        assertEquals(1, activity.getSharedPreferences("Game", 0).getInt("shareTimes", 0));
        assertEquals("500", event("MoneyFlow", "Reason", "1004").get("iMoney"));
    }

    @Test
    public void weixinShareOfAnUnreadableImageFails() throws Exception {
        // With invalid data disallowed, a missing file or a non-image decodes to no bitmap, so
        // both shares below must fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does: no image, no bitmap
        SkynetHelper.sendWeixinMessage(2, 2, "title", "desc", "Direct", new File(activity.getFilesDir(), "none.png").getPath());
        SkynetHelper.sendWeixinMessage(2, 2, "title", "desc", "hello", "skynet_config.txt"); // an asset, not an image
        waitFor(() -> natives("SkynetHelper.sendWeixinMessageCallBack").size() == 2);
        assertEquals("[SkynetHelper.sendWeixinMessageCallBack(-1), SkynetHelper.sendWeixinMessageCallBack(-1)]",
                natives("SkynetHelper.sendWeixinMessageCallBack").toString());
    }

    @Test
    public void redeemPassesTheProductOrTheError() throws Exception {
        TestLedou.paid = true;
        SkynetHelper.showRedeemView();
        assertEquals("SkynetHelper.redeemCallBack(0, \"COINS_MEDIUM\")", await("SkynetHelper.redeemCallBack"));
        // The redeemed COINS_MEDIUM is credited as 5000 with reason 1006, and custom event 10005
        // is logged.
        assertEquals("5000", event("MoneyFlow", "Reason", "1006").get("iMoney"));
        event("CustomEvent", "EventId", "10005");
        TestLedou.paid = false;
        SkynetHelper.showRedeemView();
        waitFor(() -> natives("SkynetHelper.redeemCallBack").size() == 2);
        assertEquals("SkynetHelper.redeemCallBack(-1, \"used code\")", await("SkynetHelper.redeemCallBack"));
    }

    @Test
    public void exitCancelledMayBeShownAgainAndConfirmedEndsTheProcess() throws Exception {
        // With exit false the dialog counts as cancelled, so the process must live on for the
        // second showExit.
        SkynetHelper.showExit();
        TestLedou.exit = true;
        SkynetHelper.showExit();
        waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Event 10002 carries the current money, 1500, as its parameter value.
        assertEquals("1500", event("CustomEvent", "EventId", "10002").get("EventParamValue"));
    }

    @Test
    public void analyticsCallsReachTheTracker() throws Exception {
        SkynetHelper.CustomEventFlow("ev7", "v", "p");
        SkynetHelper.ItemMoneyFlow(1, 11, 1, 20, 99);
        SkynetHelper.MoneyFlow(100, 50, 1001, 0, 1, 0);
        SkynetHelper.LoadingCompleted();
        // Each call is checked by its tracker event: the custom event keeps its parameter, the
        // item flow its goods id and money, the money flow its add-or-reduce flag.
        assertEquals("p", event("CustomEvent", "EventId", "ev7").get("EventParam"));
        assertEquals("20", event("ItemMoneyFlow", "iGoodsId", "11").get("iMoney"));
        assertEquals("1", event("MoneyFlow", "Reason", "1001").get("AddOrReduce"));
        event("LoadingCompleted", "method", "LoadingCompleted");
    }

    @Test
    public void eventsListAndRewardsReachTheGame() throws Exception {
        SkynetHelper.getActivityList();
        // The list reaches the game as one string, checked only for the event_102 entry.
        assertTrue(await("SkynetHelper.activityListCallBack").contains("\"custom_event_id\": \"event_102\""));
        SkynetHelper.getActivityRewards("event_102");
        assertEquals("SkynetHelper.activityRewardsCallBack(0, \"{}\")", await("SkynetHelper.activityRewardsCallBack"));
        // An unknown event id reaches the game as status -1 with the error text.
        SkynetHelper.getActivityRewards("event_999");
        waitFor(() -> natives("SkynetHelper.activityRewardsCallBack").size() == 2);
        assertTrue(await("SkynetHelper.activityRewardsCallBack").startsWith("SkynetHelper.activityRewardsCallBack(-1, "));
    }

    @Test
    public void giftConfigComesFromTheSettingOrItsCache() throws Exception {
        String gift = SdkServer.readData("gift.json");
        // The gift JSON is passed on unchanged, followed by "0", "1000" and false.
        String expected = "SkynetHelper.getGiftInfoCallBack(0, \"" + gift + "\", \"0\", \"1000\", false)";
        SkynetHelper.getGiftInfo();
        assertEquals(expected, await("SkynetHelper.getGiftInfoCallBack"));
        // The first fetch caches the setting in Gift.json; with the server stopped the second call
        // must answer identically from that file.
        assertTrue(new File(activity.getFilesDir(), "Gift.json").exists());
        SdkServer.stop();
        SkynetHelper.getGiftInfo();
        waitFor(() -> natives("SkynetHelper.getGiftInfoCallBack").size() == 2);
        assertEquals(expected, await("SkynetHelper.getGiftInfoCallBack"));
    }

    @Test
    public void checkActionGatesEachGiftOncePerDay() throws Exception {
        // formatDate reads year, month and day from the ';'-separated fields and reports a
        // zero-padded date, 2024-05-07 here.
        SkynetHelper.formatDate("x;year=2024;month=5;day=7");
        assertEquals("SkynetHelper.getDateOnlineCallBack(\"2024-05-07\")", await("SkynetHelper.getDateOnlineCallBack"));
        // For one gift, the first check of a day returns false and later checks that day true; the
        // new date on the next day makes it false again.
        assertFalse(SkynetHelper.checkAction("daily_coins", "1"));
        assertTrue(SkynetHelper.checkAction("daily_coins", "1"));
        SkynetHelper.formatDate("x;year=2024;month=5;day=8");
        assertFalse(SkynetHelper.checkAction("daily_coins", "1"));
        assertTrue(SkynetHelper.checkAction("daily_coins", "1"));
    }

    @Test
    public void networkDateComesFromTheSettingAndIsReportedOnce() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        set(SkynetHelper.class, "timeURL", new String[] {"http://127.0.0.1:1/", "date"}); // the first one refuses
        set(SkynetHelper.class, "timeIndex", 0);
        assertEquals(today, SkynetHelper.getNowDate());
        assertEquals("[SkynetHelper.getDateOnlineCallBack(\"" + today + "\")]",
                natives("SkynetHelper.getDateOnlineCallBack").toString());
    }
}
