/*
 * Validates a RequestVo for the "game entry completed" event and, if valid, builds per-event
 * copies of InitParamHandler's beans in static fields. It stamps those copies with the event time,
 * the method "EnterCompletedFlow", and the request's server, zone, level, role and game user id.
 * setValue must run before the getters are read. A rejected request leaves all four getters null,
 * and each call replaces the last event's values.
 */
package com.calbedex.v2.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.vo.RequestVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 进入游戏初始化完成
 *
 */
public class EnterCompletedFlowHandler {

	public static final String TAG = "Dsv2Trackstat";

	private static CommonParamBean commonParamBean;
	private static GameInfoBean gameInfoBean;
	private static SDKParamBean sdkParamBean;
	private static UserParamBean userParamBean;

	public static CommonParamBean getCommonParamBean() {
		return commonParamBean;
	}

	public static GameInfoBean getGameInfoBean() {
		return gameInfoBean;
	}

	public static SDKParamBean getSdkParamBean() {
		return sdkParamBean;
	}

	public static UserParamBean getUserParamBean() {
		return userParamBean;
	}

	/**
	 * Checks run in order and stop at the first failure, whose message setValue logs. For example,
	 * level -1 with all strings filled fails at the level check. Level 0 is allowed.
	 */
	private static void checkEnterCompletedFlowParam(RequestVo requestvo) throws Exception {

		if (requestvo == null) {
			throw new Exception("ItemEnterCompletedFlow interface call failed !!!  RequestVo is null");
		}

		if (TextUtils.isEmpty(requestvo.getGameSvrId())) {

			throw new Exception(
					"ItemEnterCompletedFlow interface call failed !!!  GameSvrId is null");

		}

		if (TextUtils.isEmpty(requestvo.getZoneId())) {
			throw new Exception(
					"ItemEnterCompletedFlow interface call failed !!!  ZoneId is null");
		}

		if (TextUtils.isEmpty(requestvo.getRoleId())) {

			throw new Exception("ItemEnterCompletedFlow interface call failed !!!  roleId is null");

		}

		if (requestvo.getLevel() < 0) {
			throw new Exception(
					"ItemEnterCompletedFlow interface call failed !!!   The Level  parameter value fill in error, the value for the >=0 digital");

		}

		if (TextUtils.isEmpty(requestvo.getvGameUsersid())) {

			throw new Exception("ItemEnterCompletedFlow interface call failed !!!  vGameUsersid is null");
		}

		// init builds the common bean last, so a non-null one means the other base beans were
		// built too and the clones below can be made.
		if (InitParamHandler.getCommonParamBean() == null) {
			throw new Exception("ItemEnterCompletedFlow interface call failed !!!  CalbeDexAPI is not initialised");
		}

	}

	/**
	 * Cloning keeps these edits off the shared base beans that crash reports read.
	 */
	private static void setEnterCompletedFlowParam(RequestVo requestvo) {

		gameInfoBean = InitParamHandler.getGameInfoBean().clone();
		userParamBean = InitParamHandler.getUserParamBean().clone();
		commonParamBean = InitParamHandler.getCommonParamBean().clone();
		sdkParamBean = InitParamHandler.getSdkParamBean().clone();

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		commonParamBean.setDtEventTime(sf.format(new Date()));// 数据上报时间

		commonParamBean.setMethod("EnterCompletedFlow");
		gameInfoBean.setGameSvrId(requestvo.getGameSvrId());
		gameInfoBean.setZoneId(requestvo.getZoneId());
		gameInfoBean.setLevel(requestvo.getLevel());
		userParamBean.setRoleId(requestvo.getRoleId());
		userParamBean.setvGameUsersid(requestvo.getvGameUsersid());

	}

	/**
	 * Cleared first so a rejected request does not leave the previous event's beans visible.
	 */
	public static void setValue(RequestVo requestvo) {
		gameInfoBean = null;
		userParamBean = null;
		commonParamBean = null;
		sdkParamBean = null;
		try {
			checkEnterCompletedFlowParam(requestvo);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
			return;
		}
		setEnterCompletedFlowParam(requestvo);


	}
}
