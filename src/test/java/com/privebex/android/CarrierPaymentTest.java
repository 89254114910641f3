/*
 * Runs the carrier payment channels from purchase call to callback result. setUp resets the
 * registry, frame and event-store singletons, starts the stub server and waits for the frame's
 * nine items. Each test then calls only to leave a single method enabled and set the SIM operator,
 * and buy to start a purchase and build the payment activity from the launched intent. last reads
 * the newest callback string. Static outcome fields on the SDK stub classes choose each channel's
 * answer, and tearDown puts them back so one test's choice doesn't reach the next. Server-side
 * effects are polled from the stub endpoints' recorded orders, events and switch requests.
 */
package com.privebex.android;

import static com.privebex.android.PaymentFrameTest.COINS;
import static com.privebex.android.PaymentFrameTest.UNLOCK;
import static com.privebex.android.PaymentFrameTest.buttons;
import static com.privebex.android.PaymentFrameTest.config;
import static com.privebex.android.PaymentFrameTest.setStatic;
import static com.privebex.android.PaymentFrameTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.estore.ui.CTEStoreSDKActivity;
import com.privebex.android.payment.frame.MethodsSyncer;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.bean.Item;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.dialog.TipDialog;
import com.privebex.lib.plugin.interfaces.StandardAbstract;
import com.privebex.lib.stats.EventStore;
import com.privebex.lib.util.PrefUtil;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.stub.server.CarrierEndpoints;
import com.s1.stub.server.PaymentEndpoints;
import com.s1.stub.server.SdkServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The China Mobile and China Telecom channels, reached from the payment frame as the registry creates them. */
@RunWith(RobolectricTestRunner.class)
public class CarrierPaymentTest {
    Activity activity;
    PaymentPlugin frame;
    /**
     * Each purchase or exit callback appends "status message" here, in arrival order.
     */
    final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Lets the previous test's background requests finish before their targets are replaced
        // below, so late callbacks don't reach this test's fresh objects.
        PaymentFrameTest.drain();
        // Nulling these static instances forces the registry, frame and event store to be built
        // again for this test.
        setStatic(PluginManager.class, "instance", null);
        setStatic(PaymentPlugin.class, "instance", null);
        setStatic(EventStore.class, "instance", null);
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // The stub server's returned port becomes the base URL for every SDK request.
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        config("count_url", LogConfig.serverUrl + "stats/upload");
        // Cleared so the event checks below see only this test's uploads.
        PaymentEndpoints.EVENTS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The frame is fetched from the registry by the name "payment", so the carrier channels
        // are created the way the registry creates them.
        frame = (PaymentPlugin) PluginManager.getInstance(activity).getPlugin("payment");
        // Items load in the background; polling until all nine are present keeps every test from
        // racing the load.
        waitFor(() -> frame.getItems().size() == 9);
    }

    @After
    public void tearDown() throws Exception {
        SdkServer.stop();
        // Drops the response code that the online-pay test gives the stub server.
        SdkServer.STATE.remove("carrier.resCode");
        // Clears the carrier name that exit sets for the exit dialog.
        config("pay", "");
        // Restores the stub outcomes; payResult 2 is the value that yields "ERROR null" in the
        // result-code test.
        GameInterface.payResult = 2;
        EgamePay.outcome = EgamePay.CANCELLED;
        CTEStoreSDKActivity.resultCode = -1;
    }

    /** Leaves only the given method enabled, on a SIM of the given operator, for items with the given pay config. */
    void only(int methodId, String simOperator, String configKey, HashMap<String, Object> codes) {
        // Every other method is disabled, so the frame has exactly one candidate for each
        // purchase.
        for (PaymentMethod m : frame.getMethods()) m.isEnabled = m.methodId == methodId;
        // Sets the operator on Robolectric's telephony shadow, which is what the channels'
        // operator checks read.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        for (Item item : frame.getItems()) {
            // With the pay list off, the frame goes straight to the single enabled method instead
            // of showing a choice dialog.
            item.allowPayList = false;
            // A null key leaves each item's pay config untouched; an empty map gives the channel
            // no codes, which the result-code test shows ends in "ERROR not_supported".
            if (configKey != null) item.payConfig.put(configKey, codes);
        }
    }

    PriveBexActivity buy(String id) {
        // The handler records status and message as one string that last() returns.
        frame.purchaseProduct(activity, id, 0f, "", "", "", 0, r -> results.add(r.getStatus() + " " + r.getMessage()));
        // Robolectric does not run started activities, so the intent the frame launched is taken
        // here and built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PriveBexActivity pay = Robolectric.buildActivity(PriveBexActivity.class, intent).setup().get();
        // Runs the work that building the activity posted to the main looper, so channels that
        // answer at once have reported before buy returns.
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    String last() {
        // Throws IndexOutOfBoundsException when no callback has arrived yet, which fails the test
        // at that point.
        return results.get(results.size() - 1);
    }

    void exit(String carrier, int button) throws Exception {
        // The "pay" config picks which carrier's exit dialog showExit shows; the tests use "cm"
        // and "ct".
        config("pay", carrier);
        ((StandardAbstract) PluginManager.getInstance(null).getPlugin("standard")).showExit(activity,
                r -> results.add("exit " + r.getStatus()));
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button gives "exit OK" and the negative one "exit CANCEL", as the tests
        // assert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chinaMobileBillsTheCmCodeActivatesAndExits() throws Exception {
        only(1, "46000", null, null);
        // payResult 1 makes the stub SDK report success.
        GameInterface.payResult = 1;
        buy(UNLOCK);
        assertTrue(last(), last().startsWith("OK {") && last().contains("\"sms_statue\":-1")
                && last().contains("\"cpparam\":\"1") && last().contains("\"o_channel\":\"\""));
        // UNLOCK still counts as purchased after its in-memory flag is cleared, so
        // isProductPurchased does not rely on isOwned alone.
        frame.findItemByIdentifier(UNLOCK).isOwned = false;
        assertTrue(frame.isProductPurchased(UNLOCK));
        assertFalse(frame.isProductPurchased(COINS));
        // The order created after the paid activation must reach the stub server carrying
        // sms_statue -1.
        waitFor(() -> PaymentEndpoints.ORDERS.stream().anyMatch(o -> "-1".equals(o.get("sms_statue"))));
        exit("cm", DialogInterface.BUTTON_POSITIVE);
        assertEquals("exit OK", last());
        // Called after a paid activation only to check that the startup hook runs without
        // throwing.
        PaymentPlugin.onApplicationCreate(activity);
    }

    @Test
    public void chinaMobileResultCodesAndTheNextPaymentsSmsStatus() throws Exception {
        only(1, "46000", null, null);
        // payResult 4 still returns the sms_statue field, and COINS carries no cpparam.
        GameInterface.payResult = 4;
        buy(COINS);
        assertTrue(last(), last().contains("\"sms_statue\":-1") && !last().contains("cpparam"));
        GameInterface.payResult = 3;
        buy(COINS);
        assertEquals("CANCEL null", last());
        // Waits for the cancellation to be uploaded as an event with that tag.
        waitFor(() -> PaymentEndpoints.EVENTS.stream().anyMatch(e -> e.contains("|x000104|")));
        GameInterface.payResult = 2;
        buy(COINS);
        assertEquals("ERROR null", last());
        // An empty "cm" code map leaves the channel no billing code to use.
        only(1, "46000", "cm", new HashMap<String, Object>());
        buy(COINS);
        assertEquals("ERROR not_supported", last());
    }

    @Test
    public void chinaMobileMpOrSmsBySwitchCachedForADay() throws Exception {
        only(11, "46000", "cm_mp", new HashMap<String, Object>());
        GameInterface.payResult = 1;
        // Baseline count, so only this test's switch requests are counted.
        int requests = CarrierEndpoints.SWITCH_REQUESTS.get();
        buy(COINS);
        // With no cached switch value, the first purchase bills in "sms" mode; its switch response
        // is then stored as CM_MP_CONFIG "1".
        assertEquals("001 sms", GameInterface.lastBilling);
        assertTrue(last(), last().startsWith("OK {\"cpparam\""));
        waitFor(() -> "1".equals(PrefUtil.getString("CM_MP_CONFIG")));
        buy(COINS);
        // The cached "1" selects "ui" mode without asking the server again, so the count rises by
        // exactly one.
        assertEquals("001 ui", GameInterface.lastBilling);
        assertEquals(requests + 1, CarrierEndpoints.SWITCH_REQUESTS.get());
        // Backdates the cache by 25 hours, past one day, so the next purchase asks the switch
        // again even though the user cancels it.
        PrefUtil.putLong("CM_MP_CONFIG_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L);
        GameInterface.payResult = 3;
        buy(COINS);
        assertEquals("CANCEL null", last());
        waitFor(() -> CarrierEndpoints.SWITCH_REQUESTS.get() == requests + 2);
        Item coins = frame.findItemByIdentifier(COINS);
        // The method syncer offers one method for COINS at its normal price; a price of 30 and a
        // price of 7 both leave none.
        assertEquals(1, new MethodsSyncer(coins).list().size());
        coins.product.price = 30;
        assertEquals("an excluded price", 0, new MethodsSyncer(coins).list().size());
        coins.product.price = 7;
        assertEquals("a price without code", 0, new MethodsSyncer(coins).list().size());
    }

    Dialog payDialog() {
        // The online-pay channel shows its choices in a plain dialog, which this returns for
        // button clicks.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chinaMobileOnlinePayChecksTheSignature() throws Exception {
        only(12, "46000", "cm_yyjd", new HashMap<String, Object>());
        buy(COINS);
        // The first button cancels, giving "CANCEL User cancel".
        buttons(payDialog()).get(0).performClick();
        assertEquals("CANCEL User cancel", last());
        // Makes the stub server answer the online payment with resCode 0.
        SdkServer.STATE.put("carrier.resCode", 0);
        buy(COINS);
        buttons(payDialog()).get(1).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof TipDialog);
        // Success is reported only after the tip dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK {\"resCode\":0,\"resMsg\":\"paid\"}", last());
        // A different secret breaks the check of the server's signed answer, so the same body
        // comes back as ERROR; the URL is set again after each init with the running server's
        // port.
        SdkEnvironment.init(activity, "test_key", "not_the_secret");
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.port() + "/";
        buy(COINS);
        buttons(payDialog()).get(1).performClick();
        waitFor(() -> results.size() == 3);
        assertEquals("ERROR {\"resCode\":0,\"resMsg\":\"paid\"}", last());
        SdkEnvironment.init(activity, "test_key", "test_secret");
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.port() + "/";
        // Turning off the network filter keeps method 12 on offer with no active network, so the
        // tap reaches the channel and yields "ERROR null".
        frame.getMethod(12).needNetworkFilter = false;
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        buy(COINS);
        buttons(payDialog()).get(0).performClick();
        assertEquals("ERROR null", last());
    }

    @Test
    public void chinaTelecomEgameReportsSuccessOnFocusAndExits() throws Exception {
        only(2, "46003", null, null);
        EgamePay.outcome = EgamePay.PAID;
        PriveBexActivity pay = buy(COINS);
        // A paid outcome is not reported during buy, nor after 100 ms of looper time.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(results.isEmpty());
        // Only when the payment activity regains window focus does the paid result arrive, with
        // sms_statue -1 and a cpparam of "1" followed by digits.
        pay.onWindowFocusChanged(true);
        assertTrue(last(), last().matches("OK \\{\"sms_statue\":-1,\"cpparam\":\"1\\d+\"}"));
        // Failure and cancellation, unlike payment, are reported without any focus change once 100
        // ms pass.
        for (int outcome : new int[] {EgamePay.FAILED, EgamePay.CANCELLED}) {
            EgamePay.outcome = outcome;
            buy(COINS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Entries 1 and 2 are the failed and cancelled runs, after the paid result at index 0.
        assertEquals("[ERROR null, CANCEL null]", results.subList(1, 3).toString());
        exit("ct", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("exit CANCEL", last());
    }

    @Test
    public void chinaTelecomEstoreResultCodes() throws Exception {
        HashMap<String, Object> codes = new HashMap<String, Object>();
        codes.put("cteCode", "90210");
        only(7, "46003", "cte", codes);
        // Result codes 0, -1 and 5 map to OK, CANCEL and ERROR, in that order.
        for (int code : new int[] {0, -1, 5}) {
            CTEStoreSDKActivity.resultCode = code;
            PriveBexActivity pay = buy(COINS);
            // The payment activity starts the store SDK for a result; clearing the started list
            // keeps this intent from being taken as the next payment intent by buy.
            Intent store = shadowOf(pay).getNextStartedActivityForResult().intent;
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // The item's cteCode is sent as appcode, alongside channel id "2234".
            assertEquals("90210 2234", store.getStringExtra("appcode") + " " + store.getStringExtra("channelId"));
            Activity sdk = Robolectric.buildActivity(CTEStoreSDKActivity.class, store).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The stub SDK activity's result code and intent are fed back to the payment activity,
            // which turns them into the callback result.
            shadowOf(pay).receiveResult(store, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        }
        assertEquals("[OK null, CANCEL null, ERROR null]", results.toString());
    }
}
