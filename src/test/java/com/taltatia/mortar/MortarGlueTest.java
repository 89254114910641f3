/*
 * Runs the game-side Java glue for GameCircle, MoPub with its InMobi adapters, Facebook, system
 * sharing and leaderboard registration inside a freshly built MortarGameActivity. Calls into
 * native code are logged as text in NativeGameLib.calls, so most tests drive a static glue method
 * and then compare the logged callbacks; natives, await, set and waitFor come from
 * SkynetHelperTest. setUp tears down the glue singletons, clears the Facebook session and injected
 * failure, turns MoPub fill off and clears the log before building the activity. Dialog answers
 * are played by clicking buttons on the newest AlertDialog.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.SkynetHelperTest.await;
import static com.taltatia.mortar.SkynetHelperTest.natives;
import static com.taltatia.mortar.SkynetHelperTest.set;
import static com.taltatia.mortar.SkynetHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.constants.LeaderboardFilter;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.taltatia.bricknet.AndroidSocialService;
import com.taltatia.bricknet.FacebookAndroid;
import com.taltatia.bricknet.FacebookSocialService;
import com.taltatia.bricknet.ShareImageProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The western glue (GameCircle, MoPub, InMobi, Facebook, system share, leaderboards) on the host. */
@RunWith(RobolectricTestRunner.class)
public class MortarGlueTest {
    /**
     * Kept so tests can pause and resume the activity.
     */
    ActivityController<MortarGameActivity> controller;
    MortarGameActivity activity;
    /**
     * Calls received by the listener proxies, each as a method name plus its first argument.
     */
    final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Destroy resets each glue's static state, so one test's session, ads or cache flag cannot
        // leak into the next.
        GameCircleManager.Destroy();
        Provider_MoPubBackend.Destroy();
        FacebookAndroid.Destroy();
        set(Session.class, "active", null);
        // No injected failure, so Login succeeds unless a test sets one.
        Session.failure = null;
        set(FacebookAndroid.class, "s_clearingCache", false);
        // Ads start without fill, so loads fail until a test turns fill on.
        MoPubView.fill = MoPubInterstitial.fill = false;
        // Cleared before the activity is built, so the log holds only calls from this test's
        // start-up and body.
        NativeGameLib.calls.clear();
        controller = Robolectric.buildActivity(MortarGameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        MoPubView.fill = MoPubInterstitial.fill = false;
        Session.failure = null;
    }

