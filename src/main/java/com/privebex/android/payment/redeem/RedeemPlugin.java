/*
 * Payment plugin that redeems a promotion code. pay saves the handler and params, checks the
 * network, and either opens a RedeemDialog to collect a code or submits a given code at once.
 * getRedeemResult shows a progress dialog and posts the code to the server, whose answer comes
 * back through RedeemResultCallback. A single instance is shared through getInstance, and
 * package-visible fields such as orderId, methodId, progressDialog and redeemDialog are read by
 * the listener and callback classes. onInitialize must run before pay, since it loads the
 * resources behind every message.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privebex.android.payment.redeem.ui.RedeemDialog;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;

import java.util.HashMap;

/**
 * 兑换码
 */
public class RedeemPlugin extends AbstractPaymentPlugin {
	/* 自定义对话框宽度 */
	private static final int DIALOG_WIDTH = 280;
	/* 自定义对话框高度 */
	private static final int DIALOG_HEIGHT = 223;

	private static final String LOG_TAG = "Redeem";
	/**
	 * Lazily created on first getInstance call, with a second null check inside the lock so
	 * concurrent callers create only one.
	 */
	private static RedeemPlugin instance = null;
	private static byte[] LOCK = new byte[0];
	ResourceManager resources;
	ProgressDialog progressDialog;
	RedeemDialog redeemDialog;
	private HashMap<String, Object> payParams;
	private PluginResultHandler resultHandler;
	String orderId = "";
	String methodId = "";

	public static RedeemPlugin getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new RedeemPlugin();
				}
			}
		}
		return instance;
	}

	/**
	 * redeemCode is always null here; the dialog's listener later calls getRedeemResult with the
	 * typed code.
	 */
	private void createRedeemView(HashMap<String, Object> params,
			String redeemCode, PluginResultHandler handler) {
		LogUtil.info(LOG_TAG, "redeem createRedeemView");
		Activity context = (Activity) params.get("context");
		redeemDialog = new RedeemDialog(context, resources, false, true,
				NetworkUtils.dipToPx(context, DIALOG_WIDTH),
				NetworkUtils.dipToPx(context, DIALOG_HEIGHT),
				new RedeemViewListener(this, params, handler, context));
		redeemDialog.setCancelListener(new CancelClickListener(this, handler));
		redeemDialog.show();
	}

	/**
	 * Codes shorter than 8 characters fail locally with a toast and an ERROR result and no
	 * request; longer ones are sent with the app key, game type and SDK version from
	 * configuration.
	 */
	final void getRedeemResult(HashMap<String, Object> params,
			String redeemCode, PluginResultHandler handler) {
		if (redeemCode.length() < 8) {
			makeToast(resources.getString("TIPS_REDEEM_FAILED"));
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
					resources.getString("TIPS_REDEEM_FAILED")));
		} else {
			Activity context = (Activity) params.get("context");
			HashMap<String, Object> hashMaps = new HashMap<String, Object>();
			hashMaps.put("app_key",
					SdkEnvironment.getInstance().getConfigValue("consumer_key"));
			hashMaps.put("code", redeemCode);
			hashMaps.put("auth_game_type", SdkEnvironment.getInstance().getConfigValue(
					"game_type"));
			hashMaps.put("cli_ver", SdkEnvironment.getInstance().getConfigValue(
					"sdk_version"));
			// The progress dialog is posted to the UI thread before the request starts, so the
			// callback has a dialog to dismiss.
			context.runOnUiThread(new ShowProgressRunnable(this, context));
			// The response is parsed into RedeemResult and delivered to RedeemResultCallback.
			TaskExecutor.execute("POST", "promotioncode/active", hashMaps,
					1052928, RedeemResult.class,
					new RedeemResultCallback(this, context, handler));
		}
	}

	@Override
	public int getCreateOrderPoint(PaymentMethod pm) {
		return 4;
	}

	public String getString(String key) {
		return resources.getString(key);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	protected void onInitialize(Context context) {
		resources = new ResourceManager(context);
		resources.addResources("privebex/payment", "string", new String[] { "values.xml" });
		resources.addResources("privebex/payment/redeem", "string", new String[] { "values.xml" });
		resources.addResources("privebex/payment/redeem", new String[] { "drawable" });
		resources.load();
	}

	/**
	 * Reuses the params and handler saved by the last pay call; a null result is ignored.
	 */
	public void onParserResult(String result) {
		if (result != null) {
			getRedeemResult(payParams, result, resultHandler);
		}
	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
		Activity context = (Activity) params.get("context");
		Object id = params.get("id");
		orderId = (String) id;
		if (!TextUtils.isEmpty(orderId)) {
			PluginResult result = new PluginResult(PluginResult.Status.ERROR,
					getString("no_propriate_pay_method"));
			Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
			handler.onHandlePluginResult(result);
			return;
		}
		methodId = (String) params.get("methodid");
		// Saved for onParserResult, which submits a code later using them.
		resultHandler = handler;
		payParams = params;
		// Without a network the toast and ERROR result end the flow before any dialog or request.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, getString("NETWORK_ERROR"),
					Toast.LENGTH_SHORT).show();
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
					getString("NETWORK_ERROR")));
		} else {
			if (TextUtils.isEmpty(methodId)) {
				methodId = "";
			}
			if (orderId == null) {
				orderId = "";
			}
			String redeemCode = (String) params.get("redeemcode");
			if (LogConfig.DEBUG) {
				Log.i(LOG_TAG, "pay  redeen = " + redeemCode);
			}
			// A missing redeemcode opens the dialog; a present one, even empty, goes straight to
			// getRedeemResult, where an empty code fails the length check.
			if (redeemCode == null) {
				createRedeemView(params, redeemCode, handler);
			} else {
				getRedeemResult(params, redeemCode, handler);
			}
		}
	}
}
