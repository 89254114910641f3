/*
 * Tests the "init" and "game" plugins under Robolectric against a local SdkServer: initialize and
 * its start-up checks, the update flow with downloads resumed from a ".tmp" file, the custom
 * update API, the app blacklist and its watchdog, cached game and charge-point config, and the
 * exit dialog. setUp clears the PluginManager singleton by reflection, starts the server on a free
 * port, mounts external storage, sets a mobile network, writes config keys into SdkEnvironment's
 * private Properties and deletes files left in the update directory. Tests wait with waitFor,
 * which runs the main looper and sleeps until a condition holds, and look dialogs up by their
 * message text.
 */
package com.dornero.android.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.dornero.android.game.GamePlugin;
import com.dornero.android.impl.bean.UpdateInfo;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.plugin.PluginInfo;
import com.privebex.lib.util.PrefUtil;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.InitializeAbstract;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.stub.server.SdkServer;
import com.taltatia.mortar.MortarGameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The init plugin ("init") and the game plugin ("game") against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitPluginTest {
    /** The "user" plugin as far as login on init uses it. */
    public static class TestUser extends Plugin implements UserInterface, OnAppInitListener {
        /**
         * Static so the instance the manager creates and the test share it; a test sets it before
         * calling initialize.
         */
        static boolean authorized;
        /**
         * Records onAppInit and the login arguments in call order.
         */
        static final List<Object> calls = new ArrayList<Object>();
        protected void onInitialize(Context context) { }
        public void onAppInit(Activity activity) { calls.add("onAppInit"); }
        public boolean isAuthorized() { return authorized; }
        public PluginResult2 getSkynetUser() { return new PluginResult2(PluginResult2.Status.OK, "{\"username\":\"fish\"}"); }
        /**
         * Records the LoginType and the handler, so the test can check that initialize passed its
         * own handler through.
         */
        public void login(Activity a, String extra, LoginType type, PluginResultHandler2 cb) { calls.add(type); calls.add(cb); }
        public void login(Activity a, String extra, LoginWay way, PluginResultHandler2 cb) { }
        public Object getExtendValue(String key) { return null; }
        public Drawable getDrawable(String name) { return null; }
        public void updateUser(String n, String p, String o, PluginResultHandler2 h) { }
        public boolean hasUserPasswordSet() { return false; }
        public String readUserInfoFromLocalDisk(Context context) { return null; }
        public boolean writeUserInfoToLocalDisk(Context context, String content) { return false; }
        public boolean isPhoneLoginSuccessd() { return false; }
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MortarGameActivity activity;
    private final List<PluginResult2> results = new ArrayList<PluginResult2>();
    /**
     * Results are kept in order of arrival.
     */
    private final PluginResultHandler2 handler = results::add;

    @Before
    public void setUp() throws Exception {
        Field registry = PluginManager.class.getDeclaredField("instance");
        registry.setAccessible(true);
        // Clears the static singleton so each test starts without the previous test's manager.
        registry.set(null, null);
        activity = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
        SdkEnvironment.init(activity, "test_key", "test_secret");
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mobile rather than Wi-Fi; tests switch to Wi-Fi where a download should run or resume on
        // its own.
        network(ConnectivityManager.TYPE_MOBILE);
        // Custom update is off by default; customUpdateApiIsGatedAndReportsItsResults turns it on.
        config("is_use_custom_update", "false");
        config("game_version", "1.0");
        TestUser.calls.clear();
        // listFiles gives null for a missing directory, which is treated as empty.
        File[] old = new File(updateDir()).listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    private static String updateDir() throws Exception {
        Field dir = SkynetUpdateChecker.class.getDeclaredField("updateDir");
        dir.setAccessible(true);
        return (String) dir.get(null);
    }

    private static InitializeAbstract init() {
        return (InitializeAbstract) PluginManager.getInstance(null).getPlugin("init");
    }

    private static void config(String key, String value) throws Exception {
        // The config Properties is private, so tests change its keys in place.
        Field f = SdkEnvironment.class.getDeclaredField("config");
        f.setAccessible(true);
        ((Properties) f.get(SdkEnvironment.getInstance())).setProperty(key, value);
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; otherwise a connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s; the final assertion turns a timeout into a
        // failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs the looper for about 300 ms with no condition, so results that should not come have
     * time to arrive before counting.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The shown dialog whose message contains the text. */
    private static AlertDialog dialog(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf keeps a dialog with a null message from throwing.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started() {
        // Takes the next started intent off the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void initializeSetsMetaTellsListenersLogsInAndRunsTheStartChecks() throws Exception {
        PluginInfo user = new PluginInfo();
        user.pluginName = "user";
        user.className = TestUser.class.getName();
        // Registers TestUser as "user" so initialize's login goes to it.
        PluginManager.getInstance(null).register(user);
        TestUser.authorized = false;
        // Not authorized: initialize starts a background login of type BACKGROUND_LOGIN_FROM_INIT
        // with the caller's handler.
        init().initialize(activity, "test_key", "test_secret", handler, true);
        Map<?, ?> meta = (Map<?, ?>) SdkEnvironment.getInstance().getAttribute("a_meta");
        assertEquals(activity.getPackageName(), meta.get("pk"));
        assertEquals("1000", meta.get("ic"));
        assertEquals(Arrays.asList(UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT, handler), TestUser.calls);
        // The start checks must show both the update offer for 1.1 and the "not genuine" warning.
        waitFor(() -> dialog("A new version 1.1") != null && dialog("not genuine") != null);
        assertTrue(TestUser.calls.contains("onAppInit"));

        TestUser.authorized = true;
        // Once authorized, initialize answers at once with getSkynetUser's message.
        init().initialize(activity, "test_key", "test_secret", handler, true);
        assertEquals("{\"username\":\"fish\"}", results.get(0).getMessage());
    }

    @Test
    public void updateDialogDownloadsAndAWifiCheckResumesThePartialDownload() throws Exception {
        init().initialize(activity, "k", "s", null, false);
        waitFor(() -> dialog("A new version 1.1") != null);
        press(dialog("A new version 1.1"), AlertDialog.BUTTON_POSITIVE);
        // Accepting the update downloads the apk and then starts an install intent for it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        byte[] whole = Files.readAllBytes(apk.toPath());
        // 300 KiB, 307,200 bytes.
        assertEquals(300 * 1024, whole.length);

        File partial = new File(apk.getPath() + ".tmp");
        // The first 1000 bytes left in ".tmp" with the apk deleted look like a download cut off
        // midway.
        Files.write(partial.toPath(), Arrays.copyOf(whole, 1000));
        assertTrue(apk.delete());
        network(ConnectivityManager.TYPE_WIFI);
        // A new check on Wi-Fi must resume it: the result equals the whole file and the ".tmp" is
        // gone.
        new UpdateManager((SkynetPlugin) init()).checkUpdate(new SkynetUpdateChecker((SkynetPlugin) init()));
        waitFor(() -> dialog("has been downloaded. Install it now") != null);
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
        assertFalse(partial.exists());
    }

    private static UpdateInfo update(String url) {
        UpdateInfo info = new UpdateInfo();
        info.url = url;
        info.version = "1.2";
        info.msg = "";
        return info;
    }

    @Test
    public void aServerIgnoringTheRangeReplacesThePartialFileAndACutDownloadFails() throws Exception {
        byte[] whole = new byte[2000];
        for (int i = 0; i < whole.length; i++) {
            // The bytes cycle through 'a' to 'z' (i % 26), so any shifted or repeated block shows
            // in the comparison.
            whole[i] = (byte) ('a' + i % 26);
        }
        // Answers every download whole, ignoring a Range; under /cut/ the connection ends halfway.
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String request = in.readLine();
                    // Reads and drops the request headers up to the blank line.
                    for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n".getBytes());
                    // Under /cut/ only 1000 of the promised 2000 bytes are sent before the socket
                    // closes.
                    s.getOutputStream().write(whole, 0, request.contains("/cut/") ? 1000 : whole.length);
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }
        }).start();
        try {
            String base = "http://127.0.0.1:" + server.getLocalPort();
            network(ConnectivityManager.TYPE_WIFI);
            SkynetUpdateChecker checker = new SkynetUpdateChecker((SkynetPlugin) init());
            File apk = new File(updateDir(), "Fish-1.2.apk");
            apk.getParentFile().mkdirs();
            // A 500-byte partial with a 200 answer carrying all 2000 bytes: appending would give
            // 2500, so an exact match shows the partial was replaced.
            Files.write(new File(apk.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, 500));
            checker.onUpdateResult(update(base + "/whole/Fish-1.2.apk"));
            waitFor(() -> dialog("has been downloaded. Install it now") != null);
            assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));

            UpdateInfo cut = update(base + "/cut/Fish-1.3.apk");
            // Forced download of the cut file; the short body must end in the failure toast.
            cut.is_force_download = true;
            checker.onUpdateResult(cut);
            waitFor(() -> "Update failed, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Closing the server socket makes accept throw, which ends the thread's loop.
            server.close();
        }
    }

    @Test
    public void anHttpsLinkIsOfferedAndWithoutAnActivityTheCheckFailsWithoutACrash() throws Exception {
        SkynetUpdateChecker checker = new SkynetUpdateChecker((SkynetPlugin) init());
        checker.onUpdateResult(update("https://127.0.0.1/update/Fish-1.2.apk"));
        // An https link is still offered in a dialog.
        assertTrue(dialog("A new version 1.2") != null);
        ShadowDialog.reset();
        // Without a current activity, onUpdateResult shows nothing and checkAppUpdateV2 reports
        // the failure through the callback.
        SdkEnvironment.getInstance().setCurrentActivity(null);
        checker.onUpdateResult(update("http://127.0.0.1/update/Fish-1.2.apk"));
        checker.setCallback(handler);
        checker.checkAppUpdateV2(update("http://127.0.0.1/update/Fish-1.2.apk"));
        waitFor(() -> results.size() == 1);
        assertEquals("Update failed, please try again later", results.get(0).getMessage());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void customUpdateApiIsGatedAndReportsItsResults() throws Exception {
        // With custom update off, the three calls give only one result between them, one carrying
        // version "1.1"; settle then confirms that no late second result arrives.
        init().versionUpdateCheck(null, handler);
        init().versionUpdate(null, handler);
        init().checkUpdate(null, handler);
        waitFor(() -> results.size() == 1);
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).getMessage().contains("\"version\":\"1.1\""));

        // With it on, versionUpdateCheck answers OK, and versionUpdate on Wi-Fi downloads and
        // offers the install; pressing install gives OK with the apk path.
        config("is_use_custom_update", "true");
        init().versionUpdateCheck(null, handler);
        waitFor(() -> results.size() == 2);
        assertEquals(PluginResult2.Status.OK, results.get(1).getStatus());
        network(ConnectivityManager.TYPE_WIFI);
        init().versionUpdate(null, handler);
        waitFor(() -> dialog("Install it to continue") != null);
        press(dialog("Install it to continue"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PluginResult2.Status.OK, results.get(2).getStatus());
        assertTrue(results.get(2).getMessage().endsWith("FishOutOfWater-1.1.apk"));

        // Without a network versionUpdate fails with the network message; with game_version equal
        // to the server's 1.1 the check reports the latest version.
        network(-1);
        init().versionUpdate(null, handler);
        network(ConnectivityManager.TYPE_WIFI);
        config("game_version", "1.1");
        init().versionUpdateCheck(null, handler);
        waitFor(() -> results.size() == 5);
        assertEquals("Network unavailable, please check your connection", results.get(3).getMessage());
        assertEquals("You already have the latest version", results.get(4).getMessage());
    }

    @Test
    public void versionComparisonIsNumeric() {
        assertFalse(UpdateManager.isLatestVersion("1.0", "1.1"));
        // "1.10" beats "1.9" and "2.0" loses to "10.0", so parts compare as numbers, not strings.
        assertTrue(UpdateManager.isLatestVersion("1.10", "1.9"));
        // "1.0" against "1.0.0" counts as latest.
        assertTrue(UpdateManager.isLatestVersion("1.0", "1.0.0"));
        assertFalse(UpdateManager.isLatestVersion("2.0", "10.0"));
    }

    @Test
    public void fakeBuildDialogDownloadOpensTheDownloadThenUninstallAndExitCloses() throws Exception {
        // Two requests show two dialogs; the first one's positive button opens the download URL,
        // and the second is a non-cancelable uninstall prompt whose negative button finishes the
        // activity.
        InitConfigDialogs.requestInitConfig();
        InitConfigDialogs.requestInitConfig();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        press((AlertDialog) ShadowDialog.getShownDialogs().get(0), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LogConfig.serverUrl + "update/FishOutOfWater-1.1.apk", started().getDataString());
        assertFalse(shadowOf(dialog("uninstall this copy")).isCancelable());
        assertFalse(activity.isFinishing());
        press((AlertDialog) ShadowDialog.getShownDialogs().get(1), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blacklistWarnsOfARunningListedAppAndItsCacheHoldsADay() throws Exception {
        // GET_TASKS is granted so the checker can read the running processes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_TASKS");
        running("com.cheat.speedhack");
        // The cache is removed so the first check fetches the list from the server.
        PrefUtil.remove("skynet_impl_app_blacklist");
        init();
        AppBlacklistChecker.checkBlacklist(new ResourceManager(activity), activity);
        waitFor(() -> dialog("forbidden application") != null);
        assertTrue(PrefUtil.getString("skynet_impl_app_blacklist").contains("com.cheat.speedhack"));
        press(dialog("forbidden application"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // The cached list is used for a day; a stale one or one stamped in the future is fetched again.
        running("com.cached.app");
        long now = System.currentTimeMillis();
        // One minute inside the day, one ms past a day, and a day ahead; only the first is served
        // from the cache, whose list names com.cached.app, so a warning means the cache was used.
        long[] stamps = {now - DAY + 60000, now - DAY - 1, now + DAY};
        boolean[] cached = {true, false, false};
        for (int i = 0; i < stamps.length; i++) {
            ShadowDialog.reset();
            PrefUtil.put("skynet_impl_app_blacklist", "{\"result\":[\"com.cached.app\"]}");
            PrefUtil.put("skynet_impl_req_time", stamps[i]);
            AppBlacklistChecker.checkBlacklist(new ResourceManager(activity), activity);
            // Stops as soon as the cache is overwritten by a fetched list or the warning shows.
            waitFor(() -> !PrefUtil.getString("skynet_impl_app_blacklist").contains("cached") || dialog("forbidden") != null);
            assertEquals(cached[i], dialog("forbidden") != null);
        }
    }

    @Test
    public void anEarlierWatchdogScansOnAfterACheckGetsAnUnreadableList() throws Exception {
        running("com.other.app");
        // The first check gets a readable list, the second an unreadable "{}".
        AppBlacklistChecker.checkApps(activity, "{\"result\":[\"com.cheat.speedhack\"]}");
        AppBlacklistChecker.checkApps(activity, "{}");
        // the next scan of the watchdog that the first check started
        new BlacklistWatchdogHandler(Looper.getMainLooper(), activity).handleMessage(Message.obtain());
        assertTrue(dialog("forbidden") == null);
    }

    private static void running(String name) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // A single running process with the given name and pid 2.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, 2, null)));
    }

    @Test
    public void gameConfigGivesTheResultField() throws Exception {
        init().getGameConfig(1, null, handler);
        waitFor(() -> results.size() == 1);
        // The first call is answered by the server; without a network the second fails with ERROR.
        network(-1);
        init().getGameConfig(1, null, handler);
        waitFor(() -> results.size() == 2);
        assertEquals("{\"sdk_switcher\":{}}", results.get(0).getMessage());
        assertEquals(PluginResult2.Status.ERROR, results.get(1).getStatus());
    }

    @Test
    public void chargePointsAreCachedForADay() throws Exception {
        long now = System.currentTimeMillis();
        // 0 is never stamped, one minute ago is fresh, just over a day is stale and a day ahead is
        // rejected; only the fresh stamp is answered from the cache.
        long[] stamps = {0, now - 60000, now - DAY - 1, now + DAY};
        boolean[] cached = {false, true, false, false};
        for (int i = 0; i < stamps.length; i++) {
            PrefUtil.put("skynet_imple_plugin_charge_piont_config_data", "cached");
            PrefUtil.put("skynet_imple_plugin_charge_piont_config_data_req_time", stamps[i]);
            init().getChargePointConfigInfos(null, handler);
            waitFor(() -> results.size() == 1);
            assertEquals(cached[i], "cached".equals(results.remove(0).getMessage()));
        }
        // The fetches have overwritten the cache with the server's points.
        assertTrue(PrefUtil.getString("skynet_imple_plugin_charge_piont_config_data").contains("COINS_SMALL"));
    }

    @Test
    public void exitDialogExitsWithOkOrCancels() throws Exception {
        GamePlugin game = (GamePlugin) PluginManager.getInstance(null).getPlugin("game");
        game.showExit(activity, handler);
        // Two exit dialogs: the first one's negative answers CANCEL and keeps the activity, and
        // the second one's positive answers OK and finishes it.
        game.showExit(activity, handler);
        shadowOf(Looper.getMainLooper()).idle();
        press(dialog("exit the game"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(PluginResult2.Status.CANCEL, results.get(0).getStatus());
        assertFalse(activity.isFinishing());
        press((AlertDialog) ShadowDialog.getShownDialogs().get(1), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PluginResult2.Status.OK, results.get(1).getStatus());
        assertTrue(activity.isFinishing());
    }
}
