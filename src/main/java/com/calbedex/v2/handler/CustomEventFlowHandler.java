/*
 * Turns a CustomEventVo into a fresh set of per-event beans held in static fields. setValue clears
 * the old set, validates the input, then fills copies of InitParamHandler's beans with the event
 * time, the method "CustomEvent", and the event id and parameters. Callers read the result through
 * the getters after setValue. After a rejected event all five getters return null. Each call
 * replaces the previous event's set.
 */
package com.calbedex.v2.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.model.CustomEventFlowBean;
import com.calbedex.v2.model.GameInfoBean;
import com.calbedex.v2.model.SDKParamBean;
import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.vo.CustomEventVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomEventFlowHandler {

	public static final String TAG = "Dsv2Trackstat";

	private static CommonParamBean commonParamBean;
	private static CustomEventFlowBean customEventFlowBean;
	private static GameInfoBean gameInfoBean;
	private static SDKParamBean sdkParamBean;
	private static UserParamBean userParamBean;


	public static CommonParamBean getCommonParamBean() {
		return commonParamBean;
	}

	public static CustomEventFlowBean getCustomEventFlowBean() {
		return customEventFlowBean;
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
	 * Only a null object or an empty event id is rejected; the parameters and value may be empty.
	 */
	private static void checkCustomEventFlowParam(CustomEventVo customvo) throws Exception {

		if (customvo == null){
			throw new Exception("CustomEventFlow interface call failed !!!  ItemVo is null");
		}

		if (TextUtils.isEmpty(customvo.getEventId())){
			throw new Exception("CustomEventFlow interface call failed !!!   The iRoleId parameter value must not be empty");
		}
	}

	/**
	 * Works on clones so that setting time, method and ext field leaves the shared base beans
	 * unchanged. It needs InitParamHandler.init to have succeeded, since each base getter is
	 * dereferenced directly.
	 */
	private static void setCustomEventFlowParam(CustomEventVo customvo) {
		gameInfoBean =InitParamHandler.getGameInfoBean().clone();
		userParamBean = InitParamHandler.getUserParamBean().clone();
		commonParamBean = InitParamHandler.getCommonParamBean().clone();
		sdkParamBean = InitParamHandler.getSdkParamBean().clone();

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		commonParamBean.setDtEventTime(sf.format(new Date()));// 数据上报时间
		commonParamBean.setMethod("CustomEvent");

		customEventFlowBean = new CustomEventFlowBean();
		customEventFlowBean.setEventId(customvo.getEventId());

		customEventFlowBean.setEventParam(customvo.getEventParam());
		customEventFlowBean.setEventParamValue(customvo.getEventParamValue());

		// Overridden only when non-empty; otherwise the cloned base value ("" from init) is kept.
		if (!TextUtils.isEmpty(customvo.getExtStr1())){
			commonParamBean.setExtStr1(customvo.getExtStr1()); //预留字段
		}

	}

	/**
	 * Clearing first means a rejected event leaves the getters null rather than showing the
	 * previous event.
	 */
	public static void setValue(CustomEventVo customEventvo) {
		gameInfoBean = null;
		userParamBean = null;
		commonParamBean = null;
		sdkParamBean = null;
		customEventFlowBean = null;
		try {
			checkCustomEventFlowParam(customEventvo);
		} catch (Exception e1) {
			Log.e(TAG,e1.getMessage());
			return;
		}
		setCustomEventFlowParam(customEventvo);

	}



}
