/*
 * Exercises the payment frame's carrier and third-party channels under Robolectric, where each
 * channel's SDK class has static fields that set the answer it gives. setUp resets those fields
 * and the registry, plugin and event-store singletons, points the SDK at a local server, sets a
 * SIM operator, initialises PriveBex and waits for the frame's nine items. buy forces one method's
 * priority and pay config, starts a purchase, runs the payment activity the frame launched and
 * records each outcome as "STATUS message". Tests compare those strings with what every SDK answer
 * should produce; config, setStatic, waitFor and buttons come from PaymentFrameTest.
 */
package com.privebex.android;

import static com.privebex.android.PaymentFrameTest.config;
import static com.privebex.android.PaymentFrameTest.setStatic;
import static com.privebex.android.PaymentFrameTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.multimode_billing_sms.ui.MultiModePay;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.android.payment.sms.SmsPayLauncher;
import com.privebex.android.payment.sms.UnicomPlugin;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.EventStore;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.stub.server.SdkServer;
import com.tencent.unipay.offline.TencentUnipayAPI;
import com.umpay.huafubao.HFSWPay;
import com.unicom.woopenchannelsmspayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenchannelsmspayment.utiltools.ResourceTool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The carrier channels (MM, China Unicom, Umpay, Tencent offline, WoPlus) as the payment frame reaches them. */
@RunWith(RobolectricTestRunner.class)
public class CarrierChannelsTest {
    static final String COINS = PaymentFrameTest.COINS;
    /**
     * Operator codes passed to the telephony shadow as the SIM operator; NONE leaves the SIM
     * without an operator.
     */
    static final String CM = "46000", CU = "46001", CT = "46003", NONE = "";
    Activity activity;
    PaymentPlugin frame;
    final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        PaymentFrameTest.drain();
        setStatic(PluginManager.class, "instance", null);
        setStatic(PaymentPlugin.class, "instance", null);
        setStatic(EventStore.class, "instance", null);
        // Every test starts from the same SDK answers; tests change these statics, so resetting
        // them here keeps one test's setting from leaking into the next.
        SMSPurchase.code = 1201;
        MultiModePay.code = 2;
        HFSWPay.paid = false;
        TencentUnipayAPI.unipayCode = 1;
        TencentUnipayAPI.mmCode = 1201;
        UnicomWoOpenPaymentMainActivity.resultCode = 1;
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        // Points stats uploads at the local server, so event reporting does not leave the machine.
        config("count_url", LogConfig.serverUrl + "stats/upload");
        // The SIM is set before initialisation so that the frame loads its items for that
        // operator.
        sim(CM);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriveBex.initialize(activity, new PriveBexSettings("test_key", "test_secret", "1000"), null);
        shadowOf(Looper.getMainLooper()).idle();
        frame = PaymentPlugin.getInstance();
        // The frame loads its items asynchronously; the nine items must all be present before any
        // purchase.
        waitFor(() -> frame.getItems().size() == 9);
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    static void sim(String operator) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(operator);
    }

    /** Gives the method the coins' pay config (when given) and the top priority, then buys the coins on the SIM. */
    PriveBexActivity buy(int methodId, String operator, String configKey, Object... config) {
        sim(operator);
        if (configKey != null) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            // config holds key/value pairs in turn and must have an even length. The entry is
            // stored on the item's payConfig and stays there for later buy calls in the same test,
            // which is why the second WoPlus purchase can pass null.
            for (int i = 0; i < config.length; i += 2) entry.put((String) config[i], config[i + 1]);
            frame.findItemByIdentifier(COINS).payConfig.put(configKey, entry);
        }
        // Priority 100 makes the frame choose this method for the purchase.
        frame.getMethod(methodId).priority = 100;
        // Each outcome is stored as status plus message, for example "ERROR null" or "OK {...}".
        frame.purchaseProduct(activity, COINS, 0f, "", "", "", 0, r -> results.add(r.getStatus() + " " + r.getMessage()));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PriveBexActivity payment = Robolectric.buildActivity(PriveBexActivity.class, intent).setup().get();
        // 200 ms of looper time lets delayed posts from the payment activity and the SDK callbacks
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return payment;
    }

    String last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void mmPaysWithTheFirstCompanyOfItsListsAndAnswersItsCodes() {
        assertTrue(((AbstractPaymentPlugin) PluginManager.getInstance(null).getPlugin("pay_mm")).isInitialized());
        assertEquals("0000000000", ((AbstractPaymentPlugin) PluginManager.getInstance(null).getPlugin("pay_mm")).getPayChannelId());
        // Code 1201 gives "ERROR null" with the first app and pay code of the lists; 1001 and 1214
        // give OK with a trade id and sms_statue 888; 1 gives ERROR again.
        buy(37, CM, null);
        assertEquals("ERROR null", last());
        assertEquals("300008000001 30000800000101", SMSPurchase.appId + " " + SMSPurchase.payCode);
        SMSPurchase.code = 1001;
        buy(37, CM, null);
        assertTrue(last(), last().matches("OK \\{.*\"ext_trade_id\":\"T\\d+\".*\"sms_statue\":888.*"));
        SMSPurchase.code = 1214;
        buy(37, CM, null);
        SMSPurchase.code = 1;
        buy(37, CM, null);
        assertTrue(results.get(2).startsWith("OK {"));
        assertEquals("ERROR null", last());
    }

    @Test
    public void unicomPaysThroughMultiModePayOrTheLauncherWithCodesAndToasts() throws Exception {
        // MultiModePay code 2 fails, code 3 pays, and with use_cu_modify set, code 4 cancels; each
        // outcome also shows the matching toast.
        buy(3, CU, null);
        assertEquals("ERROR null", last());
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        MultiModePay.code = 3;
        buy(3, CU, null);
        assertEquals("OK {\"sms_statue\":888}", last());
        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast());
        config("use_cu_modify", "true");
        MultiModePay.code = 4;
        buy(3, CU, null);
        assertEquals("CANCEL null", last());
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        // The flag is restored so that later purchases in the same test run do not go through the
        // modified path.
        config("use_cu_modify", "false");
    }

    @Test
    public void unicomLauncherRecoversFromAFailedLaunchAndDcLoaderFlags() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        MultiModePay.SMSCallBack callback = new MultiModePay.SMSCallBack() {
            public void ButtonCLick(int button) {
            }

            public void SmsResult(int code, String message) {
                codes.add(code);
            }
        };
        MultiModePay.code = 1;
        // The same code reaches the callback differently by context: launching from the
        // application context reports 2, while launching from an activity passes code 1 through,
        // hence "[2, 1]".
        SmsPayLauncher.getInstance().launch(RuntimeEnvironment.getApplication(), "", "", "", "", "6", "001", callback);
        SmsPayLauncher.getInstance().launch(activity, "", "", "", "", "6", "001", callback);
        assertEquals("[2, 1]", codes.toString());
        UnicomPlugin cu = (UnicomPlugin) PluginManager.getInstance(null).getPlugin("pay_cu");
        // Flags 9 and 15 both count as OK, 3 as CANCEL and 2 as ERROR.
        for (int flag : new int[] {9, 15, 3, 2}) {
            cu.new UnipayListener(r -> results.add(r.getStatus().toString())).PayResult("001", flag, "");
        }
        assertEquals("[OK, OK, CANCEL, ERROR]", results.toString());
    }

    @Test
    public void umpayPaysInCents() {
        // The price "1.5" is sent as amount "150" and "2.10" as "210", so yuan strings become
        // whole cents; unpaid gives ERROR, paid gives OK with cpparam echoing merPriv.
        buy(8, NONE, "hfb", "merId", "9001", "goodsId", "001", "goodsPrice", "1.5");
        assertEquals("ERROR null", last());
        assertEquals("150 9001 001", HFSWPay.lastRequest.get("amount") + " " + HFSWPay.lastRequest.get("merId") + " "
                + HFSWPay.lastRequest.get("goodsId"));
        HFSWPay.paid = true;
        buy(8, NONE, "hfb", "merId", "9001", "goodsId", "001", "goodsPrice", "1.5");
        assertEquals("OK {\"sms_statue\":888,\"cpparam\":\"" + HFSWPay.lastRequest.get("merPriv") + "\"}", last());
        buy(8, NONE, "hfb", "merId", "9001", "goodsId", "001", "goodsPrice", "2.10");
        assertEquals("210", HFSWPay.lastRequest.get("amount"));
    }

    @Test
    public void tencentPaysThroughTheCarrierOfTheSimAndReportsEachFailure() {
        Object[] config = {"offer_Id", "1450000001", "game_Id", "g1", "cm_code", "001", "isRepeat", Boolean.FALSE,
                "ct_goods_Id", "ct1", "ct_point_Id", "1", "cu_goods_Id", "cu1", "cu_point_Id", "2",
                "cm_app_id", "300008000001", "cm_app_key", "6A712B6D8C1157CB"};
        // Results in order: an operator-less SIM with mmCode 1201 fails, and with 1001 pays with
        // paymethod 111; two CT purchases with unipayCode 1 end in the "ct pay callback fail or
        // cancel" error; CT with unipayCode 2 pays with 114; CU with unipayCode 0 pays with 113.
        buy(29, NONE, "tencent", config);
        TencentUnipayAPI.mmCode = 1001;
        buy(29, NONE, "tencent", config);
        buy(29, CT, "tencent", config);
        buy(29, CT, "tencent", config);
        TencentUnipayAPI.unipayCode = 2;
        buy(29, CT, "tencent", config);
        TencentUnipayAPI.unipayCode = 0;
        buy(29, CU, "tencent", config);
        assertEquals(6, results.size());
        assertTrue(results.get(0).startsWith("ERROR tencent_sms cmmm pay fail"));
        assertTrue(results.get(1).contains("\"paymethod\":\"111\""));
        assertEquals("ERROR tencent_sms ct pay callback fail or cancel", results.get(3));
        assertEquals("OK {\"paymethod\":\"114\"}", results.get(4));
        assertEquals("OK {\"paymethod\":\"113\"}", results.get(5));
    }

    @Test
    public void woPlusPaysInItsActivityWithASignAndTheSmsCode() {
        // The launched activity gets a 32-digit lowercase hex sign, the price as "6.0" and the
        // channel id "1000" given to PriveBexSettings in setUp.
        PriveBexActivity payment = buy(10, CU, "woplus", "tel", "4000000000");
        ShadowActivity.IntentForResult request = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(ResourceTool.SDK_DATA_REQ, request.requestCode);
        assertTrue(request.intent.getStringExtra("sign").matches("[0-9a-f]{32}"));
        assertEquals("6.0 1000", request.intent.getStringExtra("money") + " " + request.intent.getStringExtra("channelId"));
        // The ordered broadcast's initial code -1 is what the payment relays as sms_code -1 in the
        // result data.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("lab.sodino.sms.send"), null, null, null, -1, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent data = finish(payment, request);
        assertEquals("ERROR null", last());
        assertEquals(-1, data.getIntExtra("sms_code", 0));
        assertEquals("payment failed", ShadowToast.getTextOfLatestToast());
        UnicomWoOpenPaymentMainActivity.resultCode = 0;
        // No config is passed because the woplus entry from the first purchase is still on the
        // item; resultCode 0 makes this run pay.
        payment = buy(10, CU, null);
        finish(payment, shadowOf(payment).getNextStartedActivityForResult());
        assertEquals("OK null", last());
    }

    /**
     * Each method, as the frame chooses it for a product on a SIM it serves or as it is chosen in the pay list, runs
     * to its stand-in's unpaid answer in the purchase callback. The payment activity and the activities it starts run
     * as Android would run them; a dialog's "Pay" or the chosen method is clicked.
     */
    @Test
    public void eachMethodIsReachedThroughTheFrameOnItsSimAndAnswersUnpaid() throws Exception {
        // Each route is {SIM operator, product, button label}; a dialog button matching "Pay" or
        // the label gets clicked, so the last two routes pick Umpay and Alipay from the pay list,
        // and their intents carry no method, giving -1.
        String[][] routes = {{CM, "COINS_SMALL", "1"}, {CM, "COINS_MEDIUM", "37"}, {CM, "ENERGY_REFILL", "11"},
                {CM, "EXTRA_MOVE", "12"}, {CM, "bva.smashthislevel", "29"}, {CU, "COINS_SMALL", "3"},
                {CU, "COINS_MEDIUM", "10"}, {CT, "COINS_SMALL", "2"}, {CT, "COINS_MEDIUM", "7"},
                {CT, "COINS_LARGE", "6"}, {CU, "bva.unlocklevel", "Umpay"}, {CM, "bva.unlocklevel", "Alipay"}};
        PriveBex.PurchaseCallback callback = new PriveBex.PurchaseCallback() {
            public void onPurchaseSucceeded(String id) {
                results.add("paid " + id);
            }

            public void onPurchaseFailed(String id, String message) {
                results.add(id + " " + message);
            }
        };
        List<String> chosen = new ArrayList<String>();
        for (String[] route : routes) {
            sim(route[0]);
            PriveBex.purchaseProduct(activity, route[1], 2, callback);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            chosen.add(String.valueOf(intent.getIntExtra("method", -1)));
            PriveBexActivity payment = Robolectric.buildActivity(PriveBexActivity.class, intent).setup().get();
            boolean clicked = false;
            // Up to 500 rounds of 100 ms looper time, stopping once this route has added its
            // result.
            for (int i = 0; i < 500 && results.size() < chosen.size(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Every started activity is built; an activity-alias resolves to its
                // targetActivity, so the real class is instantiated.
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    ActivityInfo info = activity.getPackageManager().getActivityInfo(started.getComponent(), 0);
                    Activity sdk = Robolectric.buildActivity(Class.forName(info.targetActivity != null ? info.targetActivity
                            : info.name).asSubclass(Activity.class), started).setup().get();
                    // A result is handed back only when the payment activity has started something
                    // for a result.
                    if (shadowOf(payment).getNextStartedActivityForResult() != null) {
                        shadowOf(payment).receiveResult(started, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
                    }
                }
                // The dialog list is copied because a click can dismiss dialogs; at most one click
                // is made per route.
                for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
                    for (Button button : clicked || !dialog.isShowing() ? new ArrayList<Button>() : PaymentFrameTest.buttons(dialog)) {
                        // && short-circuits, so only a matching button is clicked, and once
                        // clicked is true no further dialogs are searched.
                        clicked |= button.getText().toString().matches("Pay|" + route[2]) && button.performClick();
                    }
                }
                Thread.sleep(10);
            }
        }
        assertEquals("[1, 37, 11, 12, 29, 3, 10, 2, 7, 6, -1, -1]", chosen.toString());
        assertEquals("[COINS_SMALL null, COINS_MEDIUM null, ENERGY_REFILL null, EXTRA_MOVE {\"resCode\":1,\"resMsg\":"
                + "\"not paid by the carrier\"}, bva.smashthislevel tencent_sms cmmm pay fail:订购结果：payment failed, "
                + "COINS_SMALL null, COINS_MEDIUM null, COINS_SMALL null, COINS_MEDIUM null, COINS_LARGE 购买失败, "
                + "bva.unlocklevel null, bva.unlocklevel resultStatus: 6001 or sign error]", results.toString());
        // The final Umpay purchase sent goodsId "009".
        assertEquals("009", HFSWPay.lastRequest.get("goodsId"));
    }

    /** Runs the WoPlus activity and hands its result to the payment activity. */
    static Intent finish(PriveBexActivity payment, ShadowActivity.IntentForResult request) {
        // Building the WoPlus activity with the request intent runs it to its result, which is
        // then delivered to the payment activity as its activity result.
        Activity wo = Robolectric.buildActivity(UnicomWoOpenPaymentMainActivity.class, request.intent).setup().get();
        Intent data = shadowOf(wo).getResultIntent();
        shadowOf(payment).receiveResult(request.intent, shadowOf(wo).getResultCode(), data);
        return data;
    }
}
