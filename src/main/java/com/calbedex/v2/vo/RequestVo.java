/*
 * Holds a player's login or entry into the game: user, game, server, zone, role and account ids as
 * strings, plus the level. Only the user id and game id have setters; the other fields are exposed
 * through getters alone, which read null or 0 while the fields keep their defaults.
 */
package com.calbedex.v2.vo;

/**
 * 玩家登录 / 进入游戏的参数
 */
public class RequestVo {

	/**
	 * 用户id
	 */
	private String vUsersid;
	/**
	 * 游戏ID
	 */
	private String vGameId;
	/**
	 * 游戏区服
	 */
	private String gameSvrId;
	/**
	 * 大区ID
	 */
	private String zoneId;
	/**
	 * 角色ID
	 */
	private String roleId;
	/**
	 * 游戏的账号ID
	 */
	private String vGameUsersid;
	/**
	 * 用户当前等级
	 */
	private int level;

	public String getvUsersid() {
		return vUsersid;
	}

	public void setvUsersid(String vUsersid) {
		this.vUsersid = vUsersid;
	}

	public String getvGameId() {
		return vGameId;
	}

	public void setvGameId(String vGameId) {
		this.vGameId = vGameId;
	}

	public String getGameSvrId() {
		return gameSvrId;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getvGameUsersid() {
		return vGameUsersid;
	}

	public int getLevel() {
		return level;
	}
}
