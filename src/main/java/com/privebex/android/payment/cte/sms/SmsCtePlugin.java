/*
 * Carrier SMS payment that hands a purchase to CTEStoreSDKActivity and turns the activity's result
 * back into statistics events and a plugin result. pay resets the purchase state, registers a
 * receiver for the "SENT_SMS_ACTION" broadcast and starts the activity for a result.
 * isTransactionSuccess later reads the returned Intent, classifies its "resultCode" extra,
 * unregisters the receiver and sends any non-success to the handler that pay stored.
 * transactionId, methodId, smsCode, the two flags and the handler are shared by these calls, so
 * pay must run before isTransactionSuccess for the same purchase.
 */
package com.privebex.android.payment.cte.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.estore.ui.CTEStoreSDKActivity;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.PayStatistics;

import java.util.HashMap;
import java.util.UUID;

/**
 * 电信短代对接
 */
public class SmsCtePlugin extends AbstractPaymentPlugin {

	/**
	 * Payment id from the "id" parameter; every statistics event of the current purchase is tagged
	 * with it.
	 */
	String transactionId = "";
	/**
	 * Set by isTransactionSuccess from the activity's result code; while both stay false and
	 * smsCode is still 888, unregisterSmsReceiver records the no-broadcast event.
	 */
	private boolean succeeded = false, failed = false;
	private BroadcastReceiver smsReceiver;
	String methodId = ""; //增加的方式id
	/**
	 * 888 is the value pay resets to; unregisterSmsReceiver takes it to mean that no send result
	 * has replaced it.
	 */
	int smsCode = 888;
	/**
	 * Kept from pay so that isTransactionSuccess, which receives no handler, can deliver cancel
	 * and error results.
	 */
	private PluginResultHandler handler;

	@Override
	public boolean isEnabled() {
		try {
			// The class is loaded without being initialized; any Throwable, such as
			// NoClassDefFoundError when the store library is absent, reports the plugin as
			// disabled.
			Class.forName("com.estore.ui.CTEStoreSDKActivity", false, this.getClass().getClassLoader());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	protected void onInitialize(Context appContext) {
		return;
	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
		transactionId = (String) params.get("id");
		methodId = (String) params.get("methodid");
		// Resetting the code and flags keeps values from an earlier purchase out of this
		// purchase's statistics.
		smsCode = 888;
		succeeded = failed = false;
		this.handler = handler;
		String cteCode;

		PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000701, methodId);
		// The caller must pass an Activity under "context", because startActivityForResult needs
		// one; any other type fails this cast.
		Activity ctx = (Activity) params.get("context");
		cteCode = (String) params.get("cteCode");
		String name = (String) params.get("name");	
		// String.valueOf accepts any price object: an Integer 6 becomes "6", and a missing price
		// becomes "null".
		String price = String.valueOf(params.get("price"));

		// Without an app code the purchase is refused with "not_supported" before any receiver is
		// registered, so there is nothing to undo.
		if(TextUtils.isEmpty(cteCode)) {
			if (handler != null) {
				handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not_supported"));
			}
		} else {
			// Registering before the launch means a send broadcast that arrives while the activity
			// is running is not missed.
			registerSmsReceiver();
			Intent intent = new Intent();
			intent.setClass(ctx, CTEStoreSDKActivity.class);
			Bundle data = new Bundle();
			data.putString("appcode", cteCode); //应用认证码
			data.putString("channelId", "2234"); //渠道商编号
			data.putBoolean("ScreenHorizontal", false); //是否横屏支付
			data.putString("chargeName", name); //商品名称
			data.putInt("priceType", 0);  //商品类型
			data.putString("price", price); //商品价格
			// A random UUID with its hyphens removed gives a 32-character hex id that is new on
			// every call.
			data.putString("requestId", UUID.randomUUID().toString().replaceAll("-", "")); //唯一参数 用户区分每一笔计费的唯一流水号或者交易标识
			intent.putExtras(data);
			// Request code 0; the outcome is read from the returned Intent in
			// isTransactionSuccess.
			ctx.startActivityForResult(intent, 0);
		}
	}

	/**
	 * 判断交易是否成功 true:成功 false:失败
	 */
	@Override
	public boolean isTransactionSuccess(int requestCode, int resultCode, Intent data) {
		boolean isSuccess = true;
		// data must be non-null. The current send code is copied into it under "sms_code" before
		// its extras are read, so anything that reads this Intent later also sees the send status.
		data.putExtra("sms_code", smsCode);
		Bundle bundle = data.getExtras();
		// getExtras cannot be null here because putExtra just added an entry; a missing
		// "resultCode" reads as 0 and takes the submitted branch.
		int code = bundle.getInt("resultCode");

		if(code == 0) { //已提交支付请求 具体支付结果需等待短信验证结果
			isSuccess = true;
			PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000705, methodId);
		} else if(-1 == code) {
			isSuccess = false;
			succeeded = true;
			PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000707, methodId);
		} else {
			isSuccess = false;		
			failed = true;
			PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000706, methodId);
		}		
		// This ends broadcast listening for the purchase. In the code-0 case neither flag is set,
		// so if smsCode is still 888 the no-broadcast event is recorded as well.
		unregisterSmsReceiver();
		// The frame reports only a success from here: a cancel or a failure goes to the payment's handler.
		if (!isSuccess && handler != null) {
			handler.onHandlePluginResult(new PluginResult(-1 == code ? PluginResult.Status.CANCEL : PluginResult.Status.ERROR));
		}
		return isSuccess;
	}

	/**
	 * 注册监听短信播出消息
	 */
	private void registerSmsReceiver() {
		// The field is nulled on unregister, so every registration after a finished purchase
		// creates a fresh receiver.
		if (null == smsReceiver) {
			smsReceiver = new SmsCteReceiver(this);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SENT_SMS_ACTION");
		// From API 33 the flag overload is used; RECEIVER_NOT_EXPORTED prevents other apps from
		// delivering this action to the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			getApplicationContext().registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(smsReceiver, intentFilter);
		}
	}

	private void unregisterSmsReceiver() {
		//反注销短信广播监听
		if (smsReceiver != null) {
			// An unregister failure, for example IllegalArgumentException for a receiver that is
			// not registered, is ignored so that the field reset and the statistics check still
			// run.
			try {
				getApplicationContext().unregisterReceiver(smsReceiver);
			} catch (Exception e) {

			}
			smsReceiver = null;
		}
		if (888 == smsCode && !succeeded
				&& !failed) {
			PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000704, methodId);
		}
	}

}
