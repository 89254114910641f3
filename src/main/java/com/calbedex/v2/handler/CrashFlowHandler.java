/*
 * Builds one "CrashFlow" event from InitParamHandler's shared beans plus the crash text and posts
 * it to the event URL. It reads the base beans directly rather than per-event copies, so the
 * values are those set at the last successful init. InitParamHandler.init must have succeeded
 * first, because every bean is dereferenced without a null check.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.TerminalBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.utils.HttpClientRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class CrashFlowHandler {

	public static void doCrash(String crashMsg) {
		// LinkedHashMap keeps insertion order, so the fields are sent in the order they are put.
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		TerminalBean termBean = InitParamHandler.getTerminalBean();
		CommonParamBean commParamBean = InitParamHandler.getCommonParamBean();
		GameInfoBean gameBean = InitParamHandler.getGameInfoBean();
		SDKParamBean sdkParamBean = InitParamHandler.getSdkParamBean();
		UserParamBean userParamBean = InitParamHandler.getUserParamBean();

		map.put("method","CrashFlow");
		map.put("GameSvrId", gameBean.getGameSvrId());//游戏区服
		// Stamped at send time, in local time, using the default locale.
		map.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(new Date()));
		map.put("vGameId", gameBean.getvGameId());
		map.put("vGameAppkey", gameBean.getvGameAppkey());
		map.put("PlatID", termBean.getPlatID());
		// The user ids come from the base UserParamBean, which init fills with empty strings.
		map.put("vUsersid", userParamBean.getvUsersid());
		map.put("ClientVersion", gameBean.getClientVersion());
		map.put("ChannelID", gameBean.getChannelID());
		map.put("DeviceId", termBean.getDeviceId());
		map.put("ZoneId", gameBean.getZoneId());

		map.put("SystemSoftware", termBean.getSystemSoftware());
		map.put("SystemHardware", termBean.getSystemHardware());
		map.put("TelecomOper", termBean.getTelecomOper());
		map.put("Network", termBean.getNetwork());

		map.put("ScreenWidth", termBean.getScreenWidth());
		map.put("ScreenHight", termBean.getScreenHight());
		map.put("Density", termBean.getDensity());

		map.put("CpuHardware", termBean.getCpuHardware());
		map.put("Memory", termBean.getMemory());
		map.put("GLRender", termBean.getOpenglRender());// openG render info
		map.put("GLVersion", termBean.getOpenglVersion());// openGL version
		
		map.put("imei", termBean.getImei());
		map.put("imsi", termBean.getImsi());
		map.put("macaddress", termBean.getMacAddress());
		map.put("androidsystemid", termBean.getAndroidSystemID());
		
		map.put("DlogSdkVersion", commParamBean.getDlogSdkVersion());
		map.put("CrashMsg", crashMsg);
		map.put("vOpenId", sdkParamBean.getvOpenId());//第三方账号ID,例如：用户注册到游戏里的QQ账号ID，UUID等
		map.put("vGameUsersid",userParamBean.getvGameUsersid());//游戏的账号ID
		map.put("extStr1", commParamBean.getExtStr1());//预留字段
		map.put("brand", termBean.getBrand());  // 设备厂商信息,eg:VIVO, HUAWEI
    map.put("SdkVersion", sdkParamBean.getSdkVersion());//SDK版本

		// Sent as POST to the same address getEventUrl gives for all events.
		HttpClientRequest.requestData(SDKConfig.getEventUrl(), "POST", map);
	}
}
