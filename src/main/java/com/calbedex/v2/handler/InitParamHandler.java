/*
 * Validates the host's init arguments and builds five base beans in static fields. They hold
 * device details, the SDK version, game info, user ids and common event fields. Event handlers
 * clone these beans, while crash reports read them directly. On an invalid argument, init logs and
 * returns without touching the existing beans. The beans are built in a fixed order with the
 * common bean last, which is the one EnterCompletedFlowHandler checks to tell whether init has
 * run.
 */
package com.calbedex.v2.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calbedex.v2.config.VersionConfig;
import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.TerminalBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InitParamHandler {

	public final static String TAG = "Dsv2Trackstat";

	private static CommonParamBean commonParamBean;
	private static GameInfoBean gameInfoBean;
	private static SDKParamBean sdkParamBean;
	private static TerminalBean terminalBean;
	private static UserParamBean userParamBean;


	/**
	 * gameId is not checked, so an empty or null id is stored as given.
	 */
	private static void checkInitParam(Context context, String gameId, String appKey, String channelID, String deviceId, String sdkVersion)
			throws Exception {

		if (context == null) {
			throw new Exception("init CalbeDexAPI error !!!  context is null");
		}
		
		if (TextUtils.isEmpty(appKey)) {
			throw new Exception("init CalbeDexAPI error !!!   appKey is null");
		}

		if (TextUtils.isEmpty(channelID)) {
			throw new Exception("init CalbeDexAPI error !!!   channelID is null");
		}

		if (TextUtils.isEmpty(deviceId)) {
			throw new Exception("init CalbeDexAPI error !!!   deviceId is null");
		}

		if (TextUtils.isEmpty(sdkVersion)) {
			throw new Exception("init CalbeDexAPI error !!!   sdkVersion is null");
		}
	}

	public static CommonParamBean getCommonParamBean() {
		return commonParamBean;
	}

	public static GameInfoBean getGameInfoBean() {
		return gameInfoBean;
	}

	public static SDKParamBean getSdkParamBean() {
		return sdkParamBean;
	}

	public static TerminalBean getTerminalBean() {
		return terminalBean;
	}

	public static UserParamBean getUserParamBean() {
		return userParamBean;
	}

	/**
	 * 初始化游戏数据
	 */
	public static void init(Context context, String gameId, String appKey, String channelID, String deviceId, String sdkVersion) {
		// A failed check returns before any bean is replaced. A previous successful init's beans
		// stay in place, and on a first call they stay null.
		try {
			checkInitParam(context, gameId, appKey, channelID, deviceId, sdkVersion);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
			return;
		}
		
		initTerminal(context, deviceId);
		initSDKParamBean(sdkVersion);
		initGameInfoBean(context, gameId, appKey, channelID);
		initUserParamBean();
		initCommonParam();
	}

	/**
	 * The session start is kept in milliseconds for measuring session length. "DeviceStart" is
	 * only the initial method; event handlers overwrite it on their clones.
	 */
	private static void initCommonParam() {

		commonParamBean = new CommonParamBean();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		commonParamBean.setDtEventTime(sf.format(new Date()));// 数据上报时间
		commonParamBean.setmSessionStartTime(System.currentTimeMillis());// 每次启动GameApp的时间值，用于检测一次会话持续时间
		commonParamBean.setExtStr1("");
		commonParamBean.setDlogSdkVersion(VersionConfig.VERSION);
		commonParamBean.setRequestIP("");
		commonParamBean.setMethod("DeviceStart");
	}

	/**
	 * Server and zone start empty; EnterCompletedFlowHandler fills them on its per-event copy.
	 */
	private static void initGameInfoBean(Context context, String gameId, String appKey, String channelID) {

		gameInfoBean = new GameInfoBean();
		gameInfoBean.setChannelID(channelID);
		gameInfoBean.setClientVersion(ContextUtil.getAppVersion(context));
		gameInfoBean.setGameSvrId("");
		gameInfoBean.setvGameAppkey(appKey);
		gameInfoBean.setvGameId(gameId);
		gameInfoBean.setZoneId("");
	}

	private static void initSDKParamBean(String sdkVersion) {
		sdkParamBean = new SDKParamBean();
		sdkParamBean.setSdkVersion(sdkVersion);
		sdkParamBean.setvOpenId("");
	}

	private static void initTerminal(Context context, String deviceId) {
		terminalBean = new TerminalBean();
		// PlatID is always 1 here.
		terminalBean.setPlatID(1);
		terminalBean.setDeviceId(deviceId);
		terminalBean.setSystemSoftware(ContextUtil.getOsVersion());// 平台版本号
		terminalBean.setSystemHardware(Build.MODEL);// 设备硬件名称
		terminalBean.setTelecomOper(ContextUtil.getSimCardTypeDesc(context));// 运营商ID
		// Stored as the string of the value that ContextUtil.isConnected reports.
		terminalBean.setNetwork(String.valueOf(ContextUtil.isConnected(context).value()));// 接入网络方式ID

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width and height are stored as strings of the display's reported pixel size.
		terminalBean.setScreenWidth(String.valueOf(display.getWidth()));// 设备分辨率，宽
		terminalBean.setScreenHight(String.valueOf(display.getHeight()));// 设备分辨率，高
		
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// density is the scale factor relative to 160 dpi, so a 480 dpi screen gives "3.0".
		terminalBean.setDensity(String.valueOf(dm.density));// DPI精确值
		
		terminalBean.setCpuHardware(ContextUtil.getCpuInfo());// CPU型号
		terminalBean.setMemory(ContextUtil.getTotalMemory());// 内存大小
		
		terminalBean.setOpenglRender("");
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = mActivityManager.getDeviceConfigurationInfo();

		String openglVersion = "";
		// reqGlEsVersion puts the major version in the upper 16 bits and the minor in the lower
		// 16. So 0x20000 maps to "2.0" and 0x10001 to "1.1", while any other value, such as
		// 0x30000, leaves "".
		if (configurationInfo.reqGlEsVersion == 0x10001) {
			openglVersion = "1.1";
		} else if (configurationInfo.reqGlEsVersion == 0x20000) {
			openglVersion = "2.0";
		}
		terminalBean.setOpenglVersion(openglVersion);
		
		// Device identifiers are fetched once here and reused by every crash report and event
		// copy.
		terminalBean.setImei(ContextUtil.getIMEI(context));// 设备imei
        terminalBean.setImsi(ContextUtil.getIMSI(context));// 设备imsi
        terminalBean.setMacAddress(ContextUtil.getLocalMacAddress(context));
        terminalBean.setAndroidSystemID(ContextUtil.getAndroidId(context));
        terminalBean.setSysLang(ContextUtil.getLanguage());
        terminalBean.setBrand(Build.BRAND);

	}

	/**
	 * Both ids start empty; EnterCompletedFlowHandler sets vGameUsersid on its copy only.
	 */
	private static void initUserParamBean() {
		userParamBean = new UserParamBean();
		userParamBean.setvGameUsersid("");
		userParamBean.setvUsersid("");
	}

}
