/*
 * Reports ERROR with the NETWORK_ERROR text that getErrorMessage gives for -101. The checker's
 * callback has to be set before this runs.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;

final class ReportNoNetworkTask implements Runnable {
	
	final SkynetUpdateChecker owner;
	
	ReportNoNetworkTask(SkynetUpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		PluginResult2 pr = new PluginResult2(PluginResult2.Status.ERROR, 
				UpdateManager.getErrorMessage(owner.skynetPlugin, -101));
		owner.callback.onHandlePluginResult(pr);
	}
}
