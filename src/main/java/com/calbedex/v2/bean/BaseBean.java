/*
 * Captures the device id and app version once at construction. From them, plus ids supplied by the
 * caller, it builds insertion-ordered maps of common event fields, each with a fresh timestamp.
 * getCommond and getMap fill the same ten keys in the same order and differ only in their declared
 * return type. Subclasses extend getMap.
 */
package com.calbedex.v2.bean;

import android.content.Context;

import com.calbedex.v2.utils.ContextUtil;
import com.calbedex.v2.utils.UDIDUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseBean {

	/**
	 * 事件唯一标识
	 */
	public String GameSvrId;
	/**
	 * 服务发生时间
	 */
	public String dtEventTime;
	/**
	 * 游戏ID
	 */
	public String vGameAppkey;
	/**
	 * 平台
	 */
	public String PlatID;
	/**
	 * 用户id
	 */
	public String vUsersid;
	/**
	 * 版本号
	 */
	public String ClientVersion;
	/**
	 * 发布渠道
	 */
	public String ChannelID;
	/**
	 * 设备标识
	 */
	public String DeviceId;
	/**
	 * 大区ID
	 */
	public String ZoneId;

	public BaseBean(Context context) {
		DeviceId = UDIDUtil.getUdid(context);
		ClientVersion = ContextUtil.getAppVersion(context);

	}

	/**
	 * PlatID is always the integer 1, and dtEventTime is the device's local time when the map is
	 * built, formatted as yyyy-MM-dd HH:mm:ss. Values other than DeviceId and ClientVersion come
	 * from the parameters, not from the public fields.
	 */
	public Map<String, Object> getCommond(String method, String gameSvrId, String gameAppkey, String usersId,
			String channelID, String zoneId) {

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", method);
		map.put("GameSvrId", gameSvrId);
		map.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		map.put("vGameAppkey", gameAppkey);
		map.put("PlatID", 1);
		map.put("vUsersid", usersId);
		map.put("ClientVersion", ClientVersion);
		map.put("ChannelID", channelID);
		map.put("DeviceId", DeviceId);
		map.put("ZoneId", zoneId);
		return map;
	}

	public LinkedHashMap<String, Object> getMap(String method, String gameSvrId, String gameAppkey, String usersId,
			String channelID, String zoneId) {

		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", method);
		map.put("GameSvrId", gameSvrId);
		map.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		map.put("vGameAppkey", gameAppkey);
		map.put("PlatID", 1);
		map.put("vUsersid", usersId);
		map.put("ClientVersion", ClientVersion);
		map.put("ChannelID", channelID);
		map.put("DeviceId", DeviceId);
		map.put("ZoneId", zoneId);
		return map;
	}

}
