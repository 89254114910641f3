/*
 * Handles the result of the login that the pay plugin starts for a user who is not yet authorised.
 * On success it reads the user id into the plugin and resumes payment through doSdkPay; otherwise
 * it reports an error.
 */
package com.dornero.android.payment.qihoopay;

import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.plugin.PluginResult;

final class LoginListener implements PluginResultHandler2 {

	final QihooPayPlugin plugin;
	
	LoginListener(QihooPayPlugin payPlugin){
		plugin = payPlugin;
	}
	
	@Override
	public final void onHandlePluginResult(PluginResult2 pluginResult) {
		if(pluginResult.getStatus() == PluginResult2.Status.OK){
			plugin.qihooUserId = plugin.qihooInterface.getQihooUserId();
			LogUtil.debug("QihooPayPlugin", "qihoo pay qihooUserId="
					+ plugin.qihooUserId);
			plugin.doSdkPay();
		}else{
			// With no result handler set, the login failure is dropped without any report.
			if (plugin.resultHandler != null) {
				plugin.resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR, "login hanpped error."));
			}
		}
	}
}