    /** Makes the call on the render thread, as the engine does, and rethrows what it threw. */
    static void onRenderThread(Runnable call) throws Exception {
        // The FutureTask lets get wait up to five seconds and rethrow whatever the call threw,
        // including a failed assert from the UI-thread check, wrapped in an ExecutionException;
        // idling afterwards runs the UI work the call posted.
        FutureTask<Void> task = new FutureTask<Void>(call, null);
        MortarGameActivity.QueueEventOnRenderThread(task);
        task.get(5, TimeUnit.SECONDS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener of the type that notes each call with its first argument. */
    <T> T listener(Class<T> type) {
        // A dynamic proxy that answers every method with null; methods without arguments are
        // recorded by name alone.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            heard.add(m.getName() + (a == null ? "" : " " + a[0]));
            return null;
        }));
    }

    /**
     * Idles so the dialog is shown, clicks the given button on the newest dialog, then idles again
     * so the click's callback runs.
     */
    static void press(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void gameCircleSignsInKeepsScoresAndAchievementsAndGoesOfflineOnPause() throws Exception {
        // Starting the activity signs the player in exactly once.
        assertEquals("[GameCircleManager.PlayerSignedInNative(\"com.taltatia.FishOutOfWater.player\")]",
                natives("GameCircleManager.PlayerSignedInNative").toString());
        assertTrue(GameCircleManager.IsOnline() && GameCircleManager.HasGotAchievementInfo());
        GameCircleManager.SubmitScore("fish_lb", 500, 7);
        GameCircleManager.GetScoreForLocalPlayer("fish_lb", 0, 1, 2, 3);
        GameCircleManager.GetScores("fish_lb", 0, 1, 10, 9);
        GameCircleManager.GetScoresForPageUserIsOn("fish_lb", 4, 0, 10, 5, 6);
        // Each request's trailing arguments come back at the end of its native answer, e.g. 7 for
        // the submission and 9 for GetScores, so the game can match answers to requests.
        assertEquals("[GameCircleManager.SubmittedScoreResultNative(\"fish_lb\", true, 7), "
                + "GameCircleManager.RequestedLocalPlayerScoreOrRankResultNative(\"fish_lb\", true, 1, 500, 1, 2, 3, true), "
                + "GameCircleManager.RequestedScoresResultNative(\"fish_lb\", true, 1, [\"com.taltatia.FishOutOfWater.player\"], [1], [500], 9), "
                + "GameCircleManager.RequestedScoresForUserPageResultNative(\"fish_lb\", true, 4, 1, 1, "
                + "[\"com.taltatia.FishOutOfWater.player\"], [1], [500], 5, 6)]",
                NativeGameLib.calls.subList(1, NativeGameLib.calls.size()).toString());
        GameCircleManager.UpdateAchievement(150f, "ach_first_fish");
        // Progress 150 is reported as 100, so progress is capped.
        assertEquals(100, GameCircleManager.GetProgressForAchievement("ach_first_fish"));
        GameCircleManager.ShowLeaderboard("fish_lb");
        // The leaderboard screen opens through an intent whose action names the board.
        assertEquals("leaderboard:fish_lb", shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing takes GameCircle offline, and resuming brings it back online.
        controller.pause();
        assertFalse(GameCircleManager.IsOnline());
        controller.resume();
        assertTrue(GameCircleManager.IsOnline());
    }

    @Test
    public void leaderboardFilterCodesAndAPageOfNoScoresIsAFailure() {
        // Codes 0 to 3 map in order to the four filters, and the unknown code 9 falls back to
        // GLOBAL_ALL_TIME.
        int[] codes = {0, 1, 2, 3, 9};
        LeaderboardFilter[] filters = {LeaderboardFilter.GLOBAL_ALL_TIME, LeaderboardFilter.GLOBAL_WEEK,
            LeaderboardFilter.GLOBAL_DAY, LeaderboardFilter.FRIENDS_ALL_TIME, LeaderboardFilter.GLOBAL_ALL_TIME};
        for (int i = 0; i < codes.length; i++) {
            GameCircleManager.GetScores("lb", codes[i], 1, 10, 0);
            assertEquals(filters[i], LeaderboardsClient.lastFilter);
        }
        // With 0 in place of the 10 used earlier no scores come back; that is reported as a
        // failure with empty arrays, and 5 and 6 are still passed back.
        GameCircleManager.GetScoresForPageUserIsOn("lb", 4, 0, 0, 5, 6);
        assertEquals("[GameCircleManager.RequestedScoresForUserPageResultNative(\"lb\", false, 4, 0, 0, [], [], [], 5, 6)]",
                natives("GameCircleManager.RequestedScoresForUserPageResultNative").toString());
    }

    @Test
    public void moPubAdsLoadShowPlaceAndHandOverTheirPixels() throws Exception {
        Provider_MoPubBackend.Initialise();
        Provider_MoPubBackend.LoadFullscreenAd("fish_full");
        Provider_MoPubBackend.LoadBannerAd("fish_none", 320, 50);
        idle();
        // While fill is off the fullscreen load reports false, and nothing counts as loaded.
        assertEquals("[Provider_MoPubBackend.FullscreenAdLoadResult(false)]",
                natives("Provider_MoPubBackend.FullscreenAdLoadResult").toString());
        assertEquals(0, Provider_MoPubBackend.IsInterstitialLoaded());
        assertFalse(Provider_MoPubBackend.IsBannerAdLoaded("fish_none"));
        // Turning fill on lets the next loads succeed.
        MoPubView.fill = MoPubInterstitial.fill = true;
        Provider_MoPubBackend.LoadFullscreenAd("fish_full");
        idle();
        assertEquals(1, Provider_MoPubBackend.IsInterstitialLoaded());
        // Showing uses up the interstitial, and its dismissal is reported to native code.
        Provider_MoPubBackend.ShowFullscreenAd();
        assertEquals(0, Provider_MoPubBackend.IsInterstitialLoaded());
        Provider_MoPubBackend.LoadBannerAd("fish_banner", 320, 50);
        idle();
        assertEquals("[Provider_MoPubBackend.FullscreenAdLoadResult(false), Provider_MoPubBackend.BannerAdLoadResult(false), "
                + "Provider_MoPubBackend.FullscreenAdLoadResult(true), Provider_MoPubBackend.FullscreenAdDismissed(), "
                + "Provider_MoPubBackend.BannerAdLoadResult(true)]",
                NativeGameLib.calls.subList(1, NativeGameLib.calls.size()).toString());
        // The first child of the container sets the viewport, and its centre is where the banner
        // goes.
        View root = activity.mViewContainer.getChildAt(0);
        int x = root.getWidth() / 2, y = root.getHeight() / 2;
        Provider_MoPubBackend.SetViewportBounds(0, 0, root.getWidth(), root.getHeight());
        Provider_MoPubBackend.ShowBannerAd("fish_banner", x, y, true, 2f); // twice its size, centred (density 1)
        idle();
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) activity.mViewContainer.getChildAt(1).getLayoutParams();
        // Centring puts the middle of the scaled 640×100 view on (x, y), so left = x − 320 and top
        // = y − 50.
        assertEquals("640 100 " + (x - 320) + " " + (y - 50),
                placed.width + " " + placed.height + " " + placed.leftMargin + " " + placed.topMargin);
        Provider_MoPubBackend.GetBannerAdPixelData("fish_banner");
        // The pixels come back through SetPixelData: 320 × 50 = 16000 values, shortened in the
        // log.
        assertTrue(await("Provider_MoPubBackend.SetPixelData").endsWith(", ... (16000)], 320, 50)"));
        Provider_MoPubBackend.HideBannerAd("fish_banner");
        idle();
        // Hiding removes the banner, leaving only the first child.
        assertEquals(1, activity.mViewContainer.getChildCount());
    }

    @Test
    public void moPubBannerShownAndMovedFromTheRenderThreadChangesOnTheUiThread() throws Exception {
        Provider_MoPubBackend.Initialise();
        MoPubView.fill = true;
        Provider_MoPubBackend.LoadBannerAd("fish_banner", 320, 50);
        idle();
        Field views = Provider_MoPubBackend.class.getDeclaredField("m_adViews");
        Field backend = Provider_MoPubBackend.class.getDeclaredField("s_instance");
        views.setAccessible(true);
        backend.setAccessible(true);
        // Reaches into the backend's private banner map to add a view that checks which thread
        // touches it.
        FrameLayout banner = (FrameLayout) ((Map<?, ?>) views.get(backend.get(null))).get("fish_banner");
        banner.addView(new View(activity) { // as on a device, only the UI thread may touch a shown view
            @Override
            public void setScaleX(float scale) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                super.setScaleX(scale);
            }
        });
        // Both calls come from the render thread; the child's setScaleX assert passes only if the
        // change runs on the UI thread, and onRenderThread rethrows any failure.
        onRenderThread(() -> Provider_MoPubBackend.ShowBannerAd("fish_banner", 0, 0, false, 1f));
        onRenderThread(() -> Provider_MoPubBackend.MoveBannerAdWithScale("fish_banner", 0, 0, false, 2f));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Scale 2 doubles the 320-wide banner to 640.
        assertEquals(640, banner.getLayoutParams().width);
    }

    @Test
    public void inMobiAdaptersReportNoFillOrNoAppId() throws Exception {
        Provider_MoPubBackend.Initialise();
        assertEquals("fish_inmobi_app", Provider_MoPubBackend_InMobi.GetAppId());
        // With no InMobi fill, both adapters report NETWORK_NO_FILL once the looper runs.
        new Provider_MoPubBackend_InMobi_Banner().loadBanner(activity,
                listener(CustomEventBanner.CustomEventBannerListener.class), null, null);
        new Provider_MoPubBackend_InMobi_Fullscreen().loadInterstitial(activity,
                listener(CustomEventInterstitial.CustomEventInterstitialListener.class), null, null);
        idle();
        set(Provider_MoPubBackend_InMobi.class, "s_appId", "");
        // With an empty app id the banner fails with NETWORK_INVALID_STATE before the next idle,
        // and the log holds it in third place.
        new Provider_MoPubBackend_InMobi_Banner().loadBanner(activity,
                listener(CustomEventBanner.CustomEventBannerListener.class), null, null);
        assertEquals("[onBannerFailed NETWORK_NO_FILL, onInterstitialFailed NETWORK_NO_FILL, "
                + "onBannerFailed NETWORK_INVALID_STATE]", heard.toString());
    }

    @Test
    public void facebookLogsInAndAnswersUserSessionAndFeedPosts() throws Exception {
        FacebookAndroid.Initialize("fish");
        FacebookAndroid.Login();
        // A null argument means the login finished without error; a failed login passes its error
        // text instead.
        assertEquals("[FacebookAndroid.LoginFinishedNative(null)]", natives("FacebookAndroid.LoginFinishedNative").toString());
        assertTrue(FacebookAndroid.HasToken() && FacebookAndroid.GetExpiresIn() > 0);
        assertEquals("token-fish_facebook_app", FacebookAndroid.GetToken());
        // The user id in the replies is derived from the token as the absolute value of its
        // hashCode.
        String id = String.valueOf(Math.abs(FacebookAndroid.GetToken().hashCode()));
        FacebookAndroid.GetUserDetails();
        FacebookAndroid.RequestCurrentSessionInfo();
        idle();
        assertEquals("FacebookAndroid.GotUserDetailsNative(\"Player " + id + "\", \"" + id + "\")",
                await("FacebookAndroid.GotUserDetailsNative"));
        assertTrue(await("FacebookAndroid.GotCurrentSessionInfoNative").startsWith(
                "FacebookAndroid.GotCurrentSessionInfoNative(\"" + id + "\", \"token-fish_facebook_app\", \"51839"));
        FacebookAndroid.FeedPost("I caught a fish", "http://127.0.0.1/fish", "pic", "Fish", "cap", "desc");
        // Accepting the feed dialog reports 2, and declining reports 1.
        press(AlertDialog.BUTTON_POSITIVE);
        FacebookAndroid.FeedPost("I caught a fish", "http://127.0.0.1/fish", "pic", "Fish", "cap", "desc");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[FacebookAndroid.FeedPostResultNative(2), FacebookAndroid.FeedPostResultNative(1)]",
                natives("FacebookAndroid.FeedPostResultNative").toString());
        // ClearCache closes the session without reporting another login.
        FacebookAndroid.ClearCache();
        assertFalse(Session.getActiveSession().isOpened());
        assertEquals(1, natives("FacebookAndroid.LoginFinishedNative").size());
        FacebookAndroid.Destroy();
        // The application id set by Initialize is still returned after Destroy.
        assertEquals("fish_facebook_app", FacebookAndroid.GetApplicationId());
    }

    @Test
    public void facebookRequestsOpenASessionAndReportTheRecipients() throws Exception {
        // Accepting a send to "11,12" reports 2, the two ids and the count 2; declining a
        // suggestion reports 1, null and 0; each answer carries its own request id, 5 or 6.
        FacebookSocialService.SendRequestToFriend("11,12", "Fish", "Come and play", "d", "", "", 5);
        press(AlertDialog.BUTTON_POSITIVE);
        FacebookSocialService.SuggestRequestToFriends("13", "Fish", "Come and play", "d", "send", "obj", 6);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[FacebookSocialService.RequestResultCallbackNative(2, 5, [\"11\", \"12\"], 2), "
                + "FacebookSocialService.RequestResultCallbackNative(1, 6, null, 0)]",
                natives("FacebookSocialService.RequestResultCallbackNative").toString());
    }

    @Test
    public void facebookAnswersARequestOnceAndAFailedLoginWithItsError() throws Exception {
        FacebookAndroid.Initialize("fish");
        FacebookSocialService.SendRequestToFriend("11", "Fish", "Come and play", "d", "", "", 5);
        press(AlertDialog.BUTTON_POSITIVE);
        Session.getActiveSession().closeAndClearTokenInformation(); // the player signs out later
        FacebookAndroid.FeedPost("I caught a fish", "http://127.0.0.1/fish", "pic", "Fish", "cap", "desc");
        press(AlertDialog.BUTTON_POSITIVE);
        FacebookAndroid.ClearCache(); // the game signs out of a session that no Login opened
        // The request is answered only once, and the feed post after sign-out still reports 2;
        // clearing a session that Login never opened adds no native call.
        assertEquals("[FacebookSocialService.RequestResultCallbackNative(2, 5, [\"11\"], 1), FacebookAndroid.FeedPostResultNative(2)]",
                NativeGameLib.calls.subList(1, NativeGameLib.calls.size()).toString());
        // An injected failure makes Login report the exception's toString.
        Session.failure = new FacebookException("network unreachable");
        FacebookAndroid.Login();
        assertEquals("[FacebookAndroid.LoginFinishedNative(\"com.facebook.FacebookException: network unreachable\")]",
                natives("FacebookAndroid.LoginFinishedNative").toString());
    }

    @Test
    public void systemShareLendsTheImageThroughTheProvider() throws Exception {
        File picture = new File(activity.getFilesDir(), "catch.png");
        // Three bytes, so the length read through the provider shows that the file itself is
        // served.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        AndroidSocialService.FeedPostWithImage("I caught a fish", "link", picture.getPath(), "n", "c", "d");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I caught a fish", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared under the provider's fixed content Uri, not under its file path.
        assertEquals("content://com.taltatia.FishOutOfWater.share/shareimage.png", image.toString());
        // The provider must be set up under the Uri's authority before the resolver can reach it.
        Robolectric.setupContentProvider(ShareImageProvider.class, image.getAuthority());
        assertEquals(3, RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image).readAllBytes().length);
    }

    @Test
    public void leaderboardRegistrationKeepsItsScopeTypeAndId() {
        SkyNet_Leaderboard_Mortar leaderboard = new SkyNet_Leaderboard_Mortar();
        // The boolean and the two ints are kept as m_friends, m_type and m_id in that order; the
        // first argument is not checked here.
        leaderboard.registerLeaderboard("gamecircle", true, 1, 2);
        assertEquals("true 1 2", leaderboard.m_friends + " " + leaderboard.m_type + " " + leaderboard.m_id);
    }
}
