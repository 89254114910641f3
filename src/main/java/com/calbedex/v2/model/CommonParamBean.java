/*
 * Holds the values every event shares: the session start in milliseconds, the method name used for
 * the first event sent at init, and the fields that putTail copies into the end of each event.
 */
package com.calbedex.v2.model;

/**
 * 各事件共有的参数
 */
public class CommonParamBean implements Cloneable {

	/**
	 * 数据上报时间
	 */
	private String dtEventTime;
	/**
	 * 会话开始时间 (ms)
	 */
	private long mSessionStartTime;
	/**
	 * 预留字段
	 */
	private String extStr1;
	private String dlogSdkVersion;
	private String requestIP;
	/**
	 * 事件名
	 */
	private String method;

	public void setDtEventTime(String dtEventTime) {
		this.dtEventTime = dtEventTime;
	}

	/**
	 * CalbeDexV2API subtracts this from the end time and divides by 1000 for OnlineTime: a start
	 * of 1000 ms and an end of 61000 ms give 60 seconds.
	 */
	public long getmSessionStartTime() {
		return mSessionStartTime;
	}

	public void setmSessionStartTime(long mSessionStartTime) {
		this.mSessionStartTime = mSessionStartTime;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}

	public String getDlogSdkVersion() {
		return dlogSdkVersion;
	}

	public void setDlogSdkVersion(String dlogSdkVersion) {
		this.dlogSdkVersion = dlogSdkVersion;
	}

	public void setRequestIP(String requestIP) {
		this.requestIP = requestIP;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Copies the fields one by one; they are Strings and a long, so setting a field on the copy
	 * does not change the original.
	 */
	@Override
	public CommonParamBean clone() {
		try {
			return (CommonParamBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, as the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
