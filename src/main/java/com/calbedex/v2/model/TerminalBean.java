/*
 * Holds device facts that CalbeDexV2API reads back when it builds events. The platform and device
 * id go into the start of every event. The other fields form the device block that putTerminal
 * adds only to DeviceStart and PlayerLogin. The bean only stores what it is given: it does not
 * read the device and does not check values.
 */
package com.calbedex.v2.model;

/**
 * 设备信息, 初始化时读取一次
 */
public class TerminalBean {

	/**
	 * 平台
	 */
	private int platID;
	/**
	 * 设备标识
	 */
	private String deviceId;
	/**
	 * 操作系统版本
	 */
	private String systemSoftware;
	/**
	 * 硬件型号
	 */
	private String systemHardware;
	/**
	 * 运营商
	 */
	private String telecomOper;
	/**
	 * 网络类型
	 */
	private String network;
	/**
	 * 屏幕宽
	 */
	private String screenWidth;
	/**
	 * 屏幕高
	 */
	private String screenHight;
	/**
	 * 像素密度
	 */
	private String density;
	/**
	 * CPU型号
	 */
	private String cpuHardware;
	/**
	 * 内存大小
	 */
	private String memory;
	/**
	 * GPU型号
	 */
	private String openglRender;
	/**
	 * OpenGL ES 版本
	 */
	private String openglVersion;
	/**
	 * These four are sent under the lower-case keys imei, imsi, macaddress and androidsystemid.
	 * ContextUtil's getters for these facts answer "" instead of null when a fact cannot be read.
	 */
	private String imei;
	private String imsi;
	private String macAddress;
	private String androidSystemID;
	/**
	 * 系统语言
	 */
	private String sysLang;
	/**
	 * 设备厂商
	 */
	private String brand;

	/**
	 * Sent as PlatID at the start of every event; it is the only int among the device fields.
	 */
	public int getPlatID() {
		return platID;
	}

	public void setPlatID(int platID) {
		this.platID = platID;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSystemSoftware() {
		return systemSoftware;
	}

	public void setSystemSoftware(String systemSoftware) {
		this.systemSoftware = systemSoftware;
	}

	public String getSystemHardware() {
		return systemHardware;
	}

	public void setSystemHardware(String systemHardware) {
		this.systemHardware = systemHardware;
	}

	public String getTelecomOper() {
		return telecomOper;
	}

	public void setTelecomOper(String telecomOper) {
		this.telecomOper = telecomOper;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * putTerminal writes this under the key ScreenHight, spelled as here; the server sees that
	 * key, not the getter name.
	 */
	public String getScreenHight() {
		return screenHight;
	}

	public void setScreenHight(String screenHight) {
		this.screenHight = screenHight;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public String getCpuHardware() {
		return cpuHardware;
	}

	public void setCpuHardware(String cpuHardware) {
		this.cpuHardware = cpuHardware;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	/**
	 * Sent as GLRender, and openglVersion as GLVersion, so these two event keys differ from the
	 * field names.
	 */
	public String getOpenglRender() {
		return openglRender;
	}

	public void setOpenglRender(String openglRender) {
		this.openglRender = openglRender;
	}

	public String getOpenglVersion() {
		return openglVersion;
	}

	public void setOpenglVersion(String openglVersion) {
		this.openglVersion = openglVersion;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getAndroidSystemID() {
		return androidSystemID;
	}

	public void setAndroidSystemID(String androidSystemID) {
		this.androidSystemID = androidSystemID;
	}

	public String getSysLang() {
		return sysLang;
	}

	public void setSysLang(String sysLang) {
		this.sysLang = sysLang;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
