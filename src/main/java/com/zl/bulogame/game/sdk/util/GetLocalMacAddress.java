/*
 * Reads the Wi-Fi MAC address; when the first read comes back empty it briefly switches Wi-Fi on
 * and switches it off again afterwards, but only if this code turned it on.
 */
package com.zl.bulogame.game.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * 获取MAC
 * 
 */
public class GetLocalMacAddress {
	private static final String TAG = "GetLocalMacAddress";

	private static boolean tryOpenMAC(WifiManager wm) {
		int wifiState = wm.getWifiState();
		boolean turnedOn = (wifiState != WifiManager.WIFI_STATE_ENABLED)
				&& (wifiState != WifiManager.WIFI_STATE_ENABLING);
		if (turnedOn) {
			wm.setWifiEnabled(true);
		}

		// True only when Wi-Fi was neither enabled nor enabling, meaning this call asked to enable
		// it and the caller must turn it back off.
		return turnedOn;
	}

	private static void tryCloseMAC(WifiManager wm) {
		wm.setWifiEnabled(false);
	}

	private static String tryGetMAC(WifiManager wm) {
		WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getMacAddress() : null;
	}

	public static String getMacFromDevice(int trys, Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		String address = tryGetMAC(wm);
		if (!TextUtils.isEmpty(address)) {
			return address;
		}
		boolean opened = tryOpenMAC(wm);
		// With trys = 3 this reads up to three times with 100 ms pauses between reads, 200 ms in
		// all; with trys of 0 or less the empty first result is returned.
		for (int i = 0; i < trys; i++) {
			if (i != 0)
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			address = tryGetMAC(wm);
			if (!TextUtils.isEmpty(address)) {
				break;
			}
		}
		if (opened) {
			tryCloseMAC(wm);
		}
		return address;
	}
}
