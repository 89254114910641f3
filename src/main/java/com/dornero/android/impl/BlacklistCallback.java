/*
 * Handles the reply to a blacklist request: on success the reply text is saved with the current
 * time and checked against running apps; on error, the app list given at construction is checked
 * instead.
 */
package com.dornero.android.impl;

import android.app.Activity;

import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.privebex.lib.util.PrefUtil;

final class BlacklistCallback implements ServerCallback {
	
	final Activity act;
	final String localApps;
	
	BlacklistCallback(Activity act, String localApps) {
		this.act = act;
		this.localApps = localApps;
	}
	
	@Override
	public final void onError(ServerError e) {
		AppBlacklistChecker.checkApps(act, localApps);
	}
	@Override
	public final void onSuccess(Object result) {
		PrefUtil.put("skynet_impl_app_blacklist", result.toString());
		PrefUtil.put("skynet_impl_req_time", System.currentTimeMillis());
		AppBlacklistChecker.checkApps(act, result.toString());
	}
}
