/*
 * Runs an SMS-based carrier payment through an external payment activity and reports the outcome
 * to the plugin framework. pay records a start event, registers an SMS broadcast receiver, builds
 * a signed Bundle of order fields and starts the payment activity for a result.
 * isTransactionSuccess then reads that activity's result Intent, records success or failure and
 * unregisters the receiver. payId, methodId, orderId and smsCode are set by pay and read by the
 * later callbacks, so a second pay before the first finishes overwrites them.
 */
package com.privebex.android.payment.woplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.utils.RandomUtil;
import com.privebex.lib.util.LogUtil;
import com.unicom.woopenchannelsmspayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenchannelsmspayment.utiltools.MD5;
import com.unicom.woopenchannelsmspayment.utiltools.ResourceTool;

import java.util.HashMap;

public class WoPlusPlugin extends AbstractPaymentPlugin {

	private static WoPlusPlugin sInstance = null;
	/**
	 * Zero-length array used only as the monitor when creating sInstance.
	 */
	private static byte[] LOCK = new byte[0];
	
	private BroadcastReceiver smsReceiver;
	private String orderId = "";
	private String logTag = "WoPlusPlugin";
	
	private String companyName = "Example Corp";
	
	String payId = "";
	String methodId = "";
	/**
	 * pay resets this to 888, unregisterSmsReceiver records an extra event while it still holds
	 * 888, and isTransactionSuccess copies it into the result as sms_code.
	 */
	int smsCode = 888;

	
	/**
	 * 禁止外部自己实例化
	 */
	private WoPlusPlugin() {

	}

