/*
 * Builds login event maps from the common event fields plus a device profile gathered once in the
 * constructor. The profile covers OS version, model, SIM operator, network state, screen size and
 * density, CPU description, total memory and OpenGL ES version. The overriding getMap adds fixed
 * Level and PlayerFriendsNum entries, while the overload merges the caller's extras instead. Both
 * write the device fields last, so those follow the base keys in the map's order.
 */
package com.calbedex.v2.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.calbedex.v2.utils.ContextUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

public class UserLoginBean extends BaseBean {

	/**
	 * 操作系统版本
	 */
	public String SystemSoftware;
	/**
	 * 硬件型号
	 */
	public String SystemHardware;
	/**
	 * 平台运营商
	 */
	public String TelecomOper;
	/**
	 * 网络类型
	 */
	public String Network;
	/**
	 * 屏幕宽
	 */
	public String ScreenWidth;
	/**
	 * 屏幕高
	 */
	public String ScreenHight;
	/**
	 * 设备屏幕像素密度
	 */
	public String Density;
	/**
	 * CPU型号
	 */
	public String CpuHardware;
	/**
	 * 内存大小
	 */
	public String Memory;
	/**
	 * Gpu型号
	 */
	public String GLRender;
	/**
	 * OpenGl ES 版本
	 */
	public String GLVersion;

	public UserLoginBean(Context context) {
		super(context);

		SystemSoftware = ContextUtil.getOsVersion();
		SystemHardware = Build.MODEL;
		TelecomOper = ContextUtil.getSimCardTypeDesc(context);
		// Network holds the value() of the connection state returned by ContextUtil.isConnected,
		// converted to a string.
		Network = String.valueOf(ContextUtil.isConnected(context).value());

		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Width and height are the default display's size in pixels. Density comes from a separate
		// DisplayMetrics fill of the same display.
		Display display = window.getDefaultDisplay();
		// 屏幕的宽度
		ScreenWidth = String.valueOf(display.getWidth());
		// 屏幕高度
		ScreenHight = String.valueOf(display.getHeight());
		DisplayMetrics metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);
		// 屏幕密度
		Density = String.valueOf(metrics.density);
		CpuHardware = String.valueOf(getCpuInfo());
		Memory = getTotalMemory(context);
		// GLRender is a fixed string, not read from the device.
		GLRender = "3456";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo config = am.getDeviceConfigurationInfo();
		// Only the exact values 0x10001 and 0x20000 set GLVersion. Any other value leaves it null,
		// and both getMap forms then store null under that key.
		if (config.reqGlEsVersion == 0x10001) {
			GLVersion = "opgl1.1";
		} else if (config.reqGlEsVersion == 0x20000) {
			GLVersion = "opgl2.0";
		}

	}

	// 获取内存大小
	private String getTotalMemory(Context context) {
		// Reads the first /proc/meminfo line and takes its second token as kilobytes. For example,
		// "MemTotal: 1024000 kB" gives 1024000 * 1024 = 1048576000 bytes before formatting. An
		// IOException leaves 0.
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// 系统内存大小
			String str = localBufferedReader.readLine();
			String arrayOfString[] = str.split("\\s+");
			for (String num : arrayOfString) {

			}
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();

		} catch (IOException e) {

		}
		return Formatter.formatFileSize(context, initial_memory);

	}

	// 获取CPU的信息
	public String getCpuInfo() {
		String[] arrayOfString;
		String result = "";
		// Only strings[0] is returned: the tokens after the first two on the first /proc/cpuinfo
		// line, each followed by a space. For example, "Processor : ARMv7 rev 1" becomes "ARMv7
		// rev 1 ".
		String[] strings = { "", "" };
		try {
			FileReader localFileReader = new FileReader("/proc/cpuinfo");
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// cpu 信息
			arrayOfString = localBufferedReader.readLine().split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				strings[0] = strings[0] + arrayOfString[i] + " ";
			}
			// cpu 频率
			arrayOfString = localBufferedReader.readLine().split("\\s+");

			strings[1] = strings[1] + arrayOfString[2];
			localBufferedReader.close();

		} catch (IOException e) {

		}
		// strings[0]为CPU信息
		result = strings[0];
		return result;
	}

	@Override
	public LinkedHashMap<String, Object> getMap(String method, String gameSvrId, String gameAppkey, String usersId,
			String channelID, String zoneId) {
		LinkedHashMap<String, Object> map = super.getMap(method, gameSvrId, gameAppkey, usersId, channelID, zoneId);

		// Both values are their own key names as literal strings, not data read about the player.
		map.put("Level", "Level");// 用户当前等级	
		map.put("PlayerFriendsNum", "PlayerFriendsNum");// 玩家好友数量
		
		map.put("SystemSoftware", SystemSoftware);
		map.put("SystemHardware", SystemHardware);
		map.put("TelecomOper", TelecomOper);
		map.put("Network", Network);
		map.put("ScreenWidth", ScreenWidth);
		map.put("ScreenHight", ScreenHight);
		map.put("Density", Density);
		map.put("CpuHardware", CpuHardware);
		map.put("Memory", Memory);
		map.put("GLRender", GLRender);
		map.put("GLVersion", GLVersion);
		return map;
	}

	public LinkedHashMap<String, Object> getMap(String method, String gameSvrId, String gameAppkey, String usersId,
			String channelID, String zoneId, LinkedHashMap<String, Object> extras) {
		LinkedHashMap<String, Object> map = super.getMap(method, gameSvrId, gameAppkey, usersId,
				channelID, zoneId);

		// Extras go in after the base keys and before the device fields. An extras key equal to a
		// base key such as ZoneId replaces that value in its original position. An extras key
		// equal to a device field such as Memory is overwritten by the puts below.
		map.putAll(extras);
		map.put("SystemSoftware", SystemSoftware);
		map.put("SystemHardware", SystemHardware);
		map.put("TelecomOper", TelecomOper);
		map.put("Network", Network);
		map.put("ScreenWidth", ScreenWidth);
		map.put("ScreenHight", ScreenHight);
		map.put("Density", Density);
		map.put("CpuHardware", CpuHardware);
		map.put("Memory", Memory);
		map.put("GLRender", GLRender);
		map.put("GLVersion", GLVersion);
		return map;
	}

}
