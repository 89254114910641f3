/*
 * Reports ERROR with getErrorMessage(-100), which falls to the default update_failed text. The
 * checker's callback has to be set before this runs.
 */
package com.dornero.android.impl;

import com.s1.lib.plugin.PluginResult2;

final class ReportNoActivityTask implements Runnable {
	
	final SkynetUpdateChecker owner;
	
	ReportNoActivityTask(SkynetUpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		PluginResult2 pr = new PluginResult2(PluginResult2.Status.ERROR, 
				UpdateManager.getErrorMessage(owner.skynetPlugin, -100));
		owner.callback.onHandlePluginResult(pr);
	}
}
