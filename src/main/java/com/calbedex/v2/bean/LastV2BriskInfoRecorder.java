/*
 * Persists one session record, made of process id, session id, start time and submit time, in a
 * private SharedPreferences file and reads it back as a LastBriskInfoBean. A single shared
 * instance serves all callers, and every method is synchronized on it. saveStartTimeData writes
 * the full record and saveData later moves only the submit time forward. getData returns the
 * record only when all four keys are present, and clearData removes it.
 */
package com.calbedex.v2.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedex.v2.utils.LogUtil;

/**
 * 记录上一次关闭app 的 启动信息
 */
public class LastV2BriskInfoRecorder {

	private static final String TAG = "LastV2BriskInfoRecorder";
	private static final String SHAREDPREFERENCES_NAME = "LastV2BriskInfoRecorder";

	private final static String SHAREDPREFERENCES_KEY_PID = "key_pid";
	private final static String SHAREDPREFERENCES_KEY_SESSION_ID = "key_session_id";
	private final static String SHAREDPREFERENCES_KEY_START_TIME = "key_start_time";
	private final static String SHAREDPREFERENCES_KEY_SUBMIT_TIME = "key_submit_time";

	private static LastV2BriskInfoRecorder instance;
	private Context mContext;

	private SharedPreferences sharedPreferences;

	public synchronized static LastV2BriskInfoRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new LastV2BriskInfoRecorder(context);
		}
		return instance;
	}

	/**
	 * Passes null, so this works only after getInstance(Context) has created the instance. Called
	 * first, the constructor dereferences the null context and throws.
	 */
	public synchronized static LastV2BriskInfoRecorder getInstance() {
		return getInstance(null);
	}

	/**
	 * Keeps the context exactly as it was passed in, for the life of the singleton.
	 */
	private LastV2BriskInfoRecorder(Context context) {
		mContext = context;
		sharedPreferences = mContext.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);

	}

	public synchronized void saveStartTimeData(String pid, String sessionId) {

		SharedPreferences.Editor multiProcessEditor = sharedPreferences.edit();
		multiProcessEditor.putString(SHAREDPREFERENCES_KEY_PID, pid);
		multiProcessEditor.putString(SHAREDPREFERENCES_KEY_SESSION_ID, sessionId);
		long startTime = System.currentTimeMillis();
		multiProcessEditor.putLong(SHAREDPREFERENCES_KEY_START_TIME, startTime);
		// The first submit time is the start time plus 30 seconds; for example, a start of 1000000
		// ms stores 1030000.
		multiProcessEditor.putLong(SHAREDPREFERENCES_KEY_SUBMIT_TIME, startTime + 30000L);
		multiProcessEditor.commit();
	}
	public synchronized void saveData() {

		SharedPreferences.Editor multiProcessEditor = sharedPreferences.edit();
		multiProcessEditor.putLong(SHAREDPREFERENCES_KEY_SUBMIT_TIME, System.currentTimeMillis());
		multiProcessEditor.commit();
	}

	/**
	 * Returns null when pid is absent, when any later key is missing (-1 marks a missing long), or
	 * when pid does not parse as an int. For example, "1234" yields 1234, but "abc" yields null.
	 */
	public synchronized LastBriskInfoBean getData() {

		LastBriskInfoBean info = null;

		String pid = sharedPreferences.getString(SHAREDPREFERENCES_KEY_PID, null);
		if (pid != null) {
			String sessionId = sharedPreferences.getString(SHAREDPREFERENCES_KEY_SESSION_ID, null);

			if (sessionId == null) {
				LogUtil.d(TAG, "sessionId 不存在");
				return null;
			} else {
				long startTime = sharedPreferences.getLong(SHAREDPREFERENCES_KEY_START_TIME, -1);
				if (startTime == -1) {
					LogUtil.e(TAG, "startTime 不存在");
					return null;
				} else {
					long submitTime = sharedPreferences.getLong(SHAREDPREFERENCES_KEY_SUBMIT_TIME, -1);
					if (submitTime == -1) {
						LogUtil.e(TAG, "submitTime 不存在");
						return null;
					} else {

						info = new LastBriskInfoBean();
						try {
							info.pid = Integer.valueOf(pid);
						} catch (Exception e) {
							LogUtil.e(TAG, "pid 格式错误",e);
							return null;
						}
						info.sessionId = sessionId;
						info.submitTime = submitTime;
						info.startTime = startTime;

					}
				}

			}

		}
		return info;

	}

	/**
	 * Removes every key in this file, so getData returns null until saveStartTimeData runs again.
	 */
	public synchronized void clearData() {

		SharedPreferences.Editor multiProcessEditor = sharedPreferences.edit();
		multiProcessEditor.clear();
		multiProcessEditor.commit();

	}

	public class LastBriskInfoBean {

		public int pid;
		public String sessionId;
		public long startTime;
		public long submitTime;

	}

}
