/*
 * Wraps one private SharedPreferences file behind static getters and setters. init creates the
 * single instance once. Until then, and for a null key, every getter returns its default and every
 * setter does nothing, without raising an error. All writes go through one shared editor and
 * commit synchronously, so each put has been written by the time it returns.
 */
package com.zl.bulogame.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 配置类
 * 
 * 
 */
public class PreferenceModel {
	private static final String GAME_COMMUNITY_CONFIG = "bulogame";
	/* 客户端的cookie val */
	public static final String KEY_COOKIE_VALUE = "key.cookie.value";

	private SharedPreferences mPreference;
	private SharedPreferences.Editor mEditor;

	private static Lock mLock = new ReentrantLock();
	
	private static PreferenceModel mInstance;

	private Context mContext;

	public static void init(Context context) {
		// Double-checked under a static lock so concurrent first calls build only one instance;
		// contexts passed to later calls are ignored.
		if (mInstance == null) {
			mLock.lock();
			try {
				if (mInstance == null) {
					mInstance = new PreferenceModel(context);
				}
			} finally {
				mLock.unlock();
			}
		}
	}
	
	private PreferenceModel(Context context) {
		mContext = context;
		mPreference = mContext.getSharedPreferences(GAME_COMMUNITY_CONFIG,
				Context.MODE_PRIVATE);
		// Kept for the instance's lifetime and shared by every put and remove.
		mEditor = mPreference.edit();
	}

	/**
	 * Guards every accessor, so calls made before init fall back to defaults rather than throwing.
	 */
	private static boolean isValid() {
		return mInstance != null && mInstance.mPreference != null
				&& mInstance.mEditor != null;
	}

	public static String getString(String key, String def) {
		if (isValid() && key != null) {
			return mInstance.mPreference.getString(key, def);
		}
		return def;
	}

	public static void putString(String key, String value) {
		if (isValid() && key != null) {
			mInstance.mEditor.putString(key, value);
			// commit blocks until the write completes, and its boolean result is not checked.
			mInstance.mEditor.commit();
		}
	}

	public static int getInt(String key, int def) {
		if (isValid() && key != null) {
			return mInstance.mPreference.getInt(key, def);
		}
		return def;
	}

	public static void putInt(String key, int value) {
		if (isValid() && key != null) {
			mInstance.mEditor.putInt(key, value);
			mInstance.mEditor.commit();
		}
	}

	public static long getLong(String key, long def) {
		if (isValid() && key != null) {
			return mInstance.mPreference.getLong(key, def);
		}
		return def;
	}

	public static void putLong(String key, long value) {
		if (isValid() && key != null) {
			mInstance.mEditor.putLong(key, value);
			mInstance.mEditor.commit();
		}
	}

	public static float getFloat(String key, float def) {
		if (isValid() && key != null) {
			return mInstance.mPreference.getFloat(key, def);
		}
		return def;
	}

	public static void putFloat(String key, float value) {
		if (isValid() && key != null) {
			mInstance.mEditor.putFloat(key, value);
			mInstance.mEditor.commit();
		}
	}

	public static boolean getBoolean(String key, boolean def) {
		if (isValid() && key != null) {
			return mInstance.mPreference.getBoolean(key, def);
		}
		return def;
	}

	public static void putBoolean(String key, boolean value) {
		if (isValid() && key != null) {
			mInstance.mEditor.putBoolean(key, value);
			mInstance.mEditor.commit();
		}
	}

	public static void remove(String key) {
		if (isValid() && key != null) {
			// remove and commit can be chained because the editor returns itself.
			mInstance.mEditor.remove(key).commit();
		}
	}
}
