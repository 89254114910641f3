/*
 * Tests the "user" plugin as PluginManager builds it, talking to a local SdkServer on Robolectric.
 * fresh writes u_list and need_open_id into SdkEnvironment's private config, clears the
 * PluginManager, UserPlugin and LoginConfig singletons by reflection, and registers two login ways
 * backed by WayPlugin plus a LoginWatcher, so the "user" plugin is built again from those
 * settings. Logins run off the main thread: waitFor pumps the main looper until a condition holds,
 * and handler collects each PluginResult2 into results in arrival order. Facade arms Skynet's
 * static API handler so the login dialog can be opened through the public facade, and tearDown
 * puts back the default settings and singletons.
 */
package com.dornero.android.user.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dornero.android.Skynet;
import com.dornero.android.user.frame.bean.Account;
import com.dornero.android.user.frame.bean.RegisterInfo;
import com.dornero.android.user.frame.ui.LoginDialog;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginInfo;
import com.s1.data.json.JsonParams;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.LoginAbstract;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.stub.server.SdkServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The "user" plugin as the registry makes it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {
    /** A login way of u_list: signs in by getting a fresh account's token from the server. */
    public static class WayPlugin extends LoginAbstract {
        /**
         * Counts login calls across all instances the registry makes; static because the test
         * never holds those instances, and reset to zero in setUp.
         */
        static int calls;

        protected void onInitialize(Context context) {
        }

        /**
         * Registers a fresh account on the server with a default nickname and returns its
         * token_key and token_secret as the success data; extraInfo is not used, so any extra info
         * in the final result comes from the user plugin.
         */
        public void login(Activity activity, String extraInfo, PluginResultHandler2 callback) {
            calls++;
            RegisterInfo info = (RegisterInfo) TaskExecutor.request("POST", "account/register",
                    Collections.singletonMap("is_default_nick", "1"), 0, RegisterInfo.class, 5000L);
            HashMap<String, String> token = new HashMap<String, String>();
            token.put("token_key", info.token_key);
            token.put("token_secret", info.token_secret);
            callback.onHandlePluginResult(PluginResult2.success(token));
        }
    }

    /** A plugin told about logins. */
    public static class LoginWatcher extends Plugin implements OnLoginListener {
        /**
         * Counts onUserLoggedIn calls; the background login test expects one per completed login.
         */
        static int told;

        protected void onInitialize(Context context) {
        }

        public void onUserLoggedIn(UserInterface user) {
            told++;
        }
    }

    /** Lets the test arm (and disarm) the facade without the init plugin. */
    static class Facade extends Skynet {
        /**
         * Sets Skynet's static sApiHandler to a main-looper handler, or back to null; the dialog
         * tests arm it before calling Skynet.showLoginView, and tearDown disarms it.
         */
        static void arm(boolean on) {
            sApiHandler = on ? new Handler(Looper.getMainLooper()) : null;
        }
    }

    /**
     * Filled by handler in arrival order; tests read entries by index and clear the list between
     * phases so indexes start at zero again.
     */
    private final List<PluginResult2> results = new ArrayList<PluginResult2>();
    private final PluginResultHandler2 handler = new PluginResultHandler2() {
        public void onHandlePluginResult(PluginResult2 result) {
            results.add(result);
        }
    };
    private Activity activity;
    private String url;
    private UserPlugin plugin;

    @Before
    public void setUp() throws Exception {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // Clears both token attributes so a token set by an earlier test is not picked up.
        SdkEnvironment.getInstance().setAttribute("access_token", null);
        SdkEnvironment.getInstance().setAttribute("token_secret", null);
        url = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        LogConfig.serverUrl = url;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default settings: both ways in u_list and no open id.
        plugin = fresh("2:user_qihoo_sns,3:user_sina", "false");
        WayPlugin.calls = 0;
        LoginWatcher.told = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the settings setUp uses, since tests change them through fresh.
        config().setProperty("u_list", "2:user_qihoo_sns,3:user_sina");
        config().setProperty("need_open_id", "false");
        Facade.arm(false);
        reset();
        SdkServer.stop();
    }

    private static Properties config() throws Exception {
        return (Properties) field(SdkEnvironment.class, "config").get(SdkEnvironment.getInstance());
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Drops the registry and the singletons made from the settings. */
    private static void reset() throws Exception {
        // Nulling the static instance fields makes the next getInstance calls build new objects
        // that read the current config.
        field(PluginManager.class, "instance").set(null, null);
        field(UserPlugin.class, "instance").set(null, null);
        field(LoginConfig.class, "instance").set(null, null);
    }

    /** A new registry with the test ways and watcher, and the "user" plugin it makes for these settings. */
    private static UserPlugin fresh(String uList, String needOpenId) throws Exception {
        config().setProperty("u_list", uList);
        config().setProperty("need_open_id", needOpenId);
        reset();
        // Both way names map to WayPlugin, so whichever way the user plugin calls ends in
        // WayPlugin.login; test_watcher registers a LoginWatcher, which is told of logins.
        for (String[] entry : new String[][] {{"user_qihoo_sns", WayPlugin.class.getName()},
                {"user_sina", WayPlugin.class.getName()}, {"test_watcher", LoginWatcher.class.getName()}}) {
            PluginInfo info = new PluginInfo();
            info.pluginName = entry[0];
            info.className = entry[1];
            PluginManager.getInstance(RuntimeEnvironment.getApplication()).register(info);
        }
        // The registry was created above with the application; later getInstance(null) calls use
        // that same instance.
        return (UserPlugin) PluginManager.getInstance(null).getPlugin("user");
    }

    /**
     * Polls up to 1000 times, 10 ms apart with a main-looper idle each round, about ten seconds in
     * all; the final assertTrue fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Logs in the way the plugin does at start-up, waits until it is authorised and has answered,
     * then clears results so later indexes start at zero.
     */
    private void loginInBackground() throws Exception {
        plugin.login(activity, "", UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT, handler);
        waitFor(() -> plugin.isAuthorized() && !results.isEmpty());
        results.clear();
    }

    /**
     * Results from the login ways carry JsonParams; reads one key as a string.
     */
    private static String data(PluginResult2 result, String key) {
        return ((JsonParams) result.getData()).get(key).getAsString();
    }

    @Test
    public void backgroundLoginFetchesATokenAndAnswersEveryone() throws Exception {
        assertEquals("Log in", plugin.getString("chat_title_login"));
        assertNotNull(plugin.getDrawable("dgc_button_blue.png"));
        // Before any login getSkynetUser answers an ERROR result.
        assertEquals(PluginResult2.Status.ERROR, plugin.getSkynetUser().getStatus());
        plugin.login(activity, "", UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT, handler);
        // The looper is idled between the two calls, so the BACKGROUND_LOGIN request arrives after
        // the first login has started; both handlers must still be answered, the second with OK.
        shadowOf(Looper.getMainLooper()).idle();
        final List<PluginResult2> queued = new ArrayList<PluginResult2>();
        plugin.login(activity, "", UserInterface.LoginType.BACKGROUND_LOGIN, new PluginResultHandler2() {
            public void onHandlePluginResult(PluginResult2 result) {
                queued.add(result);
            }
        });
        waitFor(() -> results.size() == 1 && queued.size() == 1);
        UserPlugin.User user = (UserPlugin.User) results.get(0).getData();
        assertEquals(PluginResult2.Status.OK, queued.get(0).getStatus());
        // A new account gets the default nickname "player" followed by its user id.
        assertEquals("player" + user.userID, user.username);
        assertEquals(Boolean.TRUE, SdkEnvironment.getInstance().getAttribute("is_token_ready"));
        // The access token the user helper holds is the one published to SdkEnvironment.
        assertEquals(plugin.getUserHelper().getAccessToken(), SdkEnvironment.getInstance().getAttribute("access_token"));
        // The registered LoginWatcher hears the login once.
        assertEquals(1, LoginWatcher.told);

        // The next start logs in with the stored token, to the same account.
        plugin = fresh("2:user_qihoo_sns,3:user_sina", "false");
        loginInBackground();
        // The rebuilt plugin logs in again and ends on the same user id as before.
        assertEquals(user.userID, ((UserPlugin.User) plugin.getSkynetUser().getData()).userID);
    }

    @Test
    public void failedBackgroundLoginIsRetriedAfterAMinute() throws Exception {
        // The down/ prefix sends every request to a path the server does not have, so the login
        // fails.
        LogConfig.serverUrl = url + "down/";
        plugin.login(activity, "", UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT, handler);
        shadowOf(Looper.getMainLooper()).idle();
        final Field inProcess = field(UserPlugin.class, "loginInProcess");
        // loginInProcess is private; once it is false again the failed attempt is over, and no
        // result has been sent to the caller.
        waitFor(() -> !inProcess.getBoolean(plugin));
        assertTrue(results.isEmpty());
        LogConfig.serverUrl = url;
        // 59 seconds of looper time plus a short real wait must not yet run the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plugin.isAuthorized());
        // One more second reaches 60 seconds, and the retried login succeeds against the restored
        // URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> plugin.isAuthorized() && results.size() == 1);
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
    }

    @Test
    public void loginWaysOfUListAreCalledByName() throws Exception {
        // One way in u_list and need_open_id true, so the result should carry an open_id.
        plugin = fresh("2:user_qihoo_sns", "true");
        plugin.login(activity, "x", UserInterface.LoginWay.LOGING_WAYS_QIHOO, handler);
        waitFor(() -> results.size() == 1);
        PluginResult2 result = results.get(0);
        assertEquals("x", data(result, "extra_info"));
        assertEquals("1001", data(result, "game_id"));
        // open_id is "open" followed by the same value getExtendValue("PID") answers.
        assertEquals("open" + plugin.getExtendValue("PID"), data(result, "open_id"));
        assertTrue(plugin.isAuthorized());

        // With one way, switching account hands the login straight to that plugin.
        results.clear();
        plugin.login(activity, "y", UserInterface.LoginType.SWITCH_ACCOUNT, handler);
        waitFor(() -> results.size() == 1);
        // Two calls: one for the Qihoo login and one for the account switch.
        assertEquals(2, WayPlugin.calls);
        assertEquals("y", data(results.get(0), "extra_info"));

        // No Qihoo way in u_list: the caller hears an error.
        plugin = fresh("3:user_sina", "false");
        results.clear();
        plugin.login(activity, "", UserInterface.LoginWay.LOGING_WAYS_QIHOO, handler);
        // Checked without waiting, so with no Qihoo way the error is sent before login returns.
        assertEquals(PluginResult2.Status.ERROR, results.get(0).getStatus());
    }

    /** Opens the login dialog through the facade; the listener collects what it hears. */
    private LoginDialog showLoginView(final List<Object> heard) {
        // Arms the facade first, then idles the looper so the dialog is showing before
        // ShadowDialog is asked for it.
        Facade.arm(true);
        Skynet.showLoginView(activity, "extra_", new Skynet.LoginListener() {
            public void onLoginCanceled() {
                heard.add("canceled");
            }

            public void onUserLoggedIn(Bundle user) {
                heard.add(user);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Dialog views are found by tag, the tags being string keys such as chat_hint_username.
     */
    private static View view(LoginDialog dialog, Object tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void fill(LoginDialog dialog, String name, String password) {
        ((EditText) view(dialog, "chat_hint_username")).setText(name);
        ((EditText) view(dialog, "chat_hint_password")).setText(password);
    }

    /**
     * The dialog's message view shows the server's or the plugin's error text; an empty text means
     * no error yet.
     */
    private static String message(LoginDialog dialog) {
        return ((android.widget.TextView) view(dialog, "message")).getText().toString();
    }

    @Test
    public void dialogRegistersRefusesDuplicatesAndCancels() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        // A name from nanoTime below 100000000, so names differ between tests and runs.
        String name = "fish" + System.nanoTime() % 100000000;
        LoginDialog dialog = showLoginView(heard);
        fill(dialog, name, "secret1");
        view(dialog, "chat_button_register").performClick();
        waitFor(() -> heard.size() == 1);
        assertEquals(name, ((Bundle) heard.get(0)).getString("user_name"));
        assertEquals("extra_", ((Bundle) heard.get(0)).getString("extra_info"));
        // Registering closes the dialog and gives the account a password.
        assertFalse(dialog.isShowing());
        assertTrue(plugin.hasUserPasswordSet());

        final LoginDialog second = showLoginView(heard);
        fill(second, name, "secret2");
        view(second, "chat_button_register").performClick();
        waitFor(() -> message(second).length() > 0);
        // Registering the same name again shows the server's error in the message view and leaves
        // the dialog open.
        assertEquals("nickname already taken", message(second));
        // A name starting with a digit is refused as invalid.
        fill(second, "1" + name, "secret2");
        view(second, "chat_button_register").performClick();
        waitFor(() -> message(second).equals("invalid nickname"));
        // The back view cancels: the listener hears "canceled" and the dialog closes.
        view(second, "back").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("canceled", heard.get(1));
        assertFalse(second.isShowing());
    }

    @Test
    public void dialogLogsInByPasswordSavedTokenQuickLoginAndWay() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        String name = "carp" + System.nanoTime() % 100000000;
        HashMap<String, Object> account = new HashMap<String, Object>();
        account.put("nickname", name);
        account.put("password", "secret1");
        // The account is registered straight through TaskExecutor with a chosen password, without
        // a dialog.
        TaskExecutor.request("POST", "account/register", account, 0, null, 5000L);
        final LoginDialog dialog = showLoginView(heard);
        fill(dialog, name, "wrong12");
        view(dialog, "chat_button_login").performClick();
        waitFor(() -> message(dialog).length() > 0);
        // A wrong password shows the server's error in the message view.
        assertEquals("wrong user name or password", message(dialog));
        fill(dialog, name, "secret1");
        view(dialog, "chat_button_login").performClick();
        waitFor(() -> heard.size() == 1);
        assertEquals(name, ((Bundle) heard.get(0)).getString("user_name"));

        // The next dialog offers the saved account; its masked password logs in with the saved token.
        LoginDialog saved = showLoginView(heard);
        // The saved name is filled in; pressing login without typing a password uses the saved
        // token.
        assertEquals(name, ((EditText) view(saved, "chat_hint_username")).getText().toString());
        view(saved, "chat_button_login").performClick();
        waitFor(() -> heard.size() == 2);
        assertEquals(name, ((Bundle) heard.get(1)).getString("user_name"));

        // Quick login creates a new default account, named "player" plus its id.
        view(showLoginView(heard), "chat_button_quick_login").performClick();
        waitFor(() -> heard.size() == 3);
        assertTrue(((Bundle) heard.get(2)).getString("user_name").startsWith("player"));

        LoginDialog ways = showLoginView(heard);
        // The login way views are tagged with the entries LoginConfig lists; index 1 taps the
        // second one, which ends in WayPlugin.
        view(ways, LoginConfig.getInstance(activity).getLoginPlugins().get(1)).performClick();
        waitFor(() -> heard.size() == 4);
        assertEquals(1, WayPlugin.calls);
        assertFalse(ways.isShowing());
        assertTrue(Skynet.isAuthorized());
    }

    @Test
    public void updateUserChecksNameAndPasswordRules() throws Exception {
        // Before any login, updateUser answers an ERROR at once.
        plugin.updateUser("fishname", "secret1", null, handler);
        assertEquals(PluginResult2.Status.ERROR, results.get(0).getStatus());
        loginInBackground();
        assertFalse(plugin.hasUserPasswordSet());
        // These checks answer at once, so no wait is needed: "f1sh" and "1fishname" are refused as
        // invalid names, the second for starting with a digit.
        plugin.updateUser("f1sh", "secret1", null, handler);
        assertEquals(plugin.getString("chat_modify_username_invalid"), results.get(0).getMessage());
        plugin.updateUser("1fishname", "secret1", null, handler);
        // "12345" is refused as an invalid password, answered into results index 2.
        plugin.updateUser("fishname", "12345", null, handler);
        assertEquals(plugin.getString("chat_modify_username_invalid"), results.get(1).getMessage());
        assertEquals(plugin.getString("chat_modify_password_invalid"), results.get(2).getMessage());
        results.clear();
        String name = "trout" + System.nanoTime() % 100000000;
        plugin.updateUser(name, "secret1", null, handler);
        waitFor(() -> results.size() == 1);
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
        assertTrue(plugin.hasUserPasswordSet());
        assertEquals(name, ((UserPlugin.User) plugin.getSkynetUser().getData()).username);
        // With a password now set, a change needs the old password as third argument; "secret9" is
        // not it.
        plugin.updateUser(name, "secret2", "secret9", handler);
        waitFor(() -> results.size() == 2);
        assertEquals("wrong old password", results.get(1).getMessage());
        // The right old password lets the change go through.
        plugin.updateUser(name, "secret2", "secret1", handler);
        waitFor(() -> results.size() == 3);
        assertEquals(PluginResult2.Status.OK, results.get(2).getStatus());
    }

    @Test
    public void oneTapLoginAfterARenameAnswersTheNewName() throws Exception {
        loginInBackground();
        String name = "perch" + System.nanoTime() % 100000000;
        plugin.updateUser(name, "secret1", null, handler);
        waitFor(() -> results.size() == 1);
        final List<Account> heard = new ArrayList<Account>();
        // loginDirectly logs in with the saved account and answers through AccountListener rather
        // than a PluginResult2.
        plugin.loginDirectly(new UserPlugin.AccountListener() {
            public void onError(ServerError error) { }
            public void onSuccess(Account account) { heard.add(account); }
        });
        waitFor(() -> heard.size() == 1);
        // The account must carry the new nickname and report that it has a password.
        assertEquals(name + " true", heard.get(0).player.nickname + " " + heard.get(0).player.has_password);
        // The last-login nickname follows the rename too.
        assertEquals(name, plugin.getExtendValue("LAST_LOGIN_NICK_NAME"));
    }

    @Test
    public void queriesAnswerFromTheLoggedInAccount() throws Exception {
        // PID is null before any login.
        assertNull(plugin.getExtendValue("PID"));
        loginInBackground();
        String id = ((UserPlugin.User) plugin.getSkynetUser().getData()).userID;
        assertEquals(id, plugin.getExtendValue("PID"));
        assertEquals("1001", plugin.getExtendValue("GID"));
        assertEquals("player" + id, plugin.getExtendValue("NICK_NAME"));
        assertEquals("player" + id, plugin.getExtendValue("LAST_LOGIN_NICK_NAME"));
        assertEquals(id, plugin.getExtendValue("LAST_LOGIN_USER_ID"));
        // With no phone number the plugin answers an empty string; an unknown key gives null.
        assertEquals("", plugin.getExtendValue("PLAYER_PHONE_NUMBER"));
        assertNull(plugin.getExtendValue("OTHER"));
        assertFalse(plugin.isPhoneLoginSuccessd());
    }

    @Test
    public void userInfoFileIsEncryptedAndReadBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(plugin.writeUserInfoToLocalDisk(activity, "{\"name\":\"fish\"}"));
        // The file cache.data under CACHE_PATH must not contain the plain text, yet reading it
        // back gives the original JSON.
        String onDisk = new String(Files.readAllBytes(new File(LogConfig.CACHE_PATH + "cache.data").toPath()), "UTF-8");
        assertFalse(onDisk.contains("fish"));
        assertEquals("{\"name\":\"fish\"}", plugin.readUserInfoFromLocalDisk(activity));
    }
}
