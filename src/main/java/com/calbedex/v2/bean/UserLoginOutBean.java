/*
 * Collects a snapshot of device details when the bean is built and adds them to the request map
 * that BaseBean creates. The constructor fills each String field once. OS and model data come from
 * ContextUtil and Build, screen size and density from the default display, CPU and memory from the
 * /proc text files, and the OpenGL ES level from ActivityManager. getMap later copies these stored
 * values, so it reports the device as it was at construction.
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

/**
 * 用户登陆登出 bean
 */
public class UserLoginOutBean extends BaseBean {

	/** 系统固件 */
	public String	SystemSoftware;

	/** 系统硬件 */
	public String	SystemHardware;

	/** 运营商 */
	public String	TelecomOper;

	/** 网络 */
	public String	Network;

	/** 屏幕宽 */
	public String	ScreenWidth;

	/** 屏幕高 */
	public String	ScreenHight;

	/** 像素密度 */
	public String	Density;

	/** CPU */
	public String	CpuHardware;

	/** 内存 */
	public String	Memory;

	/** GL设备 */
	public String	GLRender;

	/**
	 * GL版本
	 */
	public String	GLVersion;

	public UserLoginOutBean(Context context) {
		super(context);
		this.SystemSoftware = ContextUtil.getOsVersion();
		this.SystemHardware = Build.MODEL;
		this.TelecomOper = ContextUtil.getSimCardTypeDesc(context);
		this.Network = String.valueOf(ContextUtil.isConnected(context).value());

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		this.ScreenWidth = String.valueOf(display.getWidth());
		this.ScreenHight = String.valueOf(display.getHeight());

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		this.Density = String.valueOf(metrics.density);

		this.CpuHardware = String.valueOf(getCpuInfo());
		this.Memory = getTotalMemory(context);

		this.GLRender = "3456";
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
		// lower 16 bits, so 0x10001 is 1.1 and 0x20000 is 2.0; any other value matches neither
		// branch and leaves GLVersion null.
		if (info.reqGlEsVersion == 0x10001) {
			GLVersion = "opgl1.1";
		} else if (info.reqGlEsVersion == 0x20000) {
			GLVersion = "opgl2.0";
		}
	}

	/**
	 * Takes the second whitespace token of the first /proc/meminfo line: "MemTotal: 3900000 kB"
	 * gives 3900000 * 1024L = 3993600000 bytes, which would overflow an int without the long
	 * factor. If the file cannot be opened or read, totalRam stays 0 and a zero size is formatted.
	 */
	private String getTotalMemory(Context context) {
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = localBufferedReader.readLine();
			String[] arrayOfString = firstLine.split("\\s+");
			for (String num : arrayOfString) {
			}
			// MemTotal 以 kB 为单位
			totalRam = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
		}

		return Formatter.formatFileSize(context, totalRam);
	}

	/**
	 * Joins the tokens of the first /proc/cpuinfo line from the third one on, each followed by a
	 * space, so "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ". If the file cannot be opened, the
	 * initial empty string is returned.
	 */
	public String getCpuInfo() {
		String path = "/proc/cpuinfo";
		String line = "";
		String[] CpuSize = new String[] { "", "" };
		String[] ArrayOfStr;
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		int i = 2;
		try {
			fr = new FileReader(path);
			localBufferedReader = new BufferedReader(fr, 8192);
			line = localBufferedReader.readLine();

			ArrayOfStr = line.split("\\s+");
			for (i = 2; i < ArrayOfStr.length; i++) {
				CpuSize[0] = CpuSize[0] + ArrayOfStr[i] + " ";
			}
			line = localBufferedReader.readLine();
			ArrayOfStr = line.split("\\s+");
			CpuSize[1] += ArrayOfStr[2];

			localBufferedReader.close();

		} catch (IOException e) {
		}

		return CpuSize[0];
	}

	/**
	 * Layers the base entries, then all of extras, then the device fields. A later put replaces
	 * the value for an existing key but keeps that key's first position, so device fields override
	 * extras, and extras override base entries. extras must not be null.
	 */
	public LinkedHashMap<String, Object> getMap(String method, String gameSvrId, String gameAppkey, String usersId,
			String channelID, String zoneId, LinkedHashMap<String, Object> extras) {
		LinkedHashMap<String, Object> all = super.getMap(method, gameSvrId, gameAppkey, usersId, channelID, zoneId);
		all.putAll(extras);
		all.put("SystemSoftware", SystemSoftware);
		all.put("SystemHardware", SystemHardware);
		all.put("TelecomOper", TelecomOper);
		all.put("Network", Network);
		all.put("ScreenWidth", ScreenWidth);
		all.put("ScreenHight", ScreenHight);
		all.put("Density", Density);
		all.put("CpuHardware", CpuHardware);
		all.put("Memory", Memory);

		all.put("GLRender", GLRender);
		all.put("GLVersion", GLVersion);
		return all;
	}
}
