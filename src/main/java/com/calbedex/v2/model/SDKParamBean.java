/*
 * Holds the embedding SDK's version and open id, which putTail writes as SdkVersion and vOpenId at
 * the end of every event.
 */
package com.calbedex.v2.model;

/**
 * 接入方 SDK 的参数
 */
public class SDKParamBean implements Cloneable {

	private String sdkVersion;
	/**
	 * 第三方账号ID
	 */
	private String vOpenId;

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getvOpenId() {
		return vOpenId;
	}

	public void setvOpenId(String vOpenId) {
		this.vOpenId = vOpenId;
	}

	@Override
	public SDKParamBean clone() {
		try {
			return (SDKParamBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
