/*
 * Holds one custom event for the tracker: an event id, a single parameter name with its value, and
 * a spare text field. It is a plain bean; every field starts null and each accessor reads or
 * writes one field with no checks.
 */
package com.calbedex.v2.vo;

/**
 * 自定义事件的参数
 */
public class CustomEventVo {

	/**
	 * 事件ID
	 */
	private String eventId;
	/**
	 * 事件参数
	 */
	private String eventParam;
	/**
	 * 事件参数值
	 */
	private String eventParamValue;
	/**
	 * 预留字段
	 */
	private String extStr1;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventParam() {
		return eventParam;
	}

	public void setEventParam(String eventParam) {
		this.eventParam = eventParam;
	}

	public String getEventParamValue() {
		return eventParamValue;
	}

	public void setEventParamValue(String eventParamValue) {
		this.eventParamValue = eventParamValue;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
