/*
 * Runs the CalbeDex tracking API under Robolectric against a local SdkServer on port 18080 and
 * checks the events it posts. setUp starts the server and calls CalbeDexV2API.init, so every test
 * begins with an init-time DeviceStart on its way; tearDown stops the server. Posted events
 * collect in the shared TrackerEndpoints.EVENTS list, which await polls and find filters by method
 * name and one field value. Several tests change static fields by reflection or direct assignment
 * and put them back in finally blocks, because these statics outlive a single test.
 */
package com.calbedex.v2;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calbedex.track.CalbeDexAPI;
import com.calbedex.v2.config.RequestConfig;
import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.DefaultExceptionHandler;
import com.calbedex.v2.handler.CustomEventFlowHandler;
import com.calbedex.v2.handler.EnterCompletedFlowHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;
import com.s1.stub.server.SdkServer;
import com.s1.stub.server.TrackerEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The tracker against the server stand-in on 127.0.0.1:18080, the tracker_url of the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class CalbeDexV2APITest {
	/**
	 * Must match the port passed to SdkServer.start, or the URL assertions against
	 * SDKConfig.DGC_SERVER_URL fail.
	 */
	private static final String BASE = "http://127.0.0.1:18080/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The event routes are installed before init runs, so the DeviceStart that init sends
		// already has somewhere to land.
		TrackerEndpoints.install(SdkServer.start(18080));
		app = RuntimeEnvironment.getApplication();
		// These values come back in the events: "appkey1" is the vGameAppkey the tests search by,
		// and "1000", "dev1" and "3.5.0" return as ChannelID, DeviceId and SdkVersion.
		CalbeDexV2API.init(app, "g1", "appkey1", "1000", "dev1", "3.5.0");
	}

	@After
	public void tearDown() {
		SdkServer.stop();
	}

	/** Waits up to 5 s for an event of this method whose field key has this value. */
	private static Map<String, String> await(String method, String key, String value) throws InterruptedException {
		// 100 polls of 50 ms make the 5 s budget; events are sent from background threads, so the
		// first polls are often empty.
		for (int i = 0; i < 100; i++) {
			List<Map<String, String>> events = find(method, key, value);
			if (!events.isEmpty()) {
				return events.get(0);
			}
			Thread.sleep(50);
		}
		// On timeout the message gets the stacks of threads named "CalbeDex…", which shows where a
		// sender was blocked.
		StringBuilder sender = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey().getName().startsWith("CalbeDex")) {
				sender.append(t.getKey().getName()).append(java.util.Arrays.toString(t.getValue()));
			}
		}
		throw new AssertionError("no " + method + " with " + key + "=" + value + " in " + TrackerEndpoints.EVENTS
				+ " sent to " + SDKConfig.DGC_SERVER_URL + " " + sender);
	}

	private static List<Map<String, String>> find(String method, String key, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		// Locks the same list object the server appends to, so iterating cannot race a concurrent
		// add.
		synchronized (TrackerEndpoints.EVENTS) {
			for (Map<String, String> e : TrackerEndpoints.EVENTS) {
				// The known string is the receiver of equals, so an event lacking the field gives
				// null and simply does not match.
				if (method.equals(e.get("method")) && value.equals(e.get(key))) {
					found.add(e);
				}
			}
		}
		return found;
	}

	@Test
	public void initSendsDeviceStartToTheSetting() throws Exception {
		Map<String, String> e = await("DeviceStart", "vGameAppkey", "appkey1");
		assertEquals(BASE, SDKConfig.DGC_SERVER_URL);
		assertEquals("1000", e.get("ChannelID"));
		assertEquals("dev1", e.get("DeviceId"));
		assertEquals("3.5.0", e.get("SdkVersion"));
		// DlogSdkVersion is not an init argument; the test expects "1.3.0" to come from the
		// library itself.
		assertEquals("1.3.0", e.get("DlogSdkVersion"));
		assertTrue(e.containsKey("SystemSoftware"));
	}

	@Test
	public void playerLoginSetsTheUserOfLaterEvents() throws Exception {
		RequestVo vo = new RequestVo();
		vo.setvUsersid("42");
		vo.setvGameId("7");
		CalbeDexV2API.PlayerLogin(vo);
		CalbeDexV2API.onResume(app);
		assertEquals("7", await("PlayerLogin", "vUsersid", "42").get("vGameId"));
		// LoadingCompleted takes no user, so finding it by vUsersid "42" shows that PlayerLogin's
		// user is carried into later events; the int 12 arrives as the string "12".
		CalbeDexV2API.LoadingCompleted(12);
		assertEquals("12", await("LoadingCompleted", "vUsersid", "42").get("LoadingTime"));
	}

	@Test
	public void flowsReachTheServerWithTheirFields() throws Exception {
		CustomEventVo custom = new CustomEventVo();
		custom.setEventId("ev9");
		custom.setEventParam("p");
		custom.setEventParamValue("v");
		custom.setExtStr1("x");
		CalbeDexV2API.CustomEventFlow(custom);
		ItemMoneyVo item = new ItemMoneyVo();
		item.setiGoodsId(5);
		CalbeDexV2API.ItemMoneyFlow(item); // Count 0: refused
		// The same vo is sent again with a nonzero Count; the size check at the end shows that
		// only this second call produced an event.
		item.setCount(2);
		item.setiMoney(30);
		CalbeDexV2API.ItemMoneyFlow(item);
		MoneyVo money = new MoneyVo();
		money.setAfterMoney(70);
		money.setAddOrReduce(1);
		CalbeDexV2API.MoneyFlow(money);
		Map<String, String> e = await("CustomEvent", "EventId", "ev9");
		assertEquals("v", e.get("EventParamValue"));
		assertEquals("x", e.get("extStr1"));
		assertEquals("30", await("ItemMoneyFlow", "iGoodsId", "5").get("iMoney"));
		assertEquals("1", await("MoneyFlow", "AfterMoney", "70").get("AddOrReduce"));
		// find rather than await, because await has already seen the accepted event; a count of 1
		// means the Count 0 call sent nothing.
		assertEquals(1, find("ItemMoneyFlow", "iGoodsId", "5").size());
	}

	@Test
	public void sessionEndsOnceUntilItStartsAgain() {
		// No polling here: the test expects each blocking call to have recorded its event by the
		// time it returns. The second end, with no new start, must send nothing.
		CalbeDexV2API.onSessionEndEvent_Block();
		CalbeDexV2API.onSessionEndEvent_Block();
		assertEquals(1, find("SessionEnd", "vGameAppkey", "appkey1").size());
		// Starting the session again re-arms the end, so the next end adds a second event.
		CalbeDexV2API.setSessionStartTime();
		CalbeDexV2API.onSessionEndEvent_Block();
		assertEquals(2, find("SessionEnd", "vGameAppkey", "appkey1").size());
	}

	@Test
	public void crashIsReportedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// init is expected to have installed DefaultExceptionHandler as the process-wide default
		// handler.
		assertTrue(handler instanceof DefaultExceptionHandler);
		// mPrevHandler is static (read with get(null)); it is swapped for a recorder so the crash
		// is not handed on to the runner's real handler, and restored in finally.
		Field prev = DefaultExceptionHandler.class.getDeclaredField("mPrevHandler");
		prev.setAccessible(true);
		Object old = prev.get(null);
		List<Throwable> handedOn = new ArrayList<>();
		prev.set(null, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			prev.set(null, old);
		}
		assertEquals("boom", handedOn.get(0).getMessage());
		// CrashMsg starts with the exception message followed by ";" and further detail.
		assertTrue(await("CrashFlow", "vGameAppkey", "appkey1").get("CrashMsg").startsWith("boom;"));
	}

	@Test
	public void v1EventsAreSentTheSameWay() throws Exception {
		// The v1 API shares the v2 init, so ChannelID "1000" from setUp shows up on its events as
		// well.
		CalbeDexAPI.onActionReportEvent(9030);
		CalbeDexAPI.onRegisterEvent(Integer.valueOf(5));
		CalbeDexAPI.onSessionStartEvent(Integer.valueOf(6));
		assertEquals("1000", await("ActionReport", "ActionId", "9030").get("ChannelID"));
		await("Register", "vUsersid", "5");
		await("SessionStart", "vUsersid", "6");
	}

	@Test
	public void initParamsAreChecked() {
		// Keeps the bean set by setUp's init to prove that the refused calls below leave it in
		// place.
		CommonParamBean before = InitParamHandler.getCommonParamBean();
		// Each of these five calls has one bad argument: a null context, an empty key, an empty
		// channel, a null device id or an empty version.
		InitParamHandler.init(null, "g", "k", "c", "d", "v");
		InitParamHandler.init(app, "g", "", "c", "d", "v");
		InitParamHandler.init(app, "g", "k", "", "d", "v");
		InitParamHandler.init(app, "g", "k", "c", null, "v");
		InitParamHandler.init(app, "g", "k", "c", "d", "");
		assertSame(before, InitParamHandler.getCommonParamBean());
		// An empty game id is accepted: the bean is replaced and the app key becomes "k".
		InitParamHandler.init(app, "", "k", "c", "d", "v");
		assertNotSame(before, InitParamHandler.getCommonParamBean());
		assertEquals("k", InitParamHandler.getGameInfoBean().getvGameAppkey());
	}

	@Test
	public void handlersCheckTheirValues() {
		CustomEventVo vo = new CustomEventVo();
		// A vo without an EventId is refused, so the handler keeps no bean.
		CustomEventFlowHandler.setValue(vo);
		assertNull(CustomEventFlowHandler.getCommonParamBean());
		vo.setEventId("e1");
		CustomEventFlowHandler.setValue(vo);
		assertEquals("CustomEvent", CustomEventFlowHandler.getCommonParamBean().getMethod());
		// The handler's bean is separate from InitParamHandler's, whose method stays
		// "DeviceStart".
		assertEquals("DeviceStart", InitParamHandler.getCommonParamBean().getMethod());
		EnterCompletedFlowHandler.setValue(new RequestVo());
		assertNull(EnterCompletedFlowHandler.getGameInfoBean());
	}

	@Test
	public void enterCompletedBeforeInitIsDropped() throws Exception {
		// The getters are overridden so the vo passes the handler's own field checks; a refusal
		// can then come only from the missing init state.
		RequestVo vo = new RequestVo() {
			@Override public String getGameSvrId() { return "s1"; }
			@Override public String getZoneId() { return "z1"; }
			@Override public String getRoleId() { return "r1"; }
			@Override public String getvGameUsersid() { return "u1"; }
		};
		// The five static beans InitParamHandler fills on a successful init; nulling all of them
		// puts it back in its state before init.
		String[] names = { "commonParamBean", "gameInfoBean", "sdkParamBean", "terminalBean", "userParamBean" };
		Object[] kept = new Object[names.length];
		for (int i = 0; i < names.length; i++) { // as before init, or after an init that failed its check
			Field f = InitParamHandler.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			kept[i] = f.get(null);
			f.set(null, null);
		}
		try {
			EnterCompletedFlowHandler.setValue(vo);
			assertNull(EnterCompletedFlowHandler.getGameInfoBean());
		} finally {
			// Restored in finally so a failing assertion does not leave later tests without init
			// state.
			for (int i = 0; i < names.length; i++) {
				Field f = InitParamHandler.class.getDeclaredField(names[i]);
				f.setAccessible(true);
				f.set(null, kept[i]);
			}
		}
		// With the init state back, the same vo is accepted and its GameSvrId is copied into the
		// bean.
		EnterCompletedFlowHandler.setValue(vo);
		assertEquals("EnterCompletedFlow", EnterCompletedFlowHandler.getCommonParamBean().getMethod());
		assertEquals("s1", EnterCompletedFlowHandler.getGameInfoBean().getGameSvrId());
	}

	@Test
	public void addressCacheExpires() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Waits up to 5 s, since init fetches and caches the address in the background.
		for (int i = 0; i < 100 && prefs.getString("address_string", "").isEmpty(); i++) {
			Thread.sleep(50); // init asks the stand-in for the address in the background
		}
		// 29 × 24 × 3600 × 1000 = 2,505,600,000 ms; the stored expiry must lie beyond that, so the
		// cache lives longer than 29 days.
		long days29 = 29L * 24 * 3600 * 1000;
		assertTrue(prefs.getLong("address_exp", 0) > System.currentTimeMillis() + days29);
		try {
			// The URL is pointed elsewhere first, so a true result followed by BASE shows that
			// switchCDNByCache restored the address from the cache.
			SDKConfig.DGC_SERVER_URL = "http://elsewhere.invalid/";
			assertTrue(RequestConfig.switchCDNByCache(app));
			assertEquals(BASE, SDKConfig.DGC_SERVER_URL);
			// Sets the expiry 1 ms in the past; commit writes synchronously, so the next call
			// already sees an expired cache and returns false.
			prefs.edit().putLong("address_exp", System.currentTimeMillis() - 1).commit();
			SDKConfig.DGC_SERVER_URL = "http://elsewhere.invalid/";
			assertFalse(RequestConfig.switchCDNByCache(app));
		} finally {
			// Both statics survive the test, so they are reset even when an assertion fails.
			SDKConfig.DGC_SERVER_URL = BASE;
			RequestConfig.isCacheSwitch = false;
		}
	}
}
