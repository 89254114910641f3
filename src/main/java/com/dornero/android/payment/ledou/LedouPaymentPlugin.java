/*
 * Keeps one shared plugin instance, built lazily by getInstance, and passes each call on to the
 * matching static PriveBex method. Asynchronous calls are paired with small listener classes that
 * turn PriveBex outcomes into PluginResult2 values for the caller's handler. initialize goes
 * through InitializeCallback, which calls jointOperatingPay when PriveBex finishes.
 * jointOperatingPay reads a configured plugin name and loads that plugin's class by reflection to
 * get its PaymentMethod. It then registers the class with PriveBex.
 */
package com.dornero.android.payment.ledou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.plugin.PluginInfo;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.LedouPaymentAbstract;
import com.privebex.lib.util.LogUtil;
import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.privebex.android.PriveBexSettings;
import com.privebex.lib.bean.PaymentMethod;

import java.lang.reflect.Method;

/**
 * Forwards payment calls to PriveBex. Each public method first checks that the PriveBex class
 * can be loaded. If it cannot, the method returns null, -1 or false, or just returns, and the
 * callback is never called.
 */
public class LedouPaymentPlugin extends LedouPaymentAbstract {
	/**
	 * volatile makes a thread that sees a non-null instance also see a fully constructed object,
	 * which the double-checked locking below relies on.
	 */
	private static volatile LedouPaymentPlugin instance = null;
	/**
	 * This zero-length array serves only as the monitor for creating the instance.
	 */
	private static byte[] lock = new byte[0];
	private static final String TAG = "LinkPayPlugin";

	public static LedouPaymentPlugin getInstance() {
		long start = System.currentTimeMillis();
		// The unsynchronized check keeps later calls lock-free. The second check, under the lock,
		// makes two threads racing on the first call create only one instance.
		if (instance == null)
			synchronized (lock) {
				if (instance == null)
					instance = new LedouPaymentPlugin();
			}
		// The elapsed time is logged on every call, including calls where the instance already
		// exists.
		LogUtil.debug("leaderboard",
				"init UserPlugin take time:"
						+ (System.currentTimeMillis() - start));
		return instance;
	}

	@Override
	public String getGivensForProduct(String id) {
		if (!isEnable())
			return null;
		return PriveBex.getGivensForProduct(id);
	}

	@Override
	public void getGivensListForProduct(PluginResultHandler2 callback) {
		if (!isEnable())
			return;
		PriveBex.getGivensListForProduct(
				new GivensListCallback(this, callback));
	}

	@Override
	public void getRedeemResult(Activity activity, String code, PluginResultHandler2 callback) {
		if (!isEnable())
			return;
		PriveBex.getRedeemResult(activity, code,
				new GetRedeemListener(this, callback));
	}

	@Override
	public int getSoundStatus() {
		// -1 is returned when the PriveBex class cannot be loaded.
		if (!isEnable())
			return -1;
		return PriveBex.getSoundStatus();
	}

	@Override
	public void initialize(Activity activity, String appId, String appKey,
			String channel, PluginResultHandler2 callback) {
		if (!isEnable())
			return;
		// Setup is not finished when this returns. InitializeCallback reports OK and then runs
		// jointOperatingPay with this activity, so joint-operation registration only follows
		// PriveBex's completion.
		PriveBex.initialize(activity, new PriveBexSettings(appId, appKey,
				channel), new InitializeCallback(this, callback, activity));
	}

	@Override
	public boolean isOperaterVersion() {
		if (!isEnable())
			return false;
		return PriveBex.isOperaterVersion();
	}

	@Override
	public boolean isProductPurchased(String skuName) {
		if (!isEnable())
			return false;
		return PriveBex.isProductPurchased(skuName);
	}

	@Override
	public boolean isSoundEnabled() {
		if (!isEnable())
			return false;
		return PriveBex.isSoundEnabled();
	}

	@Override
	protected void onInitialize(Context context) {
	}

	@Override
	public void onPause(Activity activity) {
		if (!isEnable())
			return;
		PriveBex.onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		if (!isEnable())
			return;
		PriveBex.onResume(activity);
	}

	@Override
	public void purchaseProduct(Activity activity, String productId,
			PluginResultHandler2 resultHandler) {
		if (!isEnable())
			return;
		
		int paymentMethodType = 2;

		// Every purchase uses the fixed payment method type 2. The listener keeps productId so
		// that a failure result can name the product.
		PriveBex.purchaseProduct(activity, productId, paymentMethodType,
				new PurchaseResultListener(this, resultHandler,
						productId));
	}

	@Override
	public void setAccountInfo(Activity activity, String accountId,
			String accountName, String accountToken, String accountExtra) {
		if (!isEnable())
			return;
		PriveBex.setAccountInfo(activity, new PriveBexAccount(accountId,
				accountName, accountToken, accountExtra));
	}

	@Override
	public void setCurrentActivity(Activity activity) {
		if (!isEnable())
			return;
		PriveBex.setCurrentActivity(activity);
	}

	@Override
	public void showExit(Activity activity, PluginResultHandler2 resultHandler) {
		if (!isEnable())
			return;
		PriveBex.showExit(activity, new ExitListener(this, resultHandler));
	}

	@Override
	public void showRedeemView(Activity activity, PluginResultHandler2 resultHandler) {
		if (!isEnable())
			return;
		PriveBex.showRedeemView(activity, new ShowRedeemListener(this,
				resultHandler));
	}

	// PriveBex calls are skipped when the payment library is not on the class path
	private boolean isEnable() {
		boolean isEnable = false;
		try {
			// initialize=false loads the class without running its static initializers. The check
			// is repeated on every call and never cached.
			Class.forName("com.privebex.android.PriveBex", false,
					getClass().getClassLoader());
			isEnable = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		LogUtil.debug(TAG,
				new StringBuilder().append("===>payment.jar isEnabled = ")
						.append(isEnable).toString());
		return isEnable;
	}
	
	final void jointOperatingPay(Activity activity) {
		String pluginName = SdkEnvironment.getInstance().getConfigValue("openJointOperatePay");
		// A missing or empty openJointOperatePay value skips registration without logging.
		if (!TextUtils.isEmpty(pluginName))
		{
			Class pluginClass = null;
			PluginInfo desc = PluginManager.getInstance((Context) null).getPluginDescriptor(pluginName);
			if(desc != null){
				
				try {
					pluginClass = Class.forName(desc.className,
							false, getClass().getClassLoader());
					// getPayMethod must be static and take one Activity, since invoke below passes
					// a null receiver. setAccessible lets a non-public method be called.
					Method method = pluginClass.getDeclaredMethod("getPayMethod", Activity.class);
					method.setAccessible(true);
					PaymentMethod payMethod = (PaymentMethod)method.invoke(null, activity);
					// The registration uses the SDK environment's context, not the activity.
					PriveBex.registerPaymentPlugin(SdkEnvironment.getInstance().getContext(),pluginClass,payMethod);
				} catch (Exception e) {
					Log.e(TAG, "class ["+ desc.className+ "] not found");
					e.printStackTrace();
				}
			}else{
				Log.e(TAG, "class ["+ pluginName + "] not found");
			}
		} 
	}
}
