/*
 * Robolectric tests that drive the "notice" plugin and the Skynet facade against a local server
 * stub whose "casual_notice/list" route counts its requests in hits. setUp starts the stub and
 * points LogConfig.serverUrl at it, resets the cached list, builds an activity and logs in a fresh
 * player by writing UserPlugin's account field. It then arms the facade's handler, and tearDown
 * disarms it, reinstalls the stub's notice routes and stops the stub. The tests wait through
 * await, which polls while idling the main looper so posted callbacks run. notices, shown and
 * webView read back what the game or the dialog's web view received.
 */
package com.dornero.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetNotice;
import com.dornero.android.notice.bean.NoticeContent;
import com.dornero.android.notice.dialog.NoticeDialog;
import com.dornero.android.user.frame.UserPlugin;
import com.dornero.android.user.frame.bean.Account;
import com.dornero.android.user.frame.bean.Player;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.stub.server.NoticeEndpoints;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Notices through the "notice" plugin and the facade, against the server stand-in's notices 101 (once a day), 102 (once ever), 103. */
@RunWith(RobolectricTestRunner.class)
public class NoticePluginTest {
    /**
     * Static so the route lambdas can bump it; setUp zeroes it, and tests that assert 1 show that
     * one load served every later call.
     */
    private static final AtomicInteger hits = new AtomicInteger();
    private Activity activity;

