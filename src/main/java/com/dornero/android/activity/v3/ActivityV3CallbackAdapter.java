/*
 * Adapts the game's ActivityV3Callback to the ActivityCallback that ActivityLauncher takes for the
 * wish-pool view, forwarding each of the four outcomes unchanged.
 */
package com.dornero.android.activity.v3;

import com.s1.lib.plugin.interfaces.ActivityV3Interface;
import com.dornero.android.activity.v3.impl.ActivityCallback;

final class ActivityV3CallbackAdapter implements ActivityCallback {
    final ActivityV3Interface.ActivityV3Callback callback;
    final SkynetActivityPlugin plugin;

    ActivityV3CallbackAdapter(SkynetActivityPlugin plugin,ActivityV3Interface.ActivityV3Callback callback) {
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public final void onFailed(int errcode, String errmsg) {
		// None of the forwarders check for null, so the wrapped callback must be non-null.
		callback.onFailed(errcode, errmsg);
	}

	@Override
	public final void onExit() {
		callback.onExit();
	}

	@Override
	public final void onPutAwards(String awards) {
		callback.onPutAwards(awards);
	}

	@Override
	public final void onPayMoney(String order) {
		callback.onPayMoney(order);
	}
}
