/*
 * Robolectric tests of the Qihoo plugins as PluginManager creates them, driven through their
 * methods, the Qihoo Skynet facade and the server stub. setUp nulls the singletons of
 * PluginManager, UserPlugin, LoginConfig, QihooPlugin and com.dornero.android.Skynet's handler by
 * reflection, clears the stored tokens, starts the stub and builds an activity, so each test gets
 * a fresh registry and a logged-out start. Matrix is read through lastIntent to check what the
 * plugin sent and steered through payErrorCode for pay outcomes. Every result reaching handler is
 * recorded as a string in results, and waitFor polls until a count is reached.
 */
package com.dornero.android.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dornero.android.SkynetSettings;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginInfo;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.util.PrefUtil;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.s1.lib.internal.CustomMethodManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.InitializeAbstract;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Qihoo plugins ("user_qihoo_sns", "pay_qihoo") as the registry makes them, with the Qihoo facade and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QihooTest {
    /** Arms the facade without initialize. */
    static class Facade extends Skynet {
        static void arm() {
            // Posting to the main looper lets the facade run its calls without Skynet.initialize.
            sApiHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** An "init" plugin that does nothing, so that Skynet.initialize runs without the real init plugin. */
    public static class NoInit extends InitializeAbstract {
        protected void onInitialize(android.content.Context context) {
        }

        /**
         * Every method is empty, so initialize through this plugin reports nothing to its handler.
         */
        public void initialize(Activity a, String k, String s, PluginResultHandler2 h, boolean login) {
        }

        public void checkUpdate(Map<String, Object> i, PluginResultHandler2 h) {
        }

        public void versionUpdate(Map<String, Object> i, PluginResultHandler2 h) {
        }

        public void versionUpdateCheck(Map<String, Object> i, PluginResultHandler2 h) {
        }

        public void getGameConfig(int t, Map<String, String> e, PluginResultHandler2 h) {
        }

        public void getChargePointConfigInfos(Map<String, String> p, PluginResultHandler2 h) {
        }
    }

    final List<String> results = new ArrayList<String>();
    /**
     * Each entry is the status, then a space and the message if there is one; status OK with
     * message "[]" is stored as "OK []".
     */
    final PluginResultHandler2 handler = r -> results.add(r.getStatus() + (r.getMessage() == null ? "" : " " + r.getMessage()));
    Activity activity;
    QihooPlugin qihoo;

    static Field field(String cls, String name) throws Exception {
        // Looks up a declared field by class name and opens it; the static fields here are then
        // set with a null receiver.
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 rounds of 10 ms, idling the main looper, then fails with "timed out" if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    @Before
    public void setUp() throws Exception {
        for (String cls : new String[] {"com.s1.lib.plugin.PluginManager", "com.dornero.android.user.frame.UserPlugin",
                "com.dornero.android.user.frame.LoginConfig", "com.dornero.android.Skynet"}) {
            // Skynet keeps its handler in sApiHandler, the other classes their singleton in
            // instance; nulling them makes the next getInstance build new objects.
            field(cls, cls.endsWith("Skynet") ? "sApiHandler" : "instance").set(null, null);
        }
        // Cleared so getInstance returns the plugin the registry creates in this test, which the
        // first test checks with assertSame.
        field(QihooPlugin.class.getName(), "me").set(null, null);
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // Both tokens are cleared so no test starts logged in.
        SdkEnvironment.getInstance().setAttribute("access_token", null);
        SdkEnvironment.getInstance().setAttribute("token_secret", null);
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().setCurrentActivity(activity);
        // Reset every test; the pay test sets its own codes.
        Matrix.payErrorCode = -1;
        qihoo = (QihooPlugin) PluginManager.getInstance(activity).getPlugin("user_qihoo_sns");
    }

    @After
    public void tearDown() throws Exception {
        field("com.dornero.android.Skynet", "sApiHandler").set(null, null);
        SdkServer.stop();
    }

    void login() throws Exception {
        qihoo.showLoginView(activity, "", handler);
        // Login is done once exactly one result has arrived.
        waitFor(() -> results.size() == 1);
    }

    @Test
    public void loginThroughTheUserPluginBindsTheQihooAccount() throws Exception {
        assertSame(QihooPlugin.getInstance(), qihoo);
        assertEquals("Retry", qihoo.resourceLoader.getString("retry"));
        login();
        assertTrue(results.get(0).startsWith("OK"));
        assertEquals(257, Matrix.lastIntent.getIntExtra("function_code", 0));
        // The token is "fish_qihoo_key." plus the package name, and it is also stored in prefs
        // under "qihoo_token".
        assertEquals("fish_qihoo_key." + activity.getPackageName(), qihoo.getQihooToken());
        assertEquals(qihoo.getQihooToken(), PrefUtil.getString("qihoo_token"));
        UserInterface user = (UserInterface) PluginManager.getInstance(null).getPlugin("user");
        assertTrue(user.isAuthorized());
        // The Qihoo user id is "360" prefixed to the user plugin's PID.
        assertEquals("360" + user.getExtendValue("PID"), qihoo.getQihooUserId());
        assertTrue(qihoo.getQihooUserInfo().contains("\"displayName\":\"" + user.getExtendValue("NICK_NAME") + "\""));
        // A token reply without its data gives no token.
        assertNull(TokenParser.parseTokenInfo("{\"errno\":0}").accessToken);
    }

    @Test
    public void leaderboardLogsInFirstAndRunsOneRequestAtATime() throws Exception {
        qihoo.getFriendLeaderboard("", 1, 10, handler);
        // Made while the first request is still running; within the wait only one result arrives.
        qihoo.getFriendLeaderboard("", 0, 10, handler);
        waitFor(() -> results.size() == 1);
        assertEquals("[OK []]", results.toString());
        // The start sent is page times size: 1 and 10 give "10", and later 0 and 10 give "0".
        assertEquals("10", Matrix.lastIntent.getStringExtra("start"));
        assertEquals(522, Matrix.lastIntent.getIntExtra("function_code", 0));
        // The leaderboard call logged in before running its request.
        assertTrue(qihoo.isAuthorized());
        qihoo.getFriendLeaderboard("", 0, 10, handler);
        waitFor(() -> results.size() == 2);
        assertEquals("0", Matrix.lastIntent.getStringExtra("start"));
    }

    @Test
    public void facadePushScoreInvitesAndExit() throws Exception {
        Facade.arm();
        com.dornero.android.Skynet.CallBack push = new com.dornero.android.Skynet.CallBack() {
            public void onSucceeded() {
                results.add("pushed");
            }

            public void onFailed(String message) {
                results.add("push failed " + message);
            }
        };
        Skynet.pushMessage(activity, "Take this", "360100001", Skynet.MSG_TYPE_GIFT, push);
        shadowOf(Looper.getMainLooper()).idle();
        // Before login the push fails right away with "not login.".
        assertEquals("[push failed not login.]", results.toString());
        results.clear();
        login();
        Skynet.pushMessage(activity, "Take this", "360100001", Skynet.MSG_TYPE_GIFT, push);
        // Two results: one from login, then "pushed".
        waitFor(() -> results.size() == 2);
        assertEquals("gift", Matrix.lastIntent.getStringExtra("type"));
        Skynet.reportActivityScore("1200", "board1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(516, Matrix.lastIntent.getIntExtra("function_code", 0));
        // The score and board id go out as the "score" and "topnid" extras.
        assertEquals("1200 board1", Matrix.lastIntent.getStringExtra("score") + " " + Matrix.lastIntent.getStringExtra("topnid"));
        // The invite result here is empty, so the entry is "invited " with a trailing space.
        Skynet.showInvitedFriendsView(activity, result -> results.add("invited " + result));
        waitFor(() -> results.size() == 3);
        Skynet.showExit(activity, new com.dornero.android.Skynet.ExitCallback() {
            public void onExitCanceled() {
                results.add("stay");
            }

            public void onExitConfirmed() {
                results.add("exit");
            }
        });
        waitFor(() -> results.size() == 4);
        // subList(1, 4) skips the login result at index 0.
        assertEquals("[pushed, invited , exit]", results.subList(1, 4).toString());
        // A reply with which 0 reaches the handler through ExitCallback as CANCEL.
        new ExitDispatcher(new ExitCallback(qihoo, handler), activity).onFinished("{\"which\":0}");
        assertEquals("CANCEL", results.get(4));
    }

    @Test
    public void initializeRegistersTheCustomMethods() throws Exception {
        PluginInfo init = new PluginInfo();
        init.pluginName = "init";
        init.className = NoInit.class.getName();
        // Registered under "init" so Skynet.initialize uses NoInit in place of the real init
        // plugin.
        PluginManager.getInstance(null).register(init);
        Skynet.initialize(activity, new SkynetSettings("test_key", "test_secret"), null, false);
        shadowOf(Looper.getMainLooper()).idle();
        Field providers = CustomMethodManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        // The private providers list shows that initialize registered the Qihoo plugin for custom
        // methods.
        assertTrue(((List<?>) providers.get(CustomMethodManager.getInstance())).contains(qihoo));
    }

    @Test
    public void payLogsInFirstReportsOnceAndHandlesItsResultCodes() throws Exception {
        login();
        results.clear();
        // Dropping the token forces pay to log in again before paying.
        qihoo.tokenInfo = null;
        AbstractPaymentPlugin pay = (AbstractPaymentPlugin) PluginManager.getInstance(null).getPlugin("pay_qihoo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("context", activity);
        params.put("price", 6f);
        params.put("name", "100 coins");
        params.put("id", "101");
        params.put("game.name", "Fish Out Of Water");
        final List<String> paid = new ArrayList<String>();
        Matrix.payErrorCode = 0;
        pay.pay(params, r -> paid.add(r.getStatus().toString()));
        waitFor(() -> paid.size() == 1);
        // Price 6 goes out in hundredths as "600", and the order id is 24 characters long.
        assertEquals("600", Matrix.lastIntent.getStringExtra("amount"));
        assertEquals(24, Matrix.lastIntent.getStringExtra("app_order_id").length());
        pay.onWindowFocusChanged(activity, true);
        // Each code is set before its pay call; the results come back in order, -1 as CANCEL, 1 as
        // ERROR and 4009911 as OK.
        for (int code : new int[] {-1, 1, 4009911}) {
            Matrix.payErrorCode = code;
            pay.pay(params, r -> paid.add(r.getStatus().toString()));
        }
        Matrix.payErrorCode = 0;
        waitFor(() -> paid.size() == 4);
        // The first pay produced exactly one result before the three coded ones.
        assertEquals("[OK, CANCEL, ERROR, OK]", paid.toString());
    }
}
