/*
 * Unicom SMS payment that uses MultiModePay (directly or through SmsPayLauncher) when that class
 * is present, and otherwise calls com.unicom.dcLoader.Utils by reflection, trying several method
 * signatures. onApplicationCreate and onAppInit initialize the Utils SDK. pay resets the purchase
 * state, registers SmsResultReceiver and starts the purchase with a callback, either
 * SmsCallbackHandler or UnipayListener. The receiver fills in smsCode; the callback sets canceled
 * or failed, reports to the handler and then calls unregisterSmsReceiver. Callbacks read their
 * toast texts from resources, which onInitialize creates.
 */
package com.privebex.android.payment.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.multimode_billing_sms.ui.MultiModePay;
import com.s1.data.json.JsonParams;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.utils.RandomUtil;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.FileUtils;
import com.privebex.lib.internal.ProductSyncListener;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.stats.PayStatistics;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 联通支付插件
 */
public class UnicomPlugin extends AbstractPaymentPlugin implements OnAppInitListener {
	private final static String TAG = "UnicomPlugin";
	/**
	 * Package-visible so SmsCallbackHandler and SmsResultReceiver can tag their statistics events
	 * with the current purchase.
	 */
	String transactionId = "";
	String methodId = ""; //增加的方式id
	private BroadcastReceiver smsReceiver;
	/**
	 * "order.id" from pay's parameters, or 24 random characters when that is empty; the
	 * four-argument PayResult returns it as "cpparam".
	 */
	private String orderId  = "";
	/**
	 * 888 means no send broadcast has arrived yet; SmsResultReceiver overwrites it with the
	 * broadcast's result code, for example -1 when the SMS was sent.
	 */
	int smsCode = 888;
	/**
	 * Set by whichever callback reports a cancel or a failure; pay clears both at the start of
	 * each purchase.
	 */
	boolean canceled = false, failed = false;
	/**
	 * Null until onInitialize, so getString and every callback toast require initialization first.
	 */
	ResourceManager resources;

	@Override
	public boolean isEnabled() {
		// The plugin is enabled if either SDK class loads without initialization; Utils is tried
		// only when MultiModePay is missing.
		boolean found = false;
		try {
			Class.forName("com.multimode_billing_sms.ui.MultiModePay", false, this.getClass().getClassLoader());
			found = true;
		} catch (Throwable e) {
			found = false;
		}
		if (!found) {
			try {
				Class.forName("com.unicom.dcLoader.Utils", false, this.getClass().getClassLoader());
				found = true;
			} catch (Throwable e) {
				found = false;
			}
		}
		return found;
	}

