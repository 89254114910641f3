package com.calbedex.track;

import com.calbedex.v2.CalbeDexV2API;

/**
 * The v1 tracker calls. They need CalbeDexV2API.init and are sent the same way as its events, each
 * with one field of its own.
 */
public class CalbeDexAPI {

	/**
	 * 行为上报, by action id.
	 */
	public static void onActionReportEvent(int actionId) {
		CalbeDexV2API.trackEvent("ActionReport", "ActionId", actionId);
	}

	/**
	 * 用户登录 (会话开始)
	 */
	public static void onSessionStartEvent(Integer userId) {
		CalbeDexV2API.trackEvent("SessionStart", "vUsersid", String.valueOf(userId));
	}

	/**
	 * 用户注册
	 */
	public static void onRegisterEvent(Integer userId) {
		CalbeDexV2API.trackEvent("Register", "vUsersid", String.valueOf(userId));
	}
}
