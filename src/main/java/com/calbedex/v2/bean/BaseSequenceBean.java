/*
 * Has the same shape as BaseBean, plus a Sequence entry placed after dtEventTime. The device id
 * and app version are read once in the constructor. Each call builds a new insertion-ordered map
 * with a fresh local timestamp.
 */
package com.calbedex.v2.bean;

import android.content.Context;

import com.calbedex.v2.utils.ContextUtil;
import com.calbedex.v2.utils.UDIDUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseSequenceBean {

	/**
	 * 事件唯一标识
	 */
	public String GameSvrId;
	/**
	 * 服务发生时间
	 */
	public String dtEventTime;
	/**
	 * 流水号
	 */
	public String Sequence;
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

	public BaseSequenceBean(Context context) {
		DeviceId = UDIDUtil.getUdid(context);
		ClientVersion = ContextUtil.getAppVersion(context);

	}

	/**
	 * Always sends the literal string "1" as Sequence, whereas getMap takes it from the caller.
	 * PlatID is the integer 1 in both methods.
	 */
	public Map<String, Object> getCommond(String method, String gameSvrId, String gameAppkey, String usersId,
			String channelID, String zoneId) {

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", method);
		map.put("GameSvrId", gameSvrId);
		map.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		map.put("Sequence", "1");
		map.put("vGameAppkey", gameAppkey);
		map.put("PlatID", 1);
		map.put("vUsersid", usersId);
		map.put("ClientVersion", ClientVersion);
		map.put("ChannelID", channelID);
		map.put("DeviceId", DeviceId);
		map.put("ZoneId", zoneId);
		return map;
	}

	/**
	 * Keys come out in the order method, GameSvrId, dtEventTime, Sequence, vGameAppkey, PlatID,
	 * vUsersid, ClientVersion, ChannelID, DeviceId, ZoneId, because LinkedHashMap keeps insertion
	 * order. Values other than DeviceId and ClientVersion come from the parameters.
	 */
	public LinkedHashMap<String, Object> getMap(String method, String gameSvrId, String sequence, String gameAppkey, String usersId,
			String channelID, String zoneId) {

		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", method);
		map.put("GameSvrId", gameSvrId);
		map.put("dtEventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		map.put("Sequence", sequence);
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
