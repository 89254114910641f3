/*
 * Tests CompetitionSdk and its helpers under Robolectric against a com.sun HttpServer bound to the
 * port of competition_host from the skynet_config.txt asset, with CompetitionEndpoints installed.
 * One Listener implements every listener interface and appends each callback's result to the
 * shared got list. next() idles the main looper until an entry appears and removes the oldest, so
 * asserts read callbacks in arrival order. init() nulls the singletons' mInstance fields and calls
 * CompetitionSdk.init, which replies with a channel check first, consumed there. tearDown stops
 * the server and restores the default uncaught-exception handler that init replaces with
 * CrashHandler.
 */
package com.zl.bulogame.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.s1.stub.server.CompetitionEndpoints;
import com.s1.stub.server.SdkServer;
import com.sun.net.httpserver.HttpServer;
import com.zl.bulogame.game.sdk.adapter.AwardAdapter;
import com.zl.bulogame.game.sdk.adapter.RankAdapter;
import com.zl.bulogame.game.sdk.listener.*;
import com.zl.bulogame.game.sdk.po.PrizeInfo;
import com.zl.bulogame.game.sdk.po.RankInfo;
import com.zl.bulogame.game.sdk.po.Userinfo;
import com.zl.bulogame.game.sdk.util.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** CompetitionSdk against the competition server stand-in, on the port of the competition_host setting. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionSdkTest {
    /**
     * Synchronized because callbacks can be added from threads other than the test's; next()
     * always takes index 0, the oldest.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());
    private final Listener l = new Listener();
    /**
     * Taken when the test object is built, before setUp's init installs CrashHandler, so tearDown
     * can put it back.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;
    private HttpServer server;
    private CompetitionEndpoints endpoints;
    private CompetitionSdk sdk;

    class Listener implements CheckChannelListener, CompetitionRankListener, CompetitionNoticeListener,
            UploadScoreListener, PrizeInfoListListener, ApplyForPrizeListener, GetRuleByCompitionIdListener,
            RegisterListener {
        /**
         * Records the status followed by the stored competition info, e.g. "1 {...}", which init()
         * matches by prefix.
         */
        public void onCheckChannelFinish(int status) { got.add(status + " " + CompetitionSdk.getInstance().getCompetitionInfo()); }
        public void onGetRankFinish(JSONObject result) { got.add(result); }
        public void onGetNoticeFinish(String title, String content) { got.add(title + "|" + content); }
        public void onUploadFinish(int code, int rank, int score, int level, String name) { got.add(code + "," + rank + "," + score + "," + level + "," + name); }
        public void OnSuccess(JSONObject result) { got.add(result); }
        /**
         * OnSuccess and onSuccess come from different listener interfaces; both record the JSON
         * result as is.
         */
        public void onSuccess(JSONObject result) { got.add(result); }
        /**
         * Register and apply report plain codes, e.g. 0 on first success and 1 on a repeat.
         */
        public void onSuccess(int code) { got.add(code); }
        public void onNoneInternetConnection() { got.add("offline"); }
        public void onFailure(String msg) { got.add("failure " + msg); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Properties config = new Properties();
        config.load(app.getAssets().open("skynet_config.txt"));
        SdkServer.stop();
        // The port comes from the config's competition_host URL, so the SDK reaches this server
        // without any URL change.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(config.getProperty("competition_host")).getPort()), 0);
        endpoints = CompetitionEndpoints.install(server);
        server.start();
        // Clears a user that an earlier test logged in.
        Global.get().setUserinfo(null);
        // Market 1000 starts with channel status 1.
        sdk = init("1000", "1 {");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** A fresh SDK, as in a new process; expects the channel status (and stored info) the init callback starts with. */
    private CompetitionSdk init(String market, String expected) throws Exception {
        // Nulling mInstance in each singleton makes the next init build them anew, as a new
        // process would.
        for (Class<?> c : new Class<?>[] {CompetitionSdk.class, PreferenceModel.class, UserManager.class, CrashHandler.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CompetitionSdk.init(app, market, "1.0", l);
        // got is the assert message, so a failure shows what did arrive.
        assertTrue(String.valueOf(got), next().toString().startsWith(expected));
        return CompetitionSdk.getInstance();
    }

    /** Runs the main looper until done, at most tries * 10 ms. */
    private void idleUntil(BooleanSupplier done, int tries) throws InterruptedException {
        // Stops early once done holds; otherwise runs tries rounds of idle plus a 10 ms sleep.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Object next() throws InterruptedException {
        return next(1000);
    }

    private Object next(int tries) throws InterruptedException {
        idleUntil(() -> !got.isEmpty(), tries);
        // A missing callback yields "nothing", which fails an equals assert with a readable value
        // instead of throwing.
        return got.isEmpty() ? "nothing" : got.remove(0);
    }

    private <T extends View> T find(View root, String id) {
        // Looks up the view id by resource name through MResource.getIdByName.
        return root.findViewById(MResource.getIdByName(app, "id", id));
    }

    @Test
    public void initChecksChannel() throws Exception {
        assertEquals(ReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("春季跳水赛", new JSONObject(sdk.getCompetitionInfo()).getString("name"));
        // Market 2000 gives status 2, and an unknown market 9 gives -1.
        init("2000", "2 {");
        init("9", "-1 {");
    }

    @Test
    public void ranksAndNotice() throws Exception {
        sdk.getCompetitionGlobalRank("1000", l);
        assertEquals("Nemo", ((JSONObject) next()).getJSONArray("list").getJSONObject(0).getString("nickname"));
        sdk.getCompetitionGlobalRankByCompetitionId("1000", 2, l);
        assertEquals(9900, ((JSONObject) next()).getJSONArray("list").getJSONObject(0).getInt("score"));
        sdk.getCompetitionNotice("1000", l);
        assertEquals("赛事公告|每晚22点更新排名", next());
    }

    @Test
    public void registerSendsCookieAndSetsStatus() throws Exception {
        sdk.getCompetitionMyRank("1000", l);
        // Before register, my-rank fails as not logged in and the user status is -1.
        assertEquals("failure not logged in", next());
        assertEquals(-1, sdk.getUserStatus());
        sdk.register("1000", "Gill", l);
        // Register answers 0, then status becomes 1 and the nickname is stored; a second register
        // answers 1.
        assertEquals(0, next());
        assertEquals(1, sdk.getUserStatus());
        assertEquals("Gill", sdk.getUserNickName());
        sdk.getCompetitionMyRank("1000", l);
        assertEquals(4, ((JSONObject) next()).getInt("rank"));
        sdk.register("1000", "Other", l);
        assertEquals(1, next());
    }

    @Test
    public void registeredFromStoredToken() throws Exception {
        assertEquals(-1, sdk.getUserStatus());
        // The string holds uid, nickname and token joined by underscores; writing it alone makes
        // the user count as registered.
        sdk.writeCookieToFile("10077_Kim_tok");
        assertEquals(1, sdk.getUserStatus());
    }

    @Test
    public void storedLoginKeptWhole() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = new File(Environment.getExternalStorageDirectory(), "Android/data");
        shared.mkdirs();
        // "10077_Kim_Lee_tok" keeps the nickname "Kim_Lee" whole and takes "tok" as the token.
        sdk.writeCookieToFile("10077_Kim_Lee_tok");
        // Nothing is written to the shared external data folder.
        assertEquals(0, shared.list().length);
        assertEquals("tok", UserManager.getInstance().getToken());
        assertEquals("Kim_Lee", UserManager.getInstance().getUserinfo().getNickname());
        Userinfo user = new Userinfo();
        user.setUid(10077);
        Global.get().setUserinfo(user);
        assertEquals(10077, Global.get().getUid());
        // The accessToken value must come back whole, '=' padding included, from both parsers and
        // from the saved cookie.
        Header[] headers = {new BasicHeader("Set-Cookie", "accessToken=YWJj==; Path=/")};
        assertEquals("YWJj==", Global.get().getTokenByHeader(headers));
        assertEquals("YWJj==", UserManager.getInstance().getTokenByHeader(headers));
        Global.get().saveCookie(headers);
        assertEquals("YWJj==", PreferenceModel.getString(PreferenceModel.KEY_COOKIE_VALUE, ""));
    }

    @Test
    public void md5AndMobileNumbers() {
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", Tools.MD5("168"));
        // Mobile numbers with the 147, 177 and 199 prefixes are accepted.
        assertTrue(Tools.isMobileNO("14700138000") && Tools.isMobileNO("17700138000") && Tools.isMobileNO("19900138000"));
    }

    @Test
    public void uploadScoreCodes() throws Exception {
        sdk.uploadScore("1000", "Dory", "{}", 5000, l);
        // Reported as code, rank, score, level and level name: code 200 is rank 1 for a score of
        // 5000 at level 3.
        assertEquals("200,1,5000,3,旗鱼", next());
        assertEquals(1, sdk.getUserStatus());
        // With a stored competition id of 2 the upload answers 202, with 7 it answers 201; both
        // carry zeros and a null name.
        PreferenceModel.putInt("key_competition_id", 2);
        sdk.uploadScore("1000", "Dory", "{}", 6000, l);
        assertEquals("202,0,0,0,null", next());
        PreferenceModel.putInt("key_competition_id", 7);
        sdk.uploadScore("1000", "Dory", "{}", 6000, l);
        assertEquals("201,0,0,0,null", next());
    }

    @Test
    public void prizesAndRule() throws Exception {
        sdk.register("1000", "Nemo", l);
        assertEquals(0, next());
        sdk.getPrizeInfoList("1000", 2, 1, l);
        JSONObject prize = ((JSONObject) next()).getJSONArray("list").getJSONObject(0);
        assertEquals(2, prize.getInt("id"));
        assertEquals(2, prize.getInt("prizeStatus"));
        sdk.applyforPrize("1000", 2, "13800138000", l);
        assertEquals(0, next());
        sdk.applyforPrize("1000", 2, "13800138000", l);
        assertEquals(1, next());
        sdk.getRuleByCompitionId("1000", 1, l);
        assertEquals("活动期间的最高分计入排名", ((JSONObject) next()).getString("ruleintro"));
    }

    /** A rule reply without result, and an apply reply without body, reach the listener as failures. */
    @Test
    public void repliesWithoutResult() throws Exception {
        answer("/mixtop/getRule", 200, "{\"ret\":4,\"msg\":\"no rule\"}");
        sdk.getRuleByCompitionId("1000", 1, l);
        // A reply with no result reaches onFailure with the server's msg.
        assertEquals("failure no rule", next());
        answer("/mixtop/applyPrize", 204, "");
        sdk.applyforPrize("1000", 2, "13800138000", l);
        // An empty 204 reply gives two callbacks: a failure with a null message, then the code -1.
        assertEquals("failure null", next());
        assertEquals(-1, next());
    }

    private void answer(String path, int code, String body) {
        server.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange to send no body at all.
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @Test
    public void offlineCallbacks() throws Exception {
        // No active network makes every call report offline without a request.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.getCompetitionGlobalRank("1000", l);
        sdk.getCompetitionGlobalRankByCompetitionId("1000", 1, l);
        sdk.getCompetitionMyRank("1000", l);
        sdk.getCompetitionNotice("1000", l);
        sdk.uploadScore("1000", "Dory", "{}", 1, l);
        sdk.getPrizeInfoList("1000", 1, 1, l);
        sdk.applyforPrize("1000", 1, "13800138000", l);
        sdk.getRuleByCompitionId("1000", 1, l);
        sdk.register("1000", "Dory", l);
        // Nine calls plus init's own check make ten offline callbacks; init() consumes one,
        // leaving nine.
        init("1000", "offline");
        assertEquals(Collections.nCopies(9, "offline"), new ArrayList<>(got));
        got.clear();
        // No late callback may arrive within 100 idle rounds once the list is cleared.
        assertEquals("nothing", next(100));
    }

    @Test
    public void reportServiceUploadsCrashLog() throws Exception {
        File log = new File(Tools.obtainDirPath(app, "report"), "err.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("java.lang.IllegalStateException: boom");
        }
        // The service uploads the report-folder log and then deletes it; the upload begins with
        // the log text, then a line with the IMEI.
        Robolectric.buildService(ReportService.class).create().startCommand(0, 1);
        idleUntil(() -> !log.exists(), 500);
        assertFalse(log.exists());
        assertTrue(endpoints.crashReports.get(0).startsWith("java.lang.IllegalStateException: boom\nIMEI = "));
    }

    @Test
    public void prizeAndRankLists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.register("1000", "Nemo", l);
        next();
        sdk.getPrizeInfoList("1000", 2, 1, l);
        AwardAdapter awards = new AwardAdapter(activity, "1000");
        awards.setPrizeList(Collections.singletonList(new PrizeInfo(((JSONObject) next()).getJSONArray("list").getJSONObject(0))));
        View row = awards.getView(0, null, null);
        TextView status = find(row, "btn_comp_award_status");
        assertEquals("领奖", status.getText().toString());
        // Backing out of the first dialog must leave the status button clickable, so the second
        // click can apply with a phone number.
        status.performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.isClickable());
        status.performClick();
        View phoneDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(phoneDialog, "et_phone_num")).setText("13800138000");
        find(phoneDialog, "btn_submit").performClick();
        // A successful apply changes the button text to the applied state asynchronously, hence
        // the polling.
        idleUntil(() -> "已申请".equals(status.getText().toString()), 500);
        assertEquals("已申请", status.getText().toString());
        find(row, "btn_comp_award_rule").performClick();
        TextView content = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_content");
        // The rule dialog's content fills in after its request, so the test waits for non-empty
        // text.
        idleUntil(() -> content.getText().length() > 0, 500);
        assertTrue(content.getText().toString().contains("前2名各得话费50元"));

        sdk.getCompetitionGlobalRank("1000", l);
        JSONArray list = ((JSONObject) next()).getJSONArray("list");
        RankAdapter ranks = new RankAdapter(activity);
        // Uses the second rank entry; its row shows the name and the score with its unit.
        ranks.setRanks(Collections.singletonList(new RankInfo(list.getJSONObject(1))));
        View rankRow = ranks.getView(0, null, null);
        assertEquals("Dory", ((TextView) find(rankRow, "tv_name")).getText().toString());
        assertEquals("3100分", ((TextView) find(rankRow, "tv_score")).getText().toString());
    }
}
