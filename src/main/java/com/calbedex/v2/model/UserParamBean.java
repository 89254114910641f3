/*
 * Holds user ids for events: vUsersid goes into the start of every event and is set by
 * PlayerLogin, and vGameUsersid goes into the end of every event.
 */
package com.calbedex.v2.model;

/**
 * 用户参数
 */
public class UserParamBean implements Cloneable {

	/**
	 * 游戏的账号ID
	 */
	private String vGameUsersid;
	/**
	 * 用户id
	 */
	private String vUsersid;
	private String roleId;

	public String getvGameUsersid() {
		return vGameUsersid;
	}

	public void setvGameUsersid(String vGameUsersid) {
		this.vGameUsersid = vGameUsersid;
	}

	public String getvUsersid() {
		return vUsersid;
	}

	public void setvUsersid(String vUsersid) {
		this.vUsersid = vUsersid;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Copies the String fields by reference; since Strings cannot change, setting a field on the
	 * copy leaves the original as it was.
	 */
	@Override
	public UserParamBean clone() {
		try {
			return (UserParamBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
