/*
 * Holds the three values of a custom event, which CalbeDexV2API.CustomEventFlow puts into the
 * EventId, EventParam and EventParamValue fields of the event it sends.
 */
package com.calbedex.v2.model;

/**
 * 自定义事件
 */
public class CustomEventFlowBean {

	private String eventId;
	private String eventParam;
	private String eventParamValue;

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
}
