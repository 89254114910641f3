package com.calbedex.v2;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.bean.LastV2BriskInfoRecorder;
import com.calbedex.v2.config.RequestConfig;
import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.DefaultExceptionHandler;
import com.calbedex.v2.handler.CustomEventFlowHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.CustomEventFlowBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.TerminalBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.utils.LogUtil;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The tracker's front. init fills the common beans and starts the session; every event is then
 * built from those beans (through the flow handlers where one exists) and POSTed as a map to
 * SDKConfig.getEventUrl(). Events go out one by one on a single background thread, in call order;
 * only onSessionEndEvent_Block sends on the caller's thread. Calls before a successful init, or
 * with values that fail the checks, are logged and dropped.
 */
public class CalbeDexV2API {

	public static final String TAG = "Dsv2Trackstat";

	private static final Executor sSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CalbeDexSender");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Context sContext;
	private static TrackSessionStateThread sStateThread;
	// 会话是否已结束 (应用退到后台)
	private static boolean sSessionEnded = false;

	/**
	 * 初始化: the values are checked by InitParamHandler (all but gameId must be non-empty). Then the
	 * server mode and address are chosen, the crash handler and the session thread start, and
	 * DeviceStart is sent after the server address has been refreshed from cache or network. A
	 * session left open by an earlier process is reported as ended first.
	 */
	public static synchronized void init(Context context, String gameId, String appKey, String channelID,
			String deviceId, String sdkVersion) {
		InitParamHandler.init(context, gameId, appKey, channelID, deviceId, sdkVersion);
		if (InitParamHandler.getCommonParamBean() == null) {
			return;
		}
		sContext = context.getApplicationContext();
		sSessionEnded = false;
		SDKConfig.checkConfigIgnoreServer(sContext);
		DefaultExceptionHandler.init(sContext);
		LastV2BriskInfoRecorder.LastBriskInfoBean last = LastV2BriskInfoRecorder.getInstance(sContext).getData();
		saveSessionStart();
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				RequestConfig.switchCDNByCache(sContext);
				RequestConfig.switchCDNByNetwork(sContext);
			}
		});
		if (last != null && last.pid != Process.myPid()) {
			LinkedHashMap<String, Object> map = sessionEndEvent(last.startTime, last.submitTime);
			send(map);
		}
		LinkedHashMap<String, Object> map = newEvent(InitParamHandler.getCommonParamBean().getMethod(),
				InitParamHandler.getGameInfoBean(), InitParamHandler.getUserParamBean());
		putTerminal(map);
		send(putTail(map, InitParamHandler.getCommonParamBean(), InitParamHandler.getSdkParamBean(),
				InitParamHandler.getUserParamBean()));
		if (sStateThread == null) {
			sStateThread = new TrackSessionStateThread(sContext);
			sStateThread.setDaemon(true);
			sStateThread.start();
		}
	}

	/**
	 * 玩家登录: the player and game ids become part of every later event. vUsersid must be
	 * non-empty.
	 */
	public static synchronized void PlayerLogin(RequestVo requestVo) {
		if (!checkInit("PlayerLogin")) {
			return;
		}
		if (requestVo == null || TextUtils.isEmpty(requestVo.getvUsersid())) {
			Log.e(TAG, "PlayerLogin interface call failed !!!  vUsersid is null");
			return;
		}
		UserParamBean user = InitParamHandler.getUserParamBean();
		user.setvUsersid(requestVo.getvUsersid());
		if (!TextUtils.isEmpty(requestVo.getvGameId())) {
			InitParamHandler.getGameInfoBean().setvGameId(requestVo.getvGameId());
		}
		LinkedHashMap<String, Object> map = newEvent("PlayerLogin", InitParamHandler.getGameInfoBean(), user);
		putTerminal(map);
		send(putTail(map, InitParamHandler.getCommonParamBean(), InitParamHandler.getSdkParamBean(), user));
	}

	/**
	 * The game's activity is in front again: a session ended earlier starts anew.
	 */
	public static void onResume(Context context) {
		setSessionStartTime();
	}

	/**
	 * 自定义事件, checked and built by CustomEventFlowHandler.
	 */
	public static synchronized void CustomEventFlow(CustomEventVo customEventVo) {
		if (!checkInit("CustomEvent")) {
			return;
		}
		CustomEventFlowHandler.setValue(customEventVo);
		CommonParamBean common = CustomEventFlowHandler.getCommonParamBean();
		if (common == null) {
			return;
		}
		CustomEventFlowBean event = CustomEventFlowHandler.getCustomEventFlowBean();
		LinkedHashMap<String, Object> map = newEvent(common.getMethod(), CustomEventFlowHandler.getGameInfoBean(),
				CustomEventFlowHandler.getUserParamBean());
		map.put("EventId", event.getEventId());
		map.put("EventParam", event.getEventParam());
		map.put("EventParamValue", event.getEventParamValue());
		send(putTail(map, common, CustomEventFlowHandler.getSdkParamBean(), CustomEventFlowHandler.getUserParamBean()));
	}

	/**
	 * 购买道具: Level must be >= 0 and Count > 0.
	 */
	public static synchronized void ItemMoneyFlow(ItemMoneyVo itemMoneyVo) {
		if (!checkInit("ItemMoneyFlow")) {
			return;
		}
		if (itemMoneyVo == null || itemMoneyVo.getLevel() < 0 || itemMoneyVo.getCount() <= 0) {
			Log.e(TAG, "ItemMoneyFlow interface call failed !!!  ItemMoneyVo is null, or Level < 0, or Count <= 0");
			return;
		}
		LinkedHashMap<String, Object> map = newEvent("ItemMoneyFlow", InitParamHandler.getGameInfoBean(),
				InitParamHandler.getUserParamBean());
		map.put("iGoodsType", itemMoneyVo.getiGoodsType());
		map.put("iGoodsId", itemMoneyVo.getiGoodsId());
		map.put("Count", itemMoneyVo.getCount());
		map.put("iMoney", itemMoneyVo.getiMoney());
		map.put("Level", itemMoneyVo.getLevel());
		map.put("iMoneyType", itemMoneyVo.getiMoneyType());
		sendCommon(map);
	}

	/**
	 * 货币变化: Level must be >= 0 and AddOrReduce 0 (add) or 1 (reduce).
	 */
	public static synchronized void MoneyFlow(MoneyVo moneyVo) {
		if (!checkInit("MoneyFlow")) {
			return;
		}
		if (moneyVo == null || moneyVo.getLevel() < 0 || (moneyVo.getAddOrReduce() != 0 && moneyVo.getAddOrReduce() != 1)) {
			Log.e(TAG, "MoneyFlow interface call failed !!!  MoneyVo is null, or Level < 0, or AddOrReduce is not 0 or 1");
			return;
		}
		LinkedHashMap<String, Object> map = newEvent("MoneyFlow", InitParamHandler.getGameInfoBean(),
				InitParamHandler.getUserParamBean());
		map.put("Level", moneyVo.getLevel());
		map.put("AfterMoney", moneyVo.getAfterMoney());
		map.put("iMoney", moneyVo.getiMoney());
		map.put("Reason", moneyVo.getReason());
		map.put("SubReason", moneyVo.getSubReason());
		map.put("AddOrReduce", moneyVo.getAddOrReduce());
		map.put("iMoneyType", moneyVo.getiMoneyType());
		sendCommon(map);
	}

	/**
	 * 游戏加载完成, with the loading time in seconds (>= 0).
	 */
	public static synchronized void LoadingCompleted(int seconds) {
		if (!checkInit("LoadingCompleted")) {
			return;
		}
		if (seconds < 0) {
			Log.e(TAG, "LoadingCompleted interface call failed !!!  LoadingTime < 0");
			return;
		}
		LinkedHashMap<String, Object> map = newEvent("LoadingCompleted", InitParamHandler.getGameInfoBean(),
				InitParamHandler.getUserParamBean());
		map.put("LoadingTime", seconds);
		sendCommon(map);
	}

	/**
	 * Another app is in front: the session ends once, and its SessionEnd event (OnlineTime in
	 * seconds) is sent on the caller's thread before this returns.
	 */
	public static void onSessionEndEvent_Block() {
		LinkedHashMap<String, Object> map;
		synchronized (CalbeDexV2API.class) {
			if (!checkInit("SessionEnd") || sSessionEnded) {
				return;
			}
			sSessionEnded = true;
			map = sessionEndEvent(InitParamHandler.getCommonParamBean().getmSessionStartTime(), System.currentTimeMillis());
		}
		HttpClientRequest.requestData(SDKConfig.getEventUrl(), "POST", map);
		LastV2BriskInfoRecorder.getInstance(sContext).clearData();
	}

	/**
	 * The app is in front: if its session had ended, a new one starts now.
	 */
	public static synchronized void setSessionStartTime() {
		if (InitParamHandler.getCommonParamBean() == null || !sSessionEnded) {
			return;
		}
		sSessionEnded = false;
		InitParamHandler.getCommonParamBean().setmSessionStartTime(System.currentTimeMillis());
		saveSessionStart();
	}

	/**
	 * Sends an event of the given method with one field of its own, built from the init beans like
	 * the others. The v1 CalbeDexAPI sends through this.
	 */
	public static synchronized void trackEvent(String method, String key, Object value) {
		if (!checkInit(method)) {
			return;
		}
		LinkedHashMap<String, Object> map = newEvent(method, InitParamHandler.getGameInfoBean(),
				InitParamHandler.getUserParamBean());
		map.put(key, value);
		sendCommon(map);
	}

	private static boolean checkInit(String method) {
		if (InitParamHandler.getCommonParamBean() == null || sContext == null) {
			Log.e(TAG, method + " interface call failed !!!  CalbeDexV2API is not initialised");
			return false;
		}
		return true;
	}

	/**
	 * Records the session in LastV2BriskInfoRecorder (this process's pid, the session start time as
	 * its id), so that a session cut off with the process can be reported by the next init.
	 */
	private static void saveSessionStart() {
		LastV2BriskInfoRecorder.getInstance(sContext).saveStartTimeData(String.valueOf(Process.myPid()),
				String.valueOf(InitParamHandler.getCommonParamBean().getmSessionStartTime()));
	}

	private static LinkedHashMap<String, Object> sessionEndEvent(long startTime, long endTime) {
		LinkedHashMap<String, Object> map = newEvent("SessionEnd", InitParamHandler.getGameInfoBean(),
				InitParamHandler.getUserParamBean());
		map.put("SessionStartTime", format(startTime));
		map.put("OnlineTime", (endTime - startTime) / 1000);
		return putTail(map, InitParamHandler.getCommonParamBean(), InitParamHandler.getSdkParamBean(),
				InitParamHandler.getUserParamBean());
	}

	/**
	 * The fields every event starts with, in the order CrashFlowHandler uses.
	 */
	private static LinkedHashMap<String, Object> newEvent(String method, GameInfoBean game, UserParamBean user) {
		TerminalBean term = InitParamHandler.getTerminalBean();
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", method);
		map.put("GameSvrId", game.getGameSvrId());
		map.put("dtEventTime", format(System.currentTimeMillis()));
		map.put("vGameId", game.getvGameId());
		map.put("vGameAppkey", game.getvGameAppkey());
		map.put("PlatID", term.getPlatID());
		map.put("vUsersid", user.getvUsersid());
		map.put("ClientVersion", game.getClientVersion());
		map.put("ChannelID", game.getChannelID());
		map.put("DeviceId", term.getDeviceId());
		map.put("ZoneId", game.getZoneId());
		return map;
	}

	/**
	 * The device block of DeviceStart and PlayerLogin.
	 */
	private static void putTerminal(LinkedHashMap<String, Object> map) {
		TerminalBean term = InitParamHandler.getTerminalBean();
		map.put("SystemSoftware", term.getSystemSoftware());
		map.put("SystemHardware", term.getSystemHardware());
		map.put("TelecomOper", term.getTelecomOper());
		map.put("Network", term.getNetwork());
		map.put("ScreenWidth", term.getScreenWidth());
		map.put("ScreenHight", term.getScreenHight());
		map.put("Density", term.getDensity());
		map.put("CpuHardware", term.getCpuHardware());
		map.put("Memory", term.getMemory());
		map.put("GLRender", term.getOpenglRender());
		map.put("GLVersion", term.getOpenglVersion());
		map.put("imei", term.getImei());
		map.put("imsi", term.getImsi());
		map.put("macaddress", term.getMacAddress());
		map.put("androidsystemid", term.getAndroidSystemID());
		map.put("SysLang", term.getSysLang());
		map.put("brand", term.getBrand());
	}

	/**
	 * The fields every event ends with.
	 */
	private static LinkedHashMap<String, Object> putTail(LinkedHashMap<String, Object> map, CommonParamBean common,
			SDKParamBean sdk, UserParamBean user) {
		map.put("DlogSdkVersion", common.getDlogSdkVersion());
		map.put("vOpenId", sdk.getvOpenId());
		map.put("vGameUsersid", user.getvGameUsersid());
		map.put("extStr1", common.getExtStr1());
		map.put("SdkVersion", sdk.getSdkVersion());
		return map;
	}

	private static void sendCommon(LinkedHashMap<String, Object> map) {
		send(putTail(map, InitParamHandler.getCommonParamBean(), InitParamHandler.getSdkParamBean(),
				InitParamHandler.getUserParamBean()));
	}

	private static void send(final LinkedHashMap<String, Object> map) {
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				HttpClientRequest.ResponseResultObject res = HttpClientRequest.requestData(SDKConfig.getEventUrl(), "POST", map);
				LogUtil.d(TAG, map.get("method") + " sent: " + res.responseState);
			}
		});
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
