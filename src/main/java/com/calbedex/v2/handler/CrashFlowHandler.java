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
		LinkedHashMap<String, Object> LinkedHashMap = new LinkedHashMap<String, Object>();
		TerminalBean termBean = InitParamHandler.getTerminalBean();
		CommonParamBean commParamBean = InitParamHandler.getCommonParamBean();
		GameInfoBean gameBean = InitParamHandler.getGameInfoBean();
		SDKParamBean sdkParamBean = InitParamHandler.getSdkParamBean();
		UserParamBean userParamBean = InitParamHandler.getUserParamBean();

		LinkedHashMap.put("method","CrashFlow");
		LinkedHashMap.put("GameSvrId", gameBean.getGameSvrId());//游戏区服
		LinkedHashMap.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(new Date()));
		LinkedHashMap.put("vGameId", gameBean.getvGameId());
		LinkedHashMap.put("vGameAppkey", gameBean.getvGameAppkey());
		LinkedHashMap.put("PlatID", termBean.getPlatID());
		LinkedHashMap.put("vUsersid", userParamBean.getvUsersid());
		LinkedHashMap.put("ClientVersion", gameBean.getClientVersion());
		LinkedHashMap.put("ChannelID", gameBean.getChannelID());
		LinkedHashMap.put("DeviceId", termBean.getDeviceId());
		LinkedHashMap.put("ZoneId", gameBean.getZoneId());

		LinkedHashMap.put("SystemSoftware", termBean.getSystemSoftware());
		LinkedHashMap.put("SystemHardware", termBean.getSystemHardware());
		LinkedHashMap.put("TelecomOper", termBean.getTelecomOper());
		LinkedHashMap.put("Network", termBean.getNetwork());

		LinkedHashMap.put("ScreenWidth", termBean.getScreenWidth());
		LinkedHashMap.put("ScreenHight", termBean.getScreenHight());
		LinkedHashMap.put("Density", termBean.getDensity());

		LinkedHashMap.put("CpuHardware", termBean.getCpuHardware());
		LinkedHashMap.put("Memory", termBean.getMemory());
		LinkedHashMap.put("GLRender", termBean.getOpenglRender());// openG render info
		LinkedHashMap.put("GLVersion", termBean.getOpenglVersion());// openGL version
		
		LinkedHashMap.put("imei", termBean.getImei());
		LinkedHashMap.put("imsi", termBean.getImsi());
		LinkedHashMap.put("macaddress", termBean.getMacAddress());
		LinkedHashMap.put("androidsystemid", termBean.getAndroidSystemID());
		
		LinkedHashMap.put("DlogSdkVersion", commParamBean.getDlogSdkVersion());
		LinkedHashMap.put("CrashMsg", crashMsg);
		LinkedHashMap.put("vOpenId", sdkParamBean.getvOpenId());//第三方账号ID,例如：用户注册到游戏里的QQ账号ID，UUID等
		LinkedHashMap.put("vGameUsersid",userParamBean.getvGameUsersid());//游戏的账号ID
		LinkedHashMap.put("extStr1", commParamBean.getExtStr1());//预留字段
		LinkedHashMap.put("brand", termBean.getBrand());  // 设备厂商信息,eg:VIVO, HUAWEI
    LinkedHashMap.put("SdkVersion", sdkParamBean.getSdkVersion());//SDK版本

		String urlServer = SDKConfig.getEventUrl();
		HttpClientRequest.requestData(urlServer, "POST", LinkedHashMap);
	}
}
