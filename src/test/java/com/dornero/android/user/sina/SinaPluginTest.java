/*
 * Tests the Sina login way ("user_sina") built by PluginManager, with a local SdkServer serving
 * the Sina sign-in pages and the token exchange. setUp clears the access token and the registry
 * singletons, so each test builds the plugins again from the current u_list. authorize acts as the
 * person signing in: it reads the URL the auth dialog's web view loaded, fetches it without
 * following the redirect, and feeds the Location header to the web view client's onPageStarted as
 * if the web view had opened it. The token is cut from that redirect, so tests can compare it with
 * what the plugin reports.
 */
package com.dornero.android.user.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dornero.android.user.frame.LoginConfig;
import com.dornero.android.user.frame.UserPlugin;
import com.privebex.lib.config.LogConfig;
import com.s1.data.json.JsonParams;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Sina login way ("user_sina") as the registry makes it, against the server stand-in's Sina pages. */
@RunWith(RobolectricTestRunner.class)
public class SinaPluginTest {
    private final List<PluginResult2> results = new ArrayList<PluginResult2>();
    private final PluginResultHandler2 handler = new PluginResultHandler2() {
        public void onHandlePluginResult(PluginResult2 result) {
            results.add(result);
        }
    };
    private Activity activity;
    private String url;

    @Before
    public void setUp() throws Exception {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // Clears the environment's token so the user plugin starts unauthorised.
        SdkEnvironment.getInstance().setAttribute("access_token", null);
        url = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        LogConfig.serverUrl = url;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reset();
    }

    @After
    public void tearDown() throws Exception {
        config().setProperty("u_list", "2:user_qihoo_sns,3:user_sina");
        reset();
        SdkServer.stop();
    }

    private static Properties config() throws Exception {
        Field f = SdkEnvironment.class.getDeclaredField("config");
        f.setAccessible(true);
        return (Properties) f.get(SdkEnvironment.getInstance());
    }

    private static void reset() throws Exception {
        // Each of these classes holds a static instance; nulling them makes the next access build
        // new ones that read the current config.
        for (Class<?> cls : new Class<?>[] {PluginManager.class, UserPlugin.class, LoginConfig.class}) {
            Field f = cls.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static SinaPlugin sina() {
        return (SinaPlugin) PluginManager.getInstance(null).getPlugin("user_sina");
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Waits until the newest dialog is a showing AuthDialog, the Sina panel, and returns it.
     */
    private static SinaPlugin.AuthDialog panel() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SinaPlugin.AuthDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (SinaPlugin.AuthDialog) ShadowDialog.getLatestDialog();
    }

    /** Signs in on the stand-in's Sina page shown in the panel: its redirect is what the web view then opens. Returns the Sina token. */
    private static String authorize() throws Exception {
        SinaPlugin.AuthDialog panel = panel();
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(panel.webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header, the Sina callback URL carrying the
        // token, can be read.
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        // The panel learns the token from the page it starts loading, and closes once it has it.
        shadowOf(panel.webView).getWebViewClient().onPageStarted(panel.webView, location, null);
        assertFalse(panel.isShowing());
        // Takes the access_token value up to the next ampersand: for a location ending in
        // "#access_token=abc&expires_in=1" this gives "abc". A token placed last, with no
        // ampersand after it, would not match, and the whole location would be returned.
        return location.replaceAll(".*access_token=([^&]*)&.*", "$1");
    }

    /**
     * Sina results carry a Map, unlike the user plugin's JsonParams.
     */
    private static Object data(PluginResult2 result, String key) {
        return ((Map<?, ?>) result.getData()).get(key);
    }

    @Test
    public void sinaLoginSignsTheUserPluginIn() throws Exception {
        // Only the Sina way is in u_list, so a switch-account login goes straight to it.
        config().setProperty("u_list", "3:user_sina");
        UserPlugin user = (UserPlugin) PluginManager.getInstance(null).getPlugin("user");
        user.login(activity, "ex", UserInterface.LoginType.SWITCH_ACCOUNT, handler);
        String token = authorize();
        waitFor(() -> results.size() == 1);
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
        JsonParams account = (JsonParams) results.get(0).getData();
        assertEquals("ex", account.get("extra_info").getAsString());
        assertTrue(account.get("user_name").getAsString().startsWith("player"));
        assertTrue(user.isAuthorized());
        // The plugin's list of open dialogs is empty once the login has finished.
        assertTrue(sina().dialogs.isEmpty());

        // The Sina token stays: getSnsToken answers it at once.
        sina().getSnsToken(activity, "again", handler);
        // The token is kept from the login, so one looper idle is enough: no panel opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, data(results.get(1), "access_token"));
        assertEquals("again", data(results.get(1), "extra_info"));
    }

    @Test
    public void snsTokenComesFromThePanelUntilCleared() throws Exception {
        SinaPlugin sina = sina();
        // Starts without a stored token, so getSnsToken must open the panel.
        sina.clearSnsToken();
        sina.getSnsToken(activity, "a", handler);
        String token = authorize();
        waitFor(() -> results.size() == 1);
        assertEquals(PluginResult2.Status.OK, results.get(0).getStatus());
        assertEquals(token, data(results.get(0), "access_token"));

        // Cleared, the panel shows again; its back button cancels.
        sina.clearSnsToken();
        sina.getSnsToken(activity, "c", handler);
        ((ViewGroup) panel().findViewById(LoginTitleBar.TITLE_ID)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PluginResult2.Status.CANCEL, results.get(1).getStatus());
        assertEquals("c", data(results.get(1), "extra_info"));
    }

    @Test
    public void refusedRequestsAnswerErrors() throws Exception {
        // The down/ prefix sends the redirect request to a path the server lacks; the error result
        // keeps the extra info and the server's message is shown as a toast.
        LogConfig.serverUrl = url + "down/";
        sina().login(activity, "x", handler);
        waitFor(() -> results.size() == 1);
        assertEquals(PluginResult2.Status.ERROR, results.get(0).getStatus());
        assertEquals("x", data(results.get(0), "extra_info"));
        assertEquals("no such path: down/social/sina/redirect", ShadowToast.getTextOfLatestToast());

        // A token the Sina stand-in never gave is refused in the exchange.
        LogConfig.serverUrl = url;
        // TokenLoginCallback exchanges the token from a callback URL with the server; a token the
        // server never issued is refused with an error and a toast.
        new TokenLoginCallback(sina()).onResult(url + "social/sina/callback#access_token=forged&expires_in=1");
        waitFor(() -> results.size() == 2);
        assertEquals(PluginResult2.Status.ERROR, results.get(1).getStatus());
        assertEquals("invalid sina token", ShadowToast.getTextOfLatestToast());
        assertTrue(sina().dialogs.isEmpty());
    }

    @Test
    public void aTokenLastInTheRedirectIsRead() throws Exception {
        SinaPlugin sina = sina();
        // Set directly, since no login call was made to store a callback.
        sina.callback = handler;
        // Here access_token comes after expires_in, and the callback still reads it from the end
        // of the fragment.
        new AccessTokenCallback(new AuthPanelCallback(sina)).onResult(url + "social/sina/callback#expires_in=1&access_token=last");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("last", data(results.get(0), "access_token"));
        new TokenLoginCallback(sina).onResult(url + "social/sina/callback#expires_in=1&access_token=forged");
        waitFor(() -> results.size() == 2);
        assertEquals("invalid sina token", ShadowToast.getTextOfLatestToast());
    }
}