    /** Lets the facade post its calls without the init plugin. */
    static class Facade extends Skynet {
        static void ready(boolean on) {
            // A main-looper handler lets the facade post its calls; null disarms it so the next
            // test starts without one.
            sApiHandler = on ? new Handler(Looper.getMainLooper()) : null;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // The port returned by start(0) is spliced into the base URL, so the plugin's requests
        // reach this stub.
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        hits.set(0);
        SdkServer.route("casual_notice/list", r -> {
            hits.incrementAndGet();
            return SdkServer.ok(SdkServer.readData("notices.json"));
        });
        // Overwrites the list's cache entry with null and 0 so the first load of each test goes to
        // the route and counts one hit.
        CacheManager.getInstance().put("casual_notice/list", null, 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().setCurrentActivity(activity);
        // A new id per test keeps per-player shown stamps from earlier tests from filtering this
        // test's notices.
        player("player-" + System.nanoTime());
        Facade.ready(true);
    }

    @After
    public void tearDown() {
        Facade.ready(false);
        // Restores the stub's notice routes, which several tests replace through SdkServer.route.
        NoticeEndpoints.install();
        SdkServer.stop();
    }

    /** The player the "user" plugin has logged in, as far as the notices see it. */
    private static void player(String id) throws Exception {
        Account account = new Account();
        account.player = new Player();
        account.player.id = id;
        // Reflection writes the private account field of the registered "user" plugin, standing in
        // for a real login.
        Field field = UserPlugin.class.getDeclaredField("account");
        field.setAccessible(true);
        field.set(PluginManager.getInstance(null).getPlugin("user"), account);
    }

    private static NoticePlugin plugin() {
        return (NoticePlugin) PluginManager.getInstance(null).getPlugin("notice");
    }

    /**
     * Up to 500 rounds of 10 ms (about 5 s), idling the main looper each round; it does not fail
     * on timeout, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ids of the notices the facade hands the game. */
    private static List<String> notices() throws Exception {
        final List<SkynetNotice> got = new ArrayList<>();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        final boolean[] done = new boolean[1];
        Skynet.getNoticeContent(new Skynet.OnNoticeCallBack() {
            public void onSucceeded(List<SkynetNotice> notices) {
                got.addAll(notices);
                done[0] = true;
            }

            public void onFailed(String message) {
                // Thrown while the looper is idled inside await, so a failed load surfaces in the
                // calling test.
                throw new AssertionError(message);
            }
        });
        await(() -> done[0]);
        assertTrue(done[0]);
        List<String> ids = new ArrayList<>();
        for (SkynetNotice n : got) {
            ids.add(n.id);
            // Each notice's toString is its HTML content, which for the stub's notices opens with
            // a paragraph tag.
            assertTrue(n.toString().startsWith("<p>"));
        }
        return ids;
    }

    @Test
    public void facadeGetsTheListFilteredPerPlayerOnceADayAndOnceEver() throws Exception {
        assertEquals(Arrays.asList("101", "102", "103"), notices());
        // 101 is filtered for the rest of today and 102 for good, so only 103 is left.
        assertEquals(Arrays.asList("103"), notices());
        // Two facade calls made only one request; the second used the loaded list.
        assertEquals(1, hits.get());
        // As if 101 was last shown on another weekday (stamps hold the weekday plus 1).
        plugin().noticeCfg.putInt("101_p", (new Date().getDay() + 1) % 7 + 1);
        // On a Wednesday getDay is 3, so today's stamp would be 4 while 5 is written; 101 then
        // counts as not yet shown today, but 102 stays filtered.
        assertEquals(Arrays.asList("101", "103"), notices());
        player("other-" + System.nanoTime());
        // A different player has no stamps, so all three come back.
        assertEquals(Arrays.asList("101", "102", "103"), notices());
    }

    @Test
    public void showNoticeQueuesWhileLoadingAndWaitsTheDelay() throws Exception {
        plugin().showNotice(false, null);
        // Made while the first call is still loading; it is queued rather than sending a second
        // request.
        plugin().showNotice(true, null);
        await(() -> ShadowDialog.getShownDialogs().size() == 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Looper time advances 4900 ms with no second dialog; the next 100 ms reaches 5000 ms and
        // shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(1, hits.get());
    }

    @Test
    public void failedLoadIsReportedOnceWithoutRequestingAgain() throws Exception {
        // Every load now fails with a 500, and hits still counts each attempt.
        SdkServer.route("casual_notice/list", r -> {
            hits.incrementAndGet();
            return SdkServer.error(500, 500, "down");
        });
        final List<PluginResult2> got = new ArrayList<>();
        plugin().showNotice(false, got::add);
        await(() -> !got.isEmpty());
        // About 300 ms more of idling gives any retry or second report time to appear before the
        // counts are checked.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, hits.get());
        assertEquals(1, got.size());
        assertEquals(PluginResult2.Status.ERROR, got.get(0).getStatus());
    }

    @Test
    public void dialogPagesKeepsFlagsAndStampsAndOpensLinksInTheBrowser() throws Exception {
        final List<PluginResult2> got = new ArrayList<>();
        plugin().showNoticeDialog(activity, got::add);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        // The dialog's controls are looked up by the fixed ids the dialog gives them.
        View close = dialog.findViewById(16385);
        CheckBox never = (CheckBox) dialog.findViewById(16386);
        WebView web = webView(dialog.getWindow().getDecorView());
        assertTrue(shown(web).contains("Welcome"));
        never.setChecked(true);
        // Closing with the box checked moves the dialog on to the next notice's page.
        close.performClick();
        assertTrue(shown(web).contains("New levels"));
        // 102 was listed once ever: its stamp counts as never-display.
        assertTrue(never.isChecked());
        // Returning true means the web view does not load the link itself; the activity starts a
        // view intent for it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        // Two more clicks step past the last notice and close the dialog, which then reports OK.
        close.performClick();
        close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PluginResult2.Status.OK, got.get(0).getStatus());
        List<String> shown = new ArrayList<>();
        // Only 103 remains: 101 was checked as never-display and 102 is once ever.
        for (NoticeContent.Notice n : plugin().getNoticeContent(false)) {
            shown.add(n.id);
        }
        assertEquals(Arrays.asList("103"), shown);
        assertEquals(Arrays.asList("103"), notices());
    }

    @Test
    public void aNoticeWithAPercentSignAndAHashShowsWhole() throws Exception {
        SdkServer.route("casual_notice/list", r -> SdkServer.ok(
                "{\"result\":[{\"id\":\"104\",\"content\":\"<p>50% off, #1 deal</p>\",\"notice_quantity\":0}]}"));
        plugin().showNoticeDialog(activity, null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("<p>50% off, #1 deal</p>", shown(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
    }

    /** The text a web view shows of the data loaded: loadData reads data other than base64 as a URL's escaped part. */
    private static String shown(WebView web) {
        ShadowWebView.LoadData loaded = shadowOf(web).getLastLoadData();
        // Parsing behind "data:," makes Uri undo the escapes; substring(1) drops the comma left at
        // the front of the scheme-specific part.
        String part = Uri.parse("data:," + loaded.data).getSchemeSpecificPart().substring(1);
        return "base64".equals(loaded.encoding) ? new String(Base64.decode(part, 0), StandardCharsets.UTF_8) : part;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check in the loop condition keeps non-groups out of the loop; the search
        // is depth-first, returns the first web view found, and gives null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
