/*
 * Holds the game's identity for events. CalbeDexV2API's newEvent copies the server id, game id,
 * app key, client version, channel and zone into the start of every event, and PlayerLogin can
 * replace the game id later.
 */
package com.calbedex.v2.model;

/**
 * 游戏信息
 */
public class GameInfoBean implements Cloneable {

	/**
	 * 发布渠道
	 */
	private String channelID;
	/**
	 * 版本号
	 */
	private String clientVersion;
	/**
	 * 游戏区服
	 */
	private String gameSvrId;
	private String vGameAppkey;
	private String vGameId;
	/**
	 * 大区ID
	 */
	private String zoneId;
	/**
	 * 用户当前等级
	 */
	private int level;

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getGameSvrId() {
		return gameSvrId;
	}

	public void setGameSvrId(String gameSvrId) {
		this.gameSvrId = gameSvrId;
	}

	public String getvGameAppkey() {
		return vGameAppkey;
	}

	public void setvGameAppkey(String vGameAppkey) {
		this.vGameAppkey = vGameAppkey;
	}

	public String getvGameId() {
		return vGameId;
	}

	/**
	 * PlayerLogin calls this only when its request has a non-empty game id, so an empty one keeps
	 * the earlier value.
	 */
	public void setvGameId(String vGameId) {
		this.vGameId = vGameId;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Copies the fields one by one; they are Strings and an int, so setting a field on the copy
	 * does not change the original.
	 */
	@Override
	public GameInfoBean clone() {
		try {
			return (GameInfoBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
