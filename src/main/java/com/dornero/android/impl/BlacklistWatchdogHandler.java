/*
 * Polls the running processes on this handler's looper and compares each process name, ignoring
 * case, with the shared blacklist. On the first match it loads the app's label, quits the looper
 * and reports the hit. Otherwise it posts itself a delayed empty message, which schedules the next
 * scan.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

final class BlacklistWatchdogHandler extends Handler {
	
	final Activity act;
	
	BlacklistWatchdogHandler(Looper looper, Activity act) {
		super(looper);
		this.act = act;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (act == null) {
			return;
		}
		ActivityManager am = (ActivityManager)act.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// read once: a later check may replace the list meanwhile
		List<String> blacklist = AppBlacklistChecker.blacklist;
		
		// Processes form the outer loop and blacklist entries the inner one; the first match ends
		// the whole scan, so later matches are never reported.
		for (int i = 0; i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo process = processes.get(i);
			
			int blen = blacklist.size();
			for (int j = 0; j < blen; j++) {
				String blacklisted = blacklist.get(j);
				if (process.processName.equalsIgnoreCase(blacklisted)) {
					// match a black list app
					String appName = "";
					// If the package lookup fails, appName stays empty and the hit is still
					// reported under that empty label.
					String packName = process.processName;
					try {
						ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(packName,
								PackageManager.GET_META_DATA);
						appName = appInfo.loadLabel(act.getPackageManager()).toString();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					// Quitting the looper ends the polling, because no delayed message is sent
					// after a hit.
					getLooper().quit();
					
					AppBlacklistChecker.reportBlacklistHit(act, appName);
					return;
				}
			}
		}
		// cotinue scan
		sendEmptyMessageDelayed(0, AppBlacklistChecker.CHECK_DELAY_MS);
	}
}