	@Override
	public void onAppInit(Activity activity) {
		// Initialization runs when the config marks a carrier build, or when the SIM type is
		// neither 1 nor 3; otherwise only a debug line is logged.
		if ("true".equals(SdkEnvironment.getInstance().getConfigValue("is_carrier_version")) ||
				(1 != NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext()) && 3 != NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext()))) {
			boolean containsClass = false;
			try {
				Class.forName("com.multimode_billing_sms.ui.MultiModePay");
				containsClass = true;
			} catch (Throwable e) {
				containsClass = false;
			}
			// Only the Utils SDK is initialized here; when MultiModePay is present the method does
			// nothing more.
			if (!containsClass) {
				String appId = SdkEnvironment.getInstance().getConfigValue("cu_app_id");
				if (TextUtils.isEmpty(appId) && LogConfig.DEBUG) {
					Log.e(TAG, "'cu_app_id' not found in skynet_config.txt");
				}
				// First tries the nine-parameter init. If that signature is absent,
				// getDeclaredMethod throws NoSuchMethodException and control moves to the initSDK
				// path in the catch block.
				try {
					String tel = UnicomPlugin.this.getString("tel");
					String company = UnicomPlugin.this.getString("company");
					String imei = NetworkUtils.getUdid(activity);
					String propid = "902794272";
					String meaid = "86001412";
					String channelid = "uid";
					Utils utils = Utils.getInstances();
					Class clazz = Class.forName("com.unicom.dcLoader.Utils", false, this.getClass().getClassLoader());
					Method method = clazz.getDeclaredMethod("init", Context.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Utils.UnipayPayResultListener.class);
					if (null != method) {
						method.invoke(utils, activity, appId, propid, meaid , company, tel, imei, channelid, null);
						LogUtil.info(TAG, "cu sdk version = 1.1.0");
					}
				} catch (Throwable e) {
					// unipay defaults to 1. A numeric "cu_package_type" overrides it, while a
					// non-numeric value throws NumberFormatException, which is swallowed and
					// leaves 1.
					int unipay = 1;
					try {
						String type = SdkEnvironment.getInstance().getConfigValue("cu_package_type");
						if (!TextUtils.isEmpty(type)) {
							unipay = Integer.parseInt(type);
						}
					} catch (Exception ex) {
					}
					LogUtil.info(TAG, "cu sdk version > 1.1.0");
					try {
						// Fallback: the getInstances singleton's initSDK(Context, int) is called
						// with that package type; if this also fails, the error is only printed.
						Class clazz_Utils = Class.forName("com.unicom.dcLoader.Utils");
						Object obj_Utils = clazz_Utils.getMethod("getInstances").invoke(null);
						Method initSDK = obj_Utils.getClass().getMethod("initSDK", Context.class, int.class);
						if (null != initSDK) {
							initSDK.invoke(obj_Utils, activity, unipay);
							Log.i("cc", "cu onAppInit finish");
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}	
		} else {
			LogUtil.debug(TAG, "cu by user sim filter");
		}
	}

	/**
	 * 联通SDK初始化
	 */
	public static void onApplicationCreate(Context ctx) {
		// Reflectively calls the Utils singleton's initSDK(Context, listener) with a
		// LoggingPayListener, so callbacks from this registration are only logged. Any failure,
		// including a missing class or signature, is printed and ignored.
		Log.i("cc", "Cu onApplicationCreate Start");
		try {
			Class clazz_Utils = Class.forName("com.unicom.dcLoader.Utils");
			Object obj_Utils = clazz_Utils.getMethod("getInstances").invoke(null);
			obj_Utils.getClass().getMethod("initSDK", Context.class, Utils.UnipayPayResultListener.class).invoke(obj_Utils, ctx, new LoggingPayListener());
			Log.i("cc", "Cu onApplicationCreate finish");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加监听
	 */
	private void registerSmsReceiver() {
		// One SmsResultReceiver listens for "com.infinit.multimodebilling.sms";
		// unregisterSmsReceiver nulls the field, so the next purchase gets a new instance.
		if (null == smsReceiver) {
			smsReceiver = new SmsResultReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.infinit.multimodebilling.sms");
		// From API 33 the flag overload is used; RECEIVER_NOT_EXPORTED prevents other apps from
		// delivering this action.
		if (Build.VERSION.SDK_INT >= 33) {
			getApplicationContext().registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(smsReceiver, filter);
		}
	}

	/**
	 * 删除监听
	 */
	final void unregisterSmsReceiver() {
		//反注销短信广播监听
		if (smsReceiver != null) {
			// Package-visible so SmsCallbackHandler can call it. An unregister failure is ignored
			// so that the field reset and the statistics check below still run.
			try {
				getApplicationContext().unregisterReceiver(smsReceiver);
			} catch (Exception e) {

			}
			smsReceiver = null;
		}

		// A success with no broadcast (smsCode 888) records the no-broadcast event; a cancel or
		// failure does not, because its flag is already set.
		if (888 == smsCode && !canceled && !failed) {
			PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000304, methodId);
		}
	}


	@Override
	public String getPayChannelId() {
		// The channel id is the text of the asset "premessable.txt", as FileUtils.readAsset
		// returns it.
		return FileUtils.readAsset(getApplicationContext(),
				"premessable.txt");
	}

	@Override
	protected void onInitialize(Context appContext) {
		// Loads the plugin's string table from values.xml under "privebex/payment/cu"; getString
		// and every toast text depend on this load.
		resources = new ResourceManager(appContext);
		resources.addResources("privebex/payment/cu", "string", new String[]{ "values.xml" });
		resources.load();
	}

	public String getString(String key) {
		// resources is null before onInitialize, so a call made earlier throws
		// NullPointerException.
		return resources.getString(key);
	}

	/**
	 * Listener for Utils SDK results of one purchase, sent to the handler that pay received; it
	 * reads and writes the enclosing plugin's transactionId, methodId, smsCode, orderId and flags.
	 */
	public class UnipayListener implements Utils.UnipayPayResultListener, ProductSyncListener {
		private PluginResultHandler handler;

		public UnipayListener(PluginResultHandler handler) {
			this.handler = handler;
		}

		/**
		 * 计费接口回调
		 */
		public void PayResult(String arg0, int arg1, int payType, String arg3) {

			LogUtil.debug(TAG, new StringBuilder()
			.append("paycode:")
			.append(arg0)
			.append("  flag:")
			.append(arg1)
			.append("   desc:")
			.append(arg3)
			.toString());
			PluginResult.Status result = null;
			// In the four-argument form, flag 1 means paid, 3 means canceled and every other value
			// means failed; payType is not used.
			if (1 == arg1) {
				PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000305, methodId);
				makeToast(getString("tips_purchase_ok"));
				result = PluginResult.Status.OK;
			} else if (arg1 == 3) {
				canceled = true;
				PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000307, methodId);
				makeToast(getString("tips_purchase_canceled"));
				result = PluginResult.Status.CANCEL;
			} else {
				failed = true;
				PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000306, methodId);
				makeToast(getString("tips_purchase_failed"));
				result = PluginResult.Status.ERROR;
			}

			PluginResult response = null;
			// Success data carries the send code and, as "cpparam", the orderId that pay chose,
			// for example a 24-character random string when "order.id" was empty.
			if (result == PluginResult.Status.OK) {
				JsonParams params = new JsonParams();
				params.put("sms_statue", smsCode);
				params.put("cpparam", orderId);
				response = new PluginResult(result, params);
			} else {
				response = new PluginResult(result);
			}

			if (handler != null) {
				handler.onHandlePluginResult(response);
			}
			// Cleanup runs last, after the handler, so the no-broadcast check sees the flag that
			// was just set.
			unregisterSmsReceiver();
		}

		/**
		 * 支付计费回调
		 */
		@Override
		public void PayResult(String arg0, int arg1, String arg2) {
			LogUtil.debug(TAG, new StringBuilder()
			.append("paycode:")
			.append(arg0)
			.append("  flag:")
			.append(arg1)
			.append("   desc:")
			.append(arg2)
			.toString());
			PluginResult.Status result = null;
			// The three-argument form uses different success codes: 9 or 15 mean paid and 3 means
			// canceled, so flag 1 counts as a failure here.
			if (9 == arg1 || 15 == arg1) {
				PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000305, methodId);
				makeToast(getString("tips_purchase_ok"));
				result = PluginResult.Status.OK;
			} else if (arg1 == 3) {
				canceled = true;
				PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000307, methodId);
				makeToast(getString("tips_purchase_canceled"));
				result = PluginResult.Status.CANCEL;
			} else {
				failed = true;
				PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000306, methodId);
				makeToast(getString("tips_purchase_failed"));
				result = PluginResult.Status.ERROR;
			}

			PluginResult response = null;
			if (result == PluginResult.Status.OK) {
				JsonParams params = new JsonParams();
				params.put("sms_statue", smsCode); //发送短信状态：888未收到短信广播；-1发送短信成功；其他为发送失败
				response = new PluginResult(result, params);
			} else {
				response = new PluginResult(result);
			}

			if (handler != null) {
				handler.onHandlePluginResult(response);
			}
			// As in the other form, the flag is set before cleanup, so only a success with smsCode
			// 888 records the no-broadcast event.
			unregisterSmsReceiver();
		}

	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
		transactionId = (String) params.get("id");
		methodId = (String) params.get("methodid"); 
		// The purchase state is reset so that unregisterSmsReceiver's check refers to this
		// purchase only.
		smsCode = 888;
		canceled = failed = false;
		PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000301, methodId);
		String cuCode = (String) params.get("cuCode");
		// A missing cuCode ends with ERROR "not_supported" before any receiver is registered or
		// any SDK is called.
		if(TextUtils.isEmpty(cuCode)) {
			if (handler != null) {
				handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not_supported"));
			}
		} else {
			this.orderId = (String)params.get("order.id");
			if(TextUtils.isEmpty(orderId)) {
				// When "order.id" is empty, a 24-character random id is generated so that the
				// orderId pay call and the success result always have one.
				this.orderId = RandomUtil.randomString(24);
				LogUtil.debug(TAG, new StringBuilder()
				.append("===>create orderId=")
				.append(orderId)
				.toString());
			}
			LogUtil.debug(TAG, new StringBuilder()
			.append("===> orderId=")
			.append(orderId)
			.toString());

			//动态注册短信监听回调
			registerSmsReceiver();
			Context context = (Context) params.get("context");
			String tel = (String)params.get("tel");
			String company = (String)params.get("company");
			// "price" must be present, because toString on null throws; on the Utils path the
			// string is later parsed as a float.
			String price = params.get("price").toString();
			String title = (String) params.get("name");
			String desc = (String) params.get("game.name");

			// MultiModePay takes priority whenever its class loads; the Utils SDK is used only
			// when it does not.
			boolean isMode = true;
			try {
				Class.forName("com.multimode_billing_sms.ui.MultiModePay");
			} catch (Throwable t) {
				isMode = false;
			}
			if(isMode) {
				LogUtil.info(TAG, new StringBuilder().append("old cuCode:").append(cuCode).toString());
				SmsCallbackHandler cb = new SmsCallbackHandler(this, handler);
				String useCuModify = SdkEnvironment.getInstance().getConfigValue("use_cu_modify");
				// equalsIgnoreCase lets "TRUE" or "True" select SmsPayLauncher; any other value
				// calls MultiModePay directly with the same arguments and callback.
				if(useCuModify.equalsIgnoreCase("true"))
				{
					SmsPayLauncher smsPayLauncher = SmsPayLauncher.getInstance();
					SmsPayLauncher.enableSend(true);
					SmsPayLauncher.disableOtherPay(false);
					smsPayLauncher.launch(context, company, tel,desc, title, price, cuCode, cb);
				}
				else
				{
					MultiModePay instance = MultiModePay.getInstance();
					instance.setEnableSend(true);
					instance.setSupportOtherPay(false);
					instance.sms(context, company, tel,desc, title, price, cuCode, cb);
				}
			} else {
				LogUtil.info(TAG, new StringBuilder().append("cuCode:").append(cuCode).toString());
				// Three Utils signatures are tried in turn, each only after the previous one
				// throws: setBaseInfo followed by a seven-argument pay, then pay with orderId,
				// then pay with only the code.
				try {
					Utils utils = Utils.getInstances();
					Class clazz = Class.forName("com.unicom.dcLoader.Utils");
					Method method = clazz.getDeclaredMethod("setBaseInfo", Context.class, boolean.class, boolean.class, String.class);
					if (null != method) {
						method.invoke(utils, context, false, true, "");
						LogUtil.info(TAG, "cu sdk version = 1.1.0");
					}
					// The SDK receives a whole-number price: the string is parsed as a float and
					// truncated, so "6.90" becomes 6.
					int wholePrice = (int)Float.parseFloat(price);
					method = clazz.getDeclaredMethod("pay", Context.class, String.class, String.class, String.class, String.class, String.class, Utils.UnipayPayResultListener.class);
					if (null != method) {
						method.invoke(utils, context, cuCode, "", title, String.valueOf(wholePrice), "", new UnipayListener(handler));
					}
				} catch(Throwable e) {
					e.printStackTrace();
					try {
						Class clazz_Utils = Class.forName("com.unicom.dcLoader.Utils");
						Object obj_Utils = clazz_Utils.getMethod("getInstances").invoke(null);
						// Second attempt, pay(Context, code, orderId, listener); of the three
						// attempts, only this one passes orderId to the SDK.
						obj_Utils.getClass()
						.getMethod("pay", Context.class, String.class, String.class, Utils.UnipayPayResultListener.class)
						.invoke(obj_Utils, context, cuCode, this.orderId, new UnipayListener(handler));

						Log.i("cc", "onApplicationCreate finish 2.0");
					} catch (Throwable be) {
						be.printStackTrace();
						try {
							Class clazz_Utils = Class.forName("com.unicom.dcLoader.Utils");
							Object obj_Utils = clazz_Utils.getMethod("getInstances").invoke(null);
							// Last attempt, with only the code; if it also throws, the error is
							// printed and pay returns without calling the handler.
							obj_Utils.getClass()
							.getMethod("pay", Context.class, String.class, Utils.UnipayPayResultListener.class)
							.invoke(obj_Utils, context, cuCode, new UnipayListener(handler));	

							Log.i("cc", "onApplicationCreate finish");
						} catch (Throwable e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}
}
