/*
 * Drives WeChat and Alipay purchases through the payment frame under Robolectric, against a local
 * HTTP server that each test starts. setUp clears the static singletons of the plugin manager,
 * payment frame, event store and WeChat plugin. It then re-reads the SDK config, points logging
 * and stats at the server, initialises the facade and waits until the frame lists nine items, and
 * every test relies on that fresh state. Purchase and plugin outcomes are appended to results as
 * short strings, so a test checks the order of successes and failures with a single string
 * comparison.
 */
package com.privebex.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexSettings;
import com.privebex.android.payment.alipay.AlipayPlugin;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.android.payment.wechat.WechatPayPlugin;
import com.privebex.android.payment.wechat.wxapi.WXPayEntryActivity;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.stats.EventStore;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.stub.server.PayChannelEndpoints;
import com.s1.stub.server.PaymentEndpoints;
import com.s1.stub.server.SdkServer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat pay ("pay_wechat") and Alipay ("pay_alipay") as the payment frame reaches them, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class WechatAlipayTest {
    /**
     * Product id of every purchase made through buy(); a successful purchase reports it back in
     * its "ok" entry.
     */
    static final String COINS = "com.taltatia.fish.coins100";
    /** The public halves of the project's Alipay keys (AlipayConfig holds the private ones), company 0 and 1. */
    static final String[] ALIPAY_PUBLIC_KEYS = {
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCeN7NdLOL+ErAZCUclsgAzZ8gUEowPu4BcqMCh1UpR8k6QcrYSiBZh7TiNtaf+G0H/AGSQg/73mlz2+wD6hcoJ4lAlMLtdfrLcJVT+a5FZZ3/0pnfNOzLt4HNejyqXasEHiqhvladxTEIn8VuGTYSY262N+XlkA0ESgpYnINizcQIDAQAB",
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpdcehG1ceTmL/bv5sbmxLTCVepoqF1vJAdDA2KmDpEdPx2n2dhhWSbCeGHZY2PEiNrMwJr7kAWQnXiTQOlUwdrAR3UXh6GIVsAQFdMlDkn0wB5COk3/1ZBoL40l1msFB7Euxqhi9TLbMukPQ1wkTk2QOqabzESU0fhuS+YY8pwwIDAQAB"};

    /** A WeChat client of test code: installed or not, at a given API level; keeps the request it gets. */
    static class TestWx implements IWXAPI {
        /**
         * What the plugin's checks see: whether the client is installed and which API level it
         * supports; both start false and 0.
         */
        boolean installed;
        int api;
        /**
         * Last request passed to sendReq, null until then; waitFor polls it because the request is
         * sent asynchronously.
         */
        PayReq sent;

        /**
         * Accepts every app id, so registration never stops a payment made through this client.
         */
        public boolean registerApp(String appId) {
            return true;
        }

        public boolean sendReq(BaseReq req) {
            sent = (PayReq) req;
            return true;
        }

        public boolean isWXAppInstalled() {
            return installed;
        }

        public int getWXAppSupportAPI() {
            return api;
        }

        /**
         * Handles no intent, so nothing reaches an event handler through this client.
         */
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }

    Application app;
    Activity activity;
    PaymentPlugin frame;
    /**
     * Outcomes in arrival order, as "ok id", "fail message" or "STATUS message", so a whole
     * sequence can be compared through toString.
     */
    final List<String> results = new ArrayList<String>();
    final PriveBex.PurchaseCallback purchase = new PriveBex.PurchaseCallback() {
        public void onPurchaseSucceeded(String id) {
            results.add("ok " + id);
        }

        public void onPurchaseFailed(String id, String message) {
            results.add("fail " + message);
        }
    };
    /**
     * Records a plugin result as its status name, a space and its message, e.g. "ERROR " followed
     * by the plugin's text.
     */
    final PluginResultHandler handler = r -> results.add(r.getStatus() + " " + r.getMessage());

    /**
     * Writes a private static field by reflection; the tests use it to reset singleton and flag
     * fields and to plant the fake WeChat client.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reflective handle on SdkEnvironment's private config Properties, which the tests clear or
     * edit directly.
     */
    static Field configField() throws Exception {
        Field field = SdkEnvironment.class.getDeclaredField("config");
        field.setAccessible(true);
        return field;
    }

    /**
     * The live Properties of the environment, so a test can add or remove keys that the plugins
     * then read on their next call.
     */
    static Properties config() throws Exception {
        return (Properties) configField().get(SdkEnvironment.getInstance());
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), running queued main-looper tasks
     * first so callbacks posted to the UI thread are delivered; the final assert fails the test if
     * the condition is still false.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Before
    public void setUp() throws Exception {
        // Singletons left by an earlier test would carry over its plugins and frame state;
        // clearing them makes this test initialise from scratch.
        for (Class<?> cls : new Class<?>[] {PluginManager.class, PaymentPlugin.class, EventStore.class, WechatPayPlugin.class}) {
            setStatic(cls, "instance", null);
        }
        // Undoes the registered flag that the signed-request test sets to true by hand.
        setStatic(WechatPayPlugin.class, "registered", false);
        // Defaults: company 0, WeChat answers unpaid, and Alipay answers 6001, which the Alipay
        // test shows ends in a failure.
        AlipayPlugin.companyIndex = 0;
        WXAPIFactory.paid = false;
        PayTask.resultStatus = "6001";
        app = RuntimeEnvironment.getApplication();
        configField().set(SdkEnvironment.getInstance(), null); // the shipped config, read again
        SdkEnvironment.init(app, "test_key", "test_secret");
        // Port 0 lets the server pick a free port, which start returns, so parallel or repeated
        // runs don't clash.
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        // Stats uploads go to the same server, where the Alipay test later looks for its event.
        config().setProperty("count_url", LogConfig.serverUrl + "stats/upload");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriveBex.initialize(activity, new PriveBexSettings("test_key", "test_secret", "1000"), null);
        // Runs the work that initialize posted to the main thread before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        frame = PaymentPlugin.getInstance();
        // The frame's items arrive asynchronously; the tests proceed only once all nine are
        // listed.
        waitFor(() -> frame.getItems().size() == 9);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the config lets the next test read it afresh, and removing the company override
        // keeps the server's default for later tests.
        configField().set(SdkEnvironment.getInstance(), null);
        SdkServer.stop();
        SdkServer.STATE.remove("alipay.company");
    }

    /**
     * Waits for an activity start and then pops it, so repeated calls see the starts in order.
     */
    Intent nextStarted() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Starts a purchase of COINS and builds the PriveBexActivity that purchaseProduct started, as
     * the system would do on a device.
     */
    void buy() throws Exception {
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        Robolectric.buildActivity(PriveBexActivity.class, nextStarted()).setup();
    }

    /**
     * WXAPIFactory.paid decides whether the WeChat client reports payment. The purchase must start
     * the app's WXPayEntryActivity, which is built to deliver the answer. The looper is then idled
     * so that the purchase callback runs.
     */
    void buyWithWechat(boolean paid) throws Exception {
        WXAPIFactory.paid = paid;
        buy();
        Intent answer = nextStarted();
        assertEquals("com.taltatia.FishOutOfWater.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wechatPaysThroughTheAppsPayEntryActivity() throws Exception {
        buyWithWechat(false);
        // The last order the server received holds what the frame sent for this WeChat purchase.
        Map<String, String> order = PaymentEndpoints.ORDERS.get(PaymentEndpoints.ORDERS.size() - 1);
        // Expected: paymethod 79, type 2, product 101, price 6.0 and the WeChat app id, joined
        // with spaces.
        assertEquals("79 2 101 6.0 wx5a1f0c2e7d3b4f60", order.get("paymethod") + " " + order.get("type") + " "
                + order.get("product_id") + " " + order.get("price") + " " + order.get("appid"));
        buyWithWechat(true);
        // The unpaid attempt fails and the paid one succeeds; only the paid one adds to the total,
        // hence 6.
        assertEquals("[fail 购买失败, ok " + COINS + "]", results.toString());
        assertEquals(6f, frame.getTotalPaidAmount(), 0);
    }

    /**
     * Parameters for a direct call to the WeChat plugin, bypassing the frame; a new map each time,
     * so no call sees changes made by another.
     */
    HashMap<String, Object> wechatParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("context", activity);
        params.put("id", "101");
        params.put("methodid", "6");
        params.put("pay_from", "01");
        params.put("price", 6f);
        params.put("type", 1);
        return params;
    }

    @Test
    public void wechatChecksAndTheSignedPayReq() throws Exception {
        // While the network is up, shouldFilter does not exclude WeChat.
        WechatPayPlugin wechat = (WechatPayPlugin) PluginManager.getInstance(null).getPlugin("pay_wechat");
        assertFalse(wechat.shouldFilter(null));
        TestWx wx = new TestWx();
        // Marks the plugin as registered and plants TestWx, so pay talks to it and not to a real
        // client.
        setStatic(WechatPayPlugin.class, "registered", true);
        setStatic(WechatPayPlugin.class, "wxApi", wx);
        // Not installed: this call ends with the first error message.
        wechat.pay(wechatParams(), handler);
        wx.installed = true;
        // Installed but at 0x21020001 the version check fails; at 0x22000001 it passes, and only
        // that call sends a request.
        wx.api = 0x21020001;
        wechat.pay(wechatParams(), handler);
        wx.api = 0x22000001;
        wechat.pay(wechatParams(), handler);
        waitFor(() -> wx.sent != null);
        PayReq req = wx.sent;
        // The sign is the SHA-1 hex of the fields as key=value pairs in alphabetical key order,
        // with the app key included; %040x keeps leading zeros so the hex is always 40 digits.
        String signed = "appid=wx5a1f0c2e7d3b4f60&appkey=" + PayChannelEndpoints.WECHAT_APP_KEY + "&noncestr=" + req.nonceStr
                + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
        assertEquals(String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8")))),
                req.sign);
        assertTrue(req.prepayId.startsWith("P") && !req.nonceStr.isEmpty());

        // With no active network, shouldFilter now excludes WeChat and pay reports the network
        // error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(wechat.shouldFilter(null));
        wechat.pay(wechatParams(), handler);
        // Without the app and partner ids in the config, pay answers with its configuration error;
        // the separate handler labels that result so it is known to come from this call.
        config().remove("weixin.app_id");
        config().remove("weixin.partner_id");
        wechat.pay(wechatParams(), r -> results.add("this call: " + r.getMessage()));
        assertEquals("[ERROR 请安装微信客户端, ERROR 微信版本太低，不支持微信支付, ERROR 网络错误, this call: 微信配置错误]",
                results.toString());
    }

    @Test
    public void alipayPaysWithTheCompanyOfTheWeekAndMapsItsResultCodes() throws Exception {
        // Disabling method 6, the method id that wechatParams uses, leaves Alipay for the
        // purchase; the last order's paymethod 5 confirms it.
        frame.getMethod(6).isEnabled = false;
        buy();
        waitFor(() -> results.size() == 1);
        // After the first purchase the plugin holds company 1, so the choice comes from the
        // purchase path and not from the value set in setUp.
        assertEquals(1, AlipayPlugin.companyIndex);
        // The server now offers company 0, yet the second purchase keeps company 1 because the
        // stored choice is still recent.
        SdkServer.STATE.put("alipay.company", 0);
        PayTask.resultStatus = "9000";
        buy();
        waitFor(() -> results.size() == 2);
        assertEquals(1, AlipayPlugin.companyIndex);
        // Backdating the stored time by eight days (8 × 86,400,000 ms) makes the choice stale, so
        // the third purchase takes company 0.
        app.getSharedPreferences("s_company_mini_config", 0).edit()
                .putLong("time", System.currentTimeMillis() - 8 * 86400000L).commit();
        PayTask.resultStatus = ""; // an unknown or empty status is an error
        buy();
        waitFor(() -> results.size() == 3);
        assertEquals(0, AlipayPlugin.companyIndex);
        // Statuses 6001 and "" both fail with the status in the message, and 9000 succeeds, so
        // only one purchase adds 6 to the total.
        assertEquals("[fail resultStatus: 6001 or sign error, ok " + COINS + ", fail resultStatus:  or sign error]",
                results.toString());
        assertEquals(6f, frame.getTotalPaidAmount(), 0);
        assertEquals("5", PaymentEndpoints.ORDERS.get(PaymentEndpoints.ORDERS.size() - 1).get("paymethod"));
        // Stats are uploaded asynchronously, so the test waits for an event line containing this
        // code.
        waitFor(() -> PaymentEndpoints.EVENTS.stream().anyMatch(e -> e.contains("|s000305|")));
    }

    @Test
    public void alipayOrdersAreSignedWithTheCompanysKey() throws Exception {
        // For each company, the plugin's signature over the order must verify under SHA1withRSA
        // with that company's public key, which shows companyIndex selects the signing key.
        AlipayPlugin alipay = (AlipayPlugin) PluginManager.getInstance(null).getPlugin("pay_alipay");
        String order = "partner=\"2088000000000002\"&out_trade_no=\"pk_P1\"&total_fee=\"6.0\"";
        for (int company = 0; company < 2; company++) {
            AlipayPlugin.companyIndex = company;
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(ALIPAY_PUBLIC_KEYS[company], Base64.DEFAULT))));
            rsa.update(order.getBytes("UTF-8"));
            assertTrue(rsa.verify(Base64.decode(alipay.sign(alipay.getSignType(), order), Base64.DEFAULT)));
        }
    }
}
