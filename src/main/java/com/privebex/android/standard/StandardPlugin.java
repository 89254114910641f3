/*
 * Answers channel-dependent game-feature questions and shows exit and more-games screens, choosing
 * behavior from the lower-cased "pay" config value. onInitialize must run before getString or the
 * exit dialog, because it creates the ResourceManager they read strings from. showExit hands an
 * ExitTask to a Handler bound to the main looper, so it may be called from any thread.
 */
package com.privebex.android.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ResourceManager;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.StandardAbstract;

import java.lang.reflect.Method;

public class StandardPlugin extends StandardAbstract {
	private static final String TAG = "GamePlugin";

	private static StandardPlugin sInstance;

	private ResourceManager resourceManager;

	SdkEnvironment sdkInfo = null;

	private Handler mainHandler = null;

	private StandardPlugin() {
		// Bound to the main looper at construction, whatever thread first calls getInstance.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static StandardPlugin getInstance() {
		if (sInstance == null) {
			sInstance = new StandardPlugin();
		}
		return sInstance;
	}

	public String getString(String key) {
		return resourceManager.getString(key);
	}

	@Override
	public boolean isMoreGameEnabled() {
		String channel = SdkEnvironment.getInstance().getConfigValue("pay").toLowerCase();
		return channel.equals("cm") || channel.equals("ct");
	}

	@Override
	public boolean isOperaterVersion() {
		String channel = SdkEnvironment.getInstance().getConfigValue("pay").toLowerCase();
		// Unlike isMoreGameEnabled, "cu" also counts here.
		return channel.equals("cm") || channel.equals("ct") || channel.equals("cu");
	}

	@Override
	public boolean isSoundEnabled() {
		String channel = SdkEnvironment.getInstance().getConfigValue("pay").toLowerCase();
		if (channel.equals("cm")) {
				try {
					// Only for "cm" is the billing class asked, through reflection, for its static
					// isMusicEnabled result; any failure there, or any other channel, leaves sound
					// enabled.
					Class clz = Class.forName("cn.cmgame.billing.api.GameInterface");
				Method mtd = clz.getDeclaredMethod("isMusicEnabled");
				return ((Boolean) mtd.invoke(null)).booleanValue();
				}catch (Exception e) {
					if (LogConfig.DEBUG) {
						e.printStackTrace();
					}
				}
		}
		return true;
	}

	@Override
	protected void onInitialize(Context context) {

		sdkInfo = SdkEnvironment.getInstance(context);

		resourceManager = new ResourceManager(context);
		// Registers the string values file under privebex/standard before load, so getString can
		// resolve keys from it.
		resourceManager.addResources("privebex/standard", "string", new String[] { "values.xml" });
		resourceManager.load();
	}

	@Override
	public void showExit(Activity activity, PluginResultHandler handler) {
		mainHandler.post(new ExitTask(this, activity, handler));
	}

	@Override
	public void showMoreGames() {
		if (isMoreGameEnabled() == false) {
			Log.e(TAG, "isMoreGameEnabled = false");
			return;
		}

		String channel = SdkEnvironment.getInstance().getConfigValue("pay").toLowerCase();
		String moreGameUrl = null;
		if (channel.equals("cm")) {
			moreGameUrl = "http://g.10086.cn/a/?utm=pl3";
		} else if (channel.equals("ct")) {
			moreGameUrl = "http://wapgame.189.cn/";
		} else if (channel.equals("cu")) {

		}
		
		// Guards the case where no branch above set a URL.
		if (moreGameUrl == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(moreGameUrl));
		// Needed because the activity is started from the application context rather than from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		sInstance.getApplicationContext().startActivity(intent);
	}
}
