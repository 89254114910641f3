/*
 * Polls once a minute which activity sits on top of the foremost task and compares its class with
 * the activities this app declares. A top activity outside that list calls
 * CalbeDexV2API.onSessionEndEvent_Block, and one inside it calls setSessionStartTime. Each poll
 * also stamps the submit time through LastV2BriskInfoRecorder. The constructor decides whether
 * polling happens at all, start() runs the loop, and stopThread() ends it after the current sleep.
 */
package com.calbedex.v2;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calbedex.v2.bean.LastV2BriskInfoRecorder;
import com.calbedex.v2.utils.LogUtil;

import java.util.List;

public class TrackSessionStateThread extends Thread {
	private static final String TAG = TrackSessionStateThread.class.getName();
	// 判断顶层程序是否在运行的间隔事件
	private static final int CHECK_TOP_INTERVAL = 60000;
	// 存储最后一次退出app的Activity的事件间隔
	private static final int SAVE_LAST_ACTIVITY_TIME_INTERVAL = 60000;

	/**
	 * Class names of the app's declared activities. This stays null when the permission is missing
	 * or the package lookup fails, and check() then returns before comparing.
	 */
	private String[] mNames;
	private boolean initOk = false;// 是否已经初始化
	/**
	 * Holds the last top activity that was not one of this app's; it is set only in the not-found
	 * branch of check().
	 */
	private String lastActivityName;

	private Context context;
	/**
	 * Volatile so that a stopThread() call from another thread is seen by the loop in run().
	 */
	private volatile boolean stop = false;
	int count = 0;
	public TrackSessionStateThread(Context context) {
		this.context = context.getApplicationContext();
		// Without GET_TASKS granted, mNames stays null and initOk stays false, so run() returns at
		// once without polling.
		if (!checkPermission(context, "android.permission.GET_TASKS")) {
		} else {

			mNames = readAllActivityClassName();
			initOk = true;
		}

	}

	/**
	 * Copies each ActivityInfo.name from the app's own PackageInfo. Returns null when no
	 * activities are listed or the lookup throws.
	 */
	private String[] readAllActivityClassName() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;
			if (activities != null) {
				String[] mNames = new String[activities.length];
				int index = 0;
				for (ActivityInfo activityInfo : activities) {
					mNames[index] = activityInfo.name;
					index++;
				}
				return mNames;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void check() {
		// With both intervals at 60000, count % 60000 is 0 after every increment, so saveData runs
		// on each check and count goes back to 0.
		count = count + CHECK_TOP_INTERVAL;
		if (count % SAVE_LAST_ACTIVITY_TIME_INTERVAL == 0) {
			LogUtil.d(TAG, "  save  SUBMIT_TIME  ");
			LastV2BriskInfoRecorder.getInstance(context).saveData();
			count = 0;
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 只返回最前面的一个task
		List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		// Only the topmost task is read. An empty or null result, a missing top activity or a null
		// class name ends this poll with no session change.
		if (tasks == null || tasks.size() <= 0) {
			return;
		}
		RunningTaskInfo runningTaskInfo = tasks.get(0);
		ComponentName componentName = runningTaskInfo.topActivity;
		if (componentName == null) {
			return;
		}
		String className = componentName.getClassName();
		if (mNames == null || className == null) {
			return;
		}
		// The scan does not stop at the first match, so duplicate names in mNames change nothing.
		boolean found = false;
		for (String mName : mNames) {
			if (mName.equals(className)) {
				found = true;
			}
		}
		if (!found) {
			CalbeDexV2API.onSessionEndEvent_Block();
			LogUtil.d(TAG, " foundDiff  className  " + className);
			lastActivityName = className;
		} else {
			LogUtil.d(TAG, " foundon  className  " + className);
			LogUtil.d(TAG, "  lastActivityName  " + lastActivityName);
			CalbeDexV2API.setSessionStartTime();
			// Clears lastActivityName when it is not one of the app's activities. Because it is
			// only ever set to a foreign name, returning to the app after leaving it resets the
			// field to null.
			if (lastActivityName != null) {
				found = false;
				for (String mName : mNames) {
					if (mName.equals(lastActivityName)) {
						found = true;
						break;
					}
				}
				if (!found) {
					lastActivityName = null;
				}
			}
		}
	}

	@Override
	public void run() {
		LogUtil.d(TAG, "  run  " + initOk);
		if (initOk) {
			LogUtil.d(TAG, "  sleep  " + CHECK_TOP_INTERVAL);
			try {
				// The first check comes one full interval after start. Interruptions during any
				// sleep are swallowed, and the loop keeps going while stop is false.
				Thread.sleep(CHECK_TOP_INTERVAL);
			} catch (Exception e) {
			}
			LogUtil.d(TAG, "  stop  " + stop);
			while (!stop) {
				LogUtil.d(TAG, "  check  ");
				check();
				try {
					Thread.sleep(CHECK_TOP_INTERVAL);
				} catch (Exception e) {
				}
			}
		}
	}

	private static boolean checkPermission(Context mContext, String permission) {
		return mContext.getPackageManager().checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public void stopThread() {
		stop = true;
	}
}
