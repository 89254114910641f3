/*
 * Receives the update-check reply, which must be an UpdateInfo. It decides whether the running
 * game version is the latest and caches the reply as JSON under a fixed key, stamped with the
 * original request time. It then records the current time in preferences and passes the info to
 * the optional callback. Errors are only forwarded to that callback.
 */
package com.dornero.android.impl;

import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.util.PrefUtil;
import com.dornero.android.impl.bean.UpdateInfo;

final class CheckUpdateCallback implements ServerCallback {
	
	final UpdateManager owner;

	final long requestTime;
	final UpdateManager.CheckCallback callback;
	
	CheckUpdateCallback(UpdateManager owner, long requestTime, UpdateManager.CheckCallback callback) {
		this.owner = owner;
		this.requestTime = requestTime;
		this.callback = callback;
	}
	
	@Override
	public final void onError(ServerError e) {
		if (callback != null ) {
			callback.onError(e);
		}
	}
	@Override
	public final void onSuccess(Object result) {
		// parse version info and check whether is latest version
		UpdateInfo info = (UpdateInfo)result;
		String gameVersion = SdkEnvironment.getInstance().getConfigValue("game_version");
		// Whatever is_latest the server sent is overwritten by this local version comparison.
		info.is_latest = UpdateManager.isLatestVersion(gameVersion, info.version);
		
		// cache the result
		String cacheKey = "version/checkupdate";
		String cacheValue = new JsonMapper().toJson(info);
		// The cache entry is stamped with requestTime, not the current time, so its age counts
		// from when the request was made.
		CacheManager.getInstance().putAt(cacheKey, cacheValue, requestTime);

		PrefUtil.put("checkUpdate_time", String.valueOf(System.currentTimeMillis()));
		
		if (callback != null ) {
			callback.onUpdateResult(info);
		}
	}
}
