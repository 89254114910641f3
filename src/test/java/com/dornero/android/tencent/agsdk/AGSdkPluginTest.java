/*
 * Tests the "agsdk" plugin's notice bar and its activity lifecycle forwards on Robolectric, with a
 * local SdkServer answering the game_config request. setUp starts the server, points
 * LogConfig.serverUrl at it, clears the two cached-config preference keys and hands the plugin its
 * activity. Each test then calls show, which gets the plugin from PluginManager and pumps the main
 * looper so the config request can finish, and reads the shown text back with bar. The hits
 * counter records how many game_config requests reached the server, which lets a test tell a
 * cached or stale config from a fresh fetch.
 */
package com.dornero.android.tencent.agsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.PrefUtil;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.NoticeInterface;
import com.s1.stub.server.NoticeEndpoints;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AGSDK notice bar through the "agsdk" plugin, and the lifecycle forwards, against the AGSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AGSdkPluginTest {
    /**
     * Preference keys for the cached game_config body and the time it was fetched; the second test
     * writes them directly to control what the plugin finds.
     */
    private static final String DATA = "agsdk_plugin_game_config_data";
    private static final String TIME = "agsdk_plugin_game_config_data_req_time";
    /**
     * Static so the route lambda can count into it; reset in setUp so each test counts only its
     * own game_config requests.
     */
    private static final AtomicInteger hits = new AtomicInteger();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // Port 0 lets SdkServer choose a free port, which start returns; the trailing slash lets
        // request paths be appended as they are.
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        hits.set(0);
        SdkServer.route("game_config", r -> {
            hits.incrementAndGet();
            // Only a request whose source_type parameter is "2" gets a config with
            // agsdk_notice_lock 0; any other request gets an empty JSON object.
            return SdkServer.ok("2".equals(r.params().get("source_type")) ? "{\"result\":{\"sdk_switcher\":{\"agsdk_notice_lock\":0}}}" : "{}");
        });
        // Without these removals a config cached by an earlier test could be used, and the first
        // test's single expected hit would not happen.
        PrefUtil.remove(DATA);
        PrefUtil.remove(TIME);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AGSdkPlugin.onActivityCreate(activity);
    }

    @After
    public void tearDown() throws Exception {
        // The gate is reopened first, since the second test leaves it at "false".
        gate("true");
        AGSdkPlugin.onActivityDestroy(activity);
        NoticeEndpoints.install();
        SdkServer.stop();
    }

    /**
     * Writes is_invoke_agsdk straight into SdkEnvironment's private config Properties by
     * reflection, so the plugin sees the new value on its next show without re-initialising the
     * environment.
     */
    private static void gate(String value) throws Exception {
        Field config = SdkEnvironment.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Properties) config.get(SdkEnvironment.getInstance())).setProperty("is_invoke_agsdk", value);
    }

    /**
     * Returns the text of the first TextView that is a direct child of the window's decor view, or
     * null when there is none, so null means no notice bar is attached.
     */
    private static String bar(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TextView) {
                return ((TextView) decor.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** Shows a notice through the registry's plugin and lets the config request finish. */
    private static void show(Activity activity, String text) throws InterruptedException {
        ((NoticeInterface) PluginManager.getInstance(null).getPlugin("agsdk")).showAGSDKNotice(activity, 2, text, null);
        // Fifty rounds of a 10 ms sleep and a main-looper idle give the background config request
        // about half a second to finish and run any main-thread work it posts.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void barShowsThroughGameConfigCachedForADayAndHides() throws Exception {
        show(activity, "Double coins");
        assertEquals("Double coins", bar(activity));
        ((NoticeInterface) PluginManager.getInstance(null).getPlugin("agsdk")).hideScrollNotice(activity);
        assertNull(bar(activity));
        show(activity, "Again");
        assertEquals("Again", bar(activity));
        // The second show falls within the day the config is cached for, so only the first show
        // reached the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void lockHidesStaleCopyIsTheFallbackAndGateStopsAll() throws Exception {
        PrefUtil.putString(DATA, "{\"result\":{\"sdk_switcher\":{\"agsdk_notice_lock\":1}}}");
        // A lock of 1 with a fresh timestamp is used as it is: no request is made and no bar
        // appears.
        PrefUtil.putLong(TIME, System.currentTimeMillis());
        show(activity, "Locked");
        assertNull(bar(activity));
        assertEquals(0, hits.get());
        PrefUtil.putString(DATA, "{\"result\":{\"sdk_switcher\":{\"agsdk_notice_lock\":0}}}");
        // Two days back (2 × 86,400,000 ms) is past the one-day cache; with the server stopped the
        // fetch fails and the stale copy, with lock 0, is used, so the bar shows.
        PrefUtil.putLong(TIME, System.currentTimeMillis() - 2 * 86400000L);
        SdkServer.stop();
        show(activity, "Stale");
        assertEquals("Stale", bar(activity));
        // With the gate closed the show does nothing, so the bar still holds the earlier text.
        gate("false");
        show(activity, "Gated");
        assertEquals("Stale", bar(activity));
    }

    @Test
    public void lifecycleForwardsFollowTheHostActivity() throws Exception {
        AGSdkPlugin.onActivityPause(activity);
        AGSdkPlugin.onActivityStop(activity);
        AGSdkPlugin.onActivityDestroy(activity);
        // After destroy the plugin no longer shows on the old activity, so no bar appears.
        show(activity, "Gone");
        assertNull(bar(activity));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The forwards for a new activity let the plugin show on it again.
        AGSdkPlugin.onActivityCreate(next);
        AGSdkPlugin.onActivityRestart(next);
        AGSdkPlugin.onActivityResume(next);
        AGSdkPlugin.onActivityNewIntent(next.getIntent());
        show(next, "Next");
        assertEquals("Next", bar(next));
        // Destroying the host removes its bar as well.
        AGSdkPlugin.onActivityDestroy(next);
        assertNull(bar(next));
    }
}
