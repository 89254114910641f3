/*
 * Exercises the payment frame through the PriveBex and Skynet static facades, with TestChannel as
 * the only paying channel. setUp resets the singletons and starts the stub server. It blanks the
 * other pay plugins' configs, registers TestChannel as "pay_test" and names it in
 * openJointOperatePay. It then initializes "pay_ledou" and waits for the nine items and the givens
 * id "g2024". Outcomes are read from the results list, from TestChannel's static params and calls,
 * and from the stub endpoints. The static helpers drain, setStatic, config, waitFor, views and
 * buttons are shared with CarrierPaymentTest.
 */
package com.privebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dornero.android.Skynet;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginInfo;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.privebex.lib.plugin.interfaces.OnPauseListener;
import com.privebex.lib.stats.EventStore;
import com.privebex.lib.stats.HttpClientHelper;
import com.privebex.lib.util.PrefUtil;
import com.s1.data.json.JsonParams;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.LedouPaymentAbstract;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.stub.server.PaymentEndpoints;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Tests of the payment frame through the PriveBex and Skynet facades, the plugins as the registry makes them and the payment activity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFrameTest {
    /**
     * The stub server prices COINS at 6 and UNLOCK at 12, as the price and paid-total asserts
     * show.
     */
    static final String COINS = "com.taltatia.fish.coins100", UNLOCK = "com.taltatia.fish.unlock";

    /** A channel of test code only: it pays when a test sets paid, else answers unpaid. */
    public static class TestChannel extends DynamicPaymentPlugin implements OnPauseListener {
        /**
         * Set by buy before each purchase; pay reads it synchronously.
         */
        static boolean paid;
        /**
         * The parameters of the last pay call, so tests can check pay_from and price.
         */
        static HashMap<String, Object> params;
        /**
         * Lifecycle callbacks in the order they fired; registrationLifecycleAndLogin checks the
         * full sequence.
         */
        static List<String> calls = new ArrayList<String>();

        /**
         * Answers on the calling thread, so the result is known as soon as the payment activity is
         * set up; sms_statue 1 reappears in the order the frame creates.
         */
        public void pay(HashMap<String, Object> p, PluginResultHandler handler) {
            params = p;
            JsonParams data = new JsonParams();
            data.put("sms_statue", 1);
            handler.onHandlePluginResult(paid ? new PluginResult(PluginResult.Status.OK, data)
                    : new PluginResult(PluginResult.Status.ERROR, "unpaid"));
        }

        /** The method the bridge registers for the channel named by openJointOperatePay. */
        public static PaymentMethod getPayMethod(Activity activity) {
            PaymentMethod method = new PaymentMethod();
            method.methodId = 133;
            method.pluginName = "pay_test";
            method.description = "Test pay";
            method.flag = 0x1000;
            // needCreateOrderAfterPaid is what makes the frame post an order after this channel
            // pays, checked in the direct purchase test.
            method.isEnabled = method.showIfPayListAllowed = method.needCreateOrderAfterPaid = true;
            return method;
        }

        public long geNonce() {
            return 0;
        }

        public String getSign() {
            return "";
        }

        public void onFail(Context c, int code, String message) {
            // Registration through PriveBex produces "fail 101" here in the registration test.
            calls.add("fail " + code);
        }

        public void onSuccuess(Context c, String message) {
            calls.add("registered");
        }

        public void onPause(Activity activity) {
            calls.add("pause");
        }

        protected void onInitialize(Context context) {
        }
    }

    Activity activity;
    PaymentPlugin frame;
    final List<String> results = new ArrayList<String>();
    /**
     * Turns purchase callbacks into "ok id" or "fail message" entries.
     */
    final PriveBex.PurchaseCallback purchase = new PriveBex.PurchaseCallback() {
        public void onPurchaseSucceeded(String id) {
            results.add("ok " + id);
        }

        public void onPurchaseFailed(String id, String message) {
            results.add("fail " + message);
        }
    };
    /**
     * Turns redeem callbacks into "redeemed message" or "not redeemed message" entries.
     */
    final PriveBex.RedeemListener redeem = new PriveBex.RedeemListener() {
        public void onRedeemSucceed(String message) {
            results.add("redeemed " + message);
        }

        public void onRedeemFail(String message) {
            results.add("not redeemed " + message);
        }
    };

    /** Lets requests of an earlier test end and their callbacks run before the singletons are reset. */
    static void drain() throws Exception {
        // Polls the shared executor up to 500 times, 10 ms apart (about 5 s), while tasks run or
        // wait in the queue, then proceeds regardless.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.privebex.lib.internal.TaskExecutor.getExecutor();
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(10);
        // Callbacks that finished tasks posted to the main thread run here, before the caller
        // resets anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds the private static field, and set with a null target writes the
        // static value; null makes the singleton be created again on next use.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void config(String key, String value) throws Exception {
        // Writes into SdkEnvironment's private Properties so a key can be overridden for one test;
        // setUp calls it only after SdkEnvironment.init.
        Field field = SdkEnvironment.class.getDeclaredField("config");
        field.setAccessible(true);
        ((Properties) field.get(SdkEnvironment.getInstance())).setProperty(key, value);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms; idling lets main-thread
        // callbacks of background requests run between checks.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Asserts once more, so a condition still false after the rounds fails the test here.
        assertTrue(condition.call());
    }

    @Before
    public void setUp() throws Exception {
        drain();
        setStatic(PluginManager.class, "instance", null);
        setStatic(PaymentPlugin.class, "instance", null);
        setStatic(EventStore.class, "instance", null);
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        config("count_url", LogConfig.serverUrl + "stats/upload");
        config("plugin.pay_wechat", ""); // the frame's tests pay with the test channel only
        config("plugin.pay_alipay", "");
        config("plugin.pay_hfb", "");
        // Non-carrier mode selects the plain message when no method is left;
        // noMethodLeftAnswersCarrierOrPlainMessage switches it briefly.
        config("is_carrier_version", "false");
        TestChannel.paid = false;
        TestChannel.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering under "pay_test" lets the registry create TestChannel by name.
        PluginInfo info = new PluginInfo();
        info.pluginName = "pay_test";
        info.className = TestChannel.class.getName();
        PluginManager.getInstance(activity).register(info);
        config("openJointOperatePay", "pay_test");
        ((LedouPaymentAbstract) PluginManager.getInstance(null).getPlugin("pay_ledou")).initialize(activity, "test_key",
                "test_secret", "1000", r -> TestChannel.calls.add("init " + r.getStatus()));
        shadowOf(Looper.getMainLooper()).idle();
        frame = PaymentPlugin.getInstance();
        // Waits for both the item list and the server's givens id.
        waitFor(() -> frame.getItems().size() == 9 && "g2024".equals(frame.getCurrentGivensId()));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes initSkynet so Skynet starts the next test without a handler.
        setStatic(Skynet.class, "sApiHandler", null);
        SdkServer.stop();
        SdkServer.STATE.remove("payment.givens");
        SdkServer.STATE.remove("payment.profile");
        Field field = SdkEnvironment.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(SdkEnvironment.getInstance(), null); // the shipped config, read again by the next test
    }

    PriveBexActivity startPayment() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails early if the frame launched anything other than the payment activity.
        assertEquals(PriveBexActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity runs the payment; with TestChannel, the result has already been
        // reported when this returns.
        return Robolectric.buildActivity(PriveBexActivity.class, intent).setup().get();
    }

    void buy(String id, boolean paid) {
        // Set before the purchase because TestChannel.pay reads it while the activity is being set
        // up.
        TestChannel.paid = paid;
        PriveBex.purchaseProduct(activity, id, 2, purchase);
        startPayment();
    }

    @Test
    public void directPurchasePaysRecordsAndCreatesTheOrder() throws Exception {
        // The predicted method for COINS is the test channel, since the other pay plugins are
        // blanked in setUp.
        assertEquals("{'method_id':'133','name':'Test pay'}", frame.getPredictPayment(COINS));
        assertEquals("006", frame.getPayConfig(1).get("cmCode"));
        // Adds "OK true" only if UNLOCK's info contains price 12; removing that entry is what
        // keeps the assert on results below exact.
        frame.getProductInfoByIdentifier(UNLOCK, r -> results.add(r.getStatus() + " " + r.getMessage().contains("\"price\":12")));
        results.remove("OK true");
        buy(COINS, true);
        assertEquals("[ok " + COINS + "]", results.toString());
        // A direct purchase marks pay_from "01"; the last-payment button gives "02" and a pay-list
        // choice "03".
        assertEquals("01", TestChannel.params.get("pay_from"));
        assertEquals(6f, (Float) TestChannel.params.get("price"), 0);
        assertEquals(6f, frame.getTotalPaidAmount(), 0);
        // Paying for COINS does not make it owned, while UNLOCK becomes owned in
        // ownedItemsAndThePaidTotal.
        assertFalse(frame.isProductPurchased(COINS));
        waitFor(() -> PaymentEndpoints.ORDERS.size() > 0);
        HashMap<String, String> order = new HashMap<>(PaymentEndpoints.ORDERS.get(PaymentEndpoints.ORDERS.size() - 1));
        assertEquals("101 133 1 1", order.get("product_id") + " " + order.get("paymethod") + " " + order.get("paid")
                + " " + order.get("sms_statue"));
        // The method that paid is remembered as the last method.
        assertEquals(133, PrefUtil.getInt(PaymentPlugin.KEY_LAST_METHOD_ID));
    }

    @Test
    public void onePurchaseAtATimeAndUnpaidAnswers() throws Exception {
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A second purchase while one is pending starts no activity and, as the single result
        // below shows, adds no result.
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(PriveBexActivity.class, first).setup();
        assertEquals("[fail unpaid]", results.toString());
        assertEquals(0f, frame.getTotalPaidAmount(), 0);
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Finishing with NO_TRANSACTION_ID ends the pending purchase without calling the listener,
        // so the next buy can start and only two results exist.
        Bundle lost = new Bundle();
        lost.putInt("transaction_id", PaymentPlugin.NO_TRANSACTION_ID);
        frame.onTransactionFinished(null, lost, new PluginResult(PluginResult.Status.ERROR), 133);
        buy(COINS, false);
        assertEquals("[fail unpaid, fail unpaid]", results.toString());
    }

    @Test
    public void ownedItemsAndThePaidTotal() throws Exception {
        buy(COINS, true);
        buy(UNLOCK, true);
        assertTrue(frame.isProductPurchased(UNLOCK));
        // 6 for COINS plus 12 for UNLOCK.
        assertEquals(18f, frame.getTotalPaidAmount(), 0);
        // An owned item is answered with success at once, with no payment activity.
        PriveBex.purchaseProduct(activity, UNLOCK, 2, purchase);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[ok " + COINS + ", ok " + UNLOCK + ", ok " + UNLOCK + "]", results.toString());
    }

    @Test
    public void noMethodLeftAnswersCarrierOrPlainMessage() throws Exception {
        // With limitDay 10, the method is no longer offered for a second COINS purchase after the
        // first one is paid.
        frame.getMethod(133).limitDay = 10;
        buy(COINS, true);
        // In carrier mode the refusal uses the carrier limit message; in plain mode it uses the
        // no-method message.
        config("is_carrier_version", "true");
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        config("is_carrier_version", "false");
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        // An unknown identifier fails with the item-not-found message; none of these three calls
        // starts an activity.
        PriveBex.purchaseProduct(activity, "no.such.item", 2, purchase);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[ok " + COINS + ", fail " + frame.getString("carrier_pay_out_limit") + ", fail "
                + frame.getString("no_propriate_pay_method") + ", fail " + frame.getString("payment_item_not_found") + "]",
                results.toString());
        assertTrue(results.get(1).contains("carrier"));
    }

    /**
     * Walks the tree depth-first in child order and collects views of the given type, so button
     * indexes follow layout order.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    static List<Button> buttons(Dialog dialog) {
        return views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>());
    }

    @Test
    public void payListLastPaymentAndBackKey() throws Exception {
        frame.getMethod(133).showIfPayListAllowed = false;
        PriveBex.purchaseProduct(activity, UNLOCK, 2, purchase);
        startPayment();
        // UNLOCK with the pay list off still brings up a dialog, taken here as the list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog list = ShadowDialog.getLatestDialog();
        // After 3 seconds of looper time an alert titled "Weekend offer" appears.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("Weekend offer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Pressing back on the list ends the purchase with "fail null".
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[fail null]", results.toString());
        TestChannel.paid = true;
        PriveBex.purchaseProduct(activity, UNLOCK, 2, purchase);
        startPayment();
        waitFor(() -> ShadowDialog.getLatestDialog() != list && buttons(ShadowDialog.getLatestDialog()).size() == 1);
        List<Button> choices = buttons(ShadowDialog.getLatestDialog());
        assertEquals(1, choices.size());
        // The single choice shows the method with a 10% discount label; clicking it pays with
        // pay_from "02".
        assertEquals("Test pay -10%", choices.get(0).getText().toString());
        choices.get(0).performClick();
        assertEquals("02", TestChannel.params.get("pay_from"));
        // With the pay list allowed, COINS gets a two-button dialog; the first button pays with
        // pay_from "03".
        frame.findItemByIdentifier(COINS).allowPayList = true;
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        startPayment();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && buttons(ShadowDialog.getLatestDialog()).size() == 2);
        buttons(ShadowDialog.getLatestDialog()).get(0).performClick();
        assertEquals("03", TestChannel.params.get("pay_from"));
        assertEquals("[fail null, ok " + UNLOCK + ", ok " + COINS + "]", results.toString());
    }

    @Test
    public void anEmptyPayProfileEndsThePaymentWithAnError() throws Exception {
        frame.getMethod(133).showIfPayListAllowed = false;
        // An empty pay profile from the server leaves no method, so the purchase fails with the
        // no-method message.
        SdkServer.STATE.put("payment.profile", "[]");
        PriveBex.purchaseProduct(activity, UNLOCK, 2, purchase);
        startPayment();
        waitFor(() -> results.size() == 1);
        SdkServer.STATE.remove("payment.profile");
        buy(COINS, true);
        frame.findItemByIdentifier(COINS).allowPayList = true;
        PriveBex.purchaseProduct(activity, COINS, 2, purchase);
        startPayment();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && buttons(ShadowDialog.getLatestDialog()).size() == 2);
        SdkServer.STATE.put("payment.profile", "[]");
        // Emptying the profile before choosing other methods makes that choice fail the same way.
        buttons(ShadowDialog.getLatestDialog()).get(1).performClick(); // other payment methods
        waitFor(() -> results.size() == 3);
        String none = "fail " + frame.getString("no_propriate_pay_method");
        assertEquals("[" + none + ", ok " + COINS + ", " + none + "]", results.toString());
    }

    @Test
    public void givensComeFromTheServerStoredCipheredAndEndWithPurchase() throws Exception {
        // The server's givens for COINS include "fish.pearl".
        assertTrue(frame.getGivensForProduct(COINS).contains("\"fish.pearl\""));
        String stored = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("p_givens", "");
        // Stored givens must be non-empty yet not contain "pearl" in plain text.
        assertFalse(stored.isEmpty() || stored.contains("pearl"));
        final String[] list = new String[1];
        PriveBex.SkynetCallBack callback = new PriveBex.SkynetCallBack() {
            public void onSucceeded(String result) {
                list[0] = result;
            }

            public void onFailed(String message) {
                list[0] = "failed";
            }
        };
        PriveBex.getGivensListForProduct(callback);
        waitFor(() -> list[0] != null);
        assertTrue(list[0].startsWith("[{\"" + COINS + "\":[{"));
        // Reaches the frame's private givens syncer and its int state through reflection.
        Field syncer = PaymentPlugin.class.getDeclaredField("givensSyncer"), state = syncer.getType().getDeclaredField("state");
        syncer.setAccessible(true);
        state.setAccessible(true);
        // The check time must be stored before the state is changed, or the restart would not see
        // a recent check.
        waitFor(() -> activity.getSharedPreferences("skynet", 0).contains("last_givens_check_t"));
        state.setInt(syncer.get(frame), 2); // syncing restarts with the givens checked less than a day ago
        String first = list[0];
        list[0] = null;
        PriveBex.getGivensListForProduct(callback);
        // The second request must return exactly the list the first one did.
        waitFor(() -> first.equals(list[0]));
        buy(COINS, true);
        // After COINS is bought its givens are gone, while UNLOCK's hat remains.
        assertEquals("[]", frame.getGivensForProduct(COINS));
        assertTrue(frame.getGivensForProduct(UNLOCK).contains("fish.hat"));
    }

    void restartWithGivens(String givens) throws Exception {
        // The full reset runs between tearDown and setUp so the stub server starts with the new
        // givens.
        tearDown();
        SdkServer.STATE.put("payment.givens", givens);
        // Clears cached givens and the last check time, so the new server givens are loaded rather
        // than old ones.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        activity.getSharedPreferences("skynet", 0).edit().clear().commit();
        setUp();
    }

    @Test
    public void givensOneHitAndExpiry() throws Exception {
        String gift = "[{\"product_identifier\":\"" + COINS + "\",\"gift\":[{\"name\":\"Pearl\"}]},"
                + "{\"product_identifier\":\"" + UNLOCK + "\",\"gift\":[{\"name\":\"Hat\"}]}]";
        // The id stays "g2024" because setUp waits for that id.
        restartWithGivens("{\"id\":\"g2024\",\"one_hit\":1,\"expired\":4102444800000,\"list\":" + gift + "}");
        buy(COINS, true);
        // With one_hit 1, one purchase ends the givens for every product, not just the one bought.
        assertEquals("[]", frame.getGivensForProduct(UNLOCK));
        restartWithGivens("{\"id\":\"g2024\",\"one_hit\":0,\"expired\":1000,\"list\":" + gift + "}");
        // With expired 1000 and one_hit 0, no givens are offered even without a purchase.
        assertEquals("[]", frame.getGivensForProduct(UNLOCK));
    }

    @Test
    public void redeemCodesAndTheirErrors() throws Exception {
        // The codes run in order, each waiting for exactly one new result; the second use of
        // FISHGOLD2024 is refused as already used.
        for (String code : new String[] {"FISHGOLD2024", "NOSUCHCODE1", "FISHOLD2019", "OTHERGAME01", "FISHPRICE01",
                "FISHGOLD2024", "FISH01"}) {
            int before = results.size();
            PriveBex.getRedeemResult(activity, code, redeem);
            waitFor(() -> results.size() == before + 1);
        }
        assertEquals("[redeemed " + COINS + ", not redeemed This code does not exist, not redeemed This code has expired, "
                + "not redeemed This code is for another game, not redeemed The price of this code is wrong, "
                + "not redeemed This code has been used already, not redeemed The code could not be redeemed]", results.toString());
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("context", activity);
        // The order id makes the redeem plugin refuse the payment before redeeming, so the code
        // stays unused.
        order.put("id", "101"); // as a payment with an order: refused, and the code is not redeemed
        order.put("redeemcode", "FISHLEVELS01");
        ((AbstractPaymentPlugin) PluginManager.getInstance(null).getPlugin("pay_redeem")).pay(order, r -> results.add(r.getMessage()));
        // Waits for the background request and runs its posted callback before the result is
        // checked.
        drain();
        // Removing the eighth entry returns the refusal message and leaves the seven redeem
        // results.
        assertEquals(frame.getString("no_propriate_pay_method"), results.remove(7));
        assertEquals(7, results.size());
    }

    void initSkynet() throws Exception {
        // Installs a main-looper handler in Skynet's private field, which its facade calls need in
        // this test.
        setStatic(Skynet.class, "sApiHandler", new Handler(Looper.getMainLooper()));
    }

    @Test
    public void skynetReachesTheBridgeForRedeemViewExitSoundAndGivens() throws Exception {
        initSkynet();
        // The bridge reports sound status 3 and non-operator mode, and UNLOCK's givens include
        // "Golden hat".
        assertEquals(3, Skynet.getSoundStatus());
        assertFalse(Skynet.isOperaterVersion());
        assertTrue(Skynet.getGivensForProduct(UNLOCK).contains("Golden hat"));
        Skynet.showRedeemView(activity, new Skynet.RedeemListener() {
            public void onRedeemSucceed(String message) {
                results.add("redeemed " + message);
            }

            public void onRedeemFail(String message) {
                results.add("not redeemed " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Types the code into the redeem view's first text field; its first button submits, and
        // UNLOCK is redeemed.
        views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("FISHLEVELS01");
        buttons(dialog).get(0).performClick();
        waitFor(() -> results.size() == 1);
        Skynet.showExit(activity, new Skynet.ExitCallback() {
            public void onExitCanceled() {
                results.add("stay");
            }

            public void onExitConfirmed() {
                results.add("exit");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit dialog asks "Quit the game?"; its positive button confirms the exit.
        assertEquals("Quit the game?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[redeemed " + UNLOCK + ", exit]", results.toString());
    }

    @Test
    public void splashStartsTheGameClass() {
        Activity splash = Robolectric.buildActivity(com.privebex.android.impl.ui.SkynetSplashActivity.class).setup().get();
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The splash activity launches the configured game activity and finishes itself.
        assertEquals("com.taltatia.mortar.MortarGameActivity", game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void statisticsGoToCountUrlWithTheUserOnceLoggedIn() throws Exception {
        // Startup uploads an event with that tag before any login.
        waitFor(() -> PaymentEndpoints.EVENTS.stream().anyMatch(e -> e.contains("|q000103|")));
        UserInterface user = (UserInterface) PluginManager.getInstance(null).getPlugin("user");
        user.login(activity, "", UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT, r -> results.add("login"));
        waitFor(() -> results.contains("login"));
        // The logged-in user's id must then appear in the unpaid purchase's event and in a
        // recorded click.
        String uid = ((com.dornero.android.user.frame.UserPlugin.User) user.getSkynetUser().getData()).userID;
        buy(COINS, false);
        waitFor(() -> PaymentEndpoints.EVENTS.stream().anyMatch(e -> e.contains("|" + uid + "|s000101|01|")));
        waitFor(() -> PaymentEndpoints.CLICKS.stream().anyMatch(c -> uid.equals(c.get("uid"))));
        // Each call waits up to 10 seconds for its answer; going past the 20 per route means
        // refused uploads must free their connections for the loop to end.
        for (int i = 0; i < 21; i++) { // uploads the server refuses, more than the 20 connections of a route
            HttpClientHelper.requestAsync(LogConfig.serverUrl + "error", "POST", "", null).get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void registrationLifecycleAndLogin() throws Exception {
        PriveBex.registerPaymentPlugin(activity, TestChannel.class, TestChannel.getPayMethod(activity));
        PriveBex.onPause(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // setUp's "init OK" comes first, then registration's two callbacks, then onPause.
        assertEquals("[init OK, registered, fail 101, pause]", TestChannel.calls.toString());
        buy(COINS, true);
        PriveBex.setAccountInfo(activity, new PriveBexAccount("u1", "Dory", "t", ""));
        // Setting account info after a paid purchase resets the stored last method id to -1.
        assertEquals(-1, PrefUtil.getInt(PaymentPlugin.KEY_LAST_METHOD_ID));
    }
}