	public static WoPlusPlugin getInstance() {
		if (sInstance == null) {
			// Checked again inside the lock so two threads that both saw null create only one
			// instance.
			synchronized (LOCK) {
				if (sInstance == null) {
					sInstance = new WoPlusPlugin();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Cuts source to about length display columns, counting a UTF-16 unit whose high byte is zero
	 * (code below 256) as one and any other unit as two. Example with length 3 and two CJK
	 * characters: the count reaches 3 inside the second character, and the odd-index step keeps
	 * that character whole, so both survive with width 4. A null source throws inside the try, and
	 * null is returned.
	 */
	private static String cutToWidth(String source , int length) {
		String result = null;

		// 待生成的字节数组
		byte[] stringToBeCutBytes;
		try {
			// The "Unicode" charset writes a two-byte byte-order mark before big-endian units,
			// which is why index starts at 2.
			stringToBeCutBytes = source.getBytes("Unicode");

			// 实际计算长度
			int actualLength = 0;

			// 默认前面两字节为了表示字符集，忽略
			int index = 2;

			while (true) {
				// 超过最大长度跳出
				if (actualLength >= length || index >= stringToBeCutBytes.length) {
					break;
				}

				// 奇数位字节计数
				if (index % 2 == 1) {
					actualLength += 1;
				}

				// 偶数位字节非零时计数
				else if (stringToBeCutBytes[index] != 0) {
					actualLength += 1;
				}
				index += 1;
			}
			// 停在奇数位时补齐一个字符
			if (index % 2 == 1) {
				index += 1;
			}
			
			byte[] cutBytes = new byte[index];
			System.arraycopy(stringToBeCutBytes, 0, cutBytes, 0, index);
			result = new String(cutBytes, "Unicode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getPayChannelId() {
		return SdkEnvironment.getInstance().getConfigValue("woplus_channel");
	}

	@Override
	public boolean isEnabled() {
		boolean found = false;
		try {
			// Passing false loads the class without running its static initializers, so only its
			// presence is tested.
			Class.forName("com.unicom.woopenchannelsmspayment.UnicomWoOpenPayment", false, getClass().getClassLoader());
			found = true;
		} catch (Exception e) {
		}
		return found;
	}

	@Override
	public boolean isTransactionSuccess(int requestCode, int resultCode, Intent data) {
		if (data == null) data = new Intent();
		data.putExtra("sms_code", this.smsCode);
		
		boolean ret = true;
		// resultCode defaults to 1, so a null or incomplete result counts as a failure and only 0
		// is success.
		int paymentResultCode = data.getIntExtra("resultCode", 1);

		if (paymentResultCode == 0) {
			PayStatistics.recordEventWithExtra(payId, PayStatistics.codeX000405 , methodId);			
			Bundle orderBundle = new Bundle();
			// cp_trade_id carries orderId after pay's trimming, so any "DD" prefix is already
			// gone.
			orderBundle.putString("cp_trade_id", orderId);
			data.putExtra("order_extras", orderBundle);
		} else {
			String resultStr = data.getStringExtra("resultStr");
			Toast.makeText(SdkEnvironment.getInstance().getContext(), resultStr,
					Toast.LENGTH_SHORT).show();
			ret = false;
			PayStatistics.recordEventWithExtra(payId, PayStatistics.codeX000406 , methodId);
		}
		
		// Runs on both outcomes so the receiver registered by pay is released either way.
		unregisterSmsReceiver();
		
		return ret;
	}

	@Override
	protected void onInitialize(Context context) {

	}
	
	private void registerSmsReceiver()  {
		// The receiver object is reused across payments, and only the registration is repeated.
		if (smsReceiver == null) {
			smsReceiver = new SmsSendReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("lab.sodino.sms.send");
		registerNotExported(smsReceiver, filter);
	}
	
	private void unregisterSmsReceiver() {
		if (smsReceiver != null) {
			try {
				// Exceptions, such as the one thrown for a receiver that is not registered, are
				// swallowed so cleanup continues.
				this.getApplicationContext().unregisterReceiver(smsReceiver);	
			} catch (Exception e) {
			}
			
			smsReceiver = null;
		}
		
		if (888 == smsCode) {
			PayStatistics.recordEventWithExtra(payId, PayStatistics.codeX000404 , methodId);
		}
	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
		payId = (String) params.get("id");
		methodId = (String) params.get("methodid");
		// Reset for each payment so the 888 check in unregisterSmsReceiver starts fresh.
		smsCode = 888;
		
		PayStatistics.recordEventWithExtra(payId, PayStatistics.codeX000401, methodId);
		registerSmsReceiver();
		Activity ctx = (Activity) params.get("context");
		String name = (String) params.get("name");
		String tel = (String) params.get("tel");
		// price may be any Number, but a missing price or a non-Activity context throws before the
		// activity starts.
		float totalPrice = ((Number) params.get("price")).floatValue();
		String titleName = (String) params.get("game.name");
		orderId = (String) params.get("order.id");
		
		// Both names are limited to 12 columns by cutToWidth before they go into the Bundle and
		// the signature.
		String appName = cutToWidth(titleName , 12);
		String productName = cutToWidth(name , 12);
		
		// Without a caller order id, a random 11-character one is made; otherwise a leading "DD"
		// is dropped, so "DD1234" becomes "1234".
		if (TextUtils.isEmpty(orderId)) {
			orderId = RandomUtil.randomString(11);
		}else {
			if (orderId.startsWith("DD")) {
				orderId = orderId.substring(2);
			}
		}
		
		String channelId = SdkEnvironment.getInstance().getConfigValue("woplus_channel");
		final Intent intent = new Intent(ctx, UnicomWoOpenPaymentMainActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("appName", appName);
		bundle.putString("appType", "1");
		bundle.putString("productName", productName);
		bundle.putString("money", "" + totalPrice);
		bundle.putString("company", companyName);
		bundle.putString("channelId", channelId);
		bundle.putString("spProductType", "1");
		bundle.putString("chlOrderId", orderId);
		// 开发商联系电话
		bundle.putString("developerServicePhone", tel);
		
		LogUtil.log(logTag, bundle.toString());
		// Joins the same values in Bundle order, then the key, so any change to a Bundle field
		// must be mirrored here; a price of 6 appears as "6.0" in both places.
		String signText = appName + "1" + productName + totalPrice+ companyName+ channelId+ "1" + orderId + tel+ "YOUR_SIGN_KEY"; 
		String encodeResult = MD5.MD5Encode(signText);
		bundle.putString("sign", encodeResult);
		
		intent.putExtras(bundle);
		ctx.startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);
	}
}
