/*
 * Alipay payment plugin that builds an order string, signs it with RSA and starts the payment on a
 * worker thread. pay() stores pay_from, id and methodid in fields and records start statistics. It
 * then picks the merchant index companyIndex from a cached JSON config if the config is at most
 * seven days old; otherwise it hands off to CompanyConfigTask. processPay builds the order with
 * getOrderInfo, signs it and starts PayRunnable. PayResultHandler reads the same fields to record
 * the outcome and notify resultHandler. onAppInit records whether an Alipay account exists, which
 * pay statistics and shouldFilter use.
 */
package com.privebex.android.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ResourceManager;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class AlipayPlugin extends AbstractPaymentPlugin implements OnAppInitListener{
	/**
	 * Index into the parallel AlipayConfig.partners, sellers and privateKeys arrays; because it is
	 * static, the last value set applies to every instance.
	 */
	public static int companyIndex = 0;
	private static final String TAG = "AlipayV2Plugin";
	private static final int DEFAULT_FLAG = 1;
	/**
	 * Set by onAppInit from PayTask.checkAccountIfExist and stays false until that runs.
	 */
	private static boolean accountExists = false;
	private ResourceManager stringResolver;
	PluginResultHandler resultHandler;
	/**
	 * payFrom, orderId and methodId are overwritten by each pay call and read later by
	 * PayResultHandler, so they always describe the most recent payment.
	 */
	String payFrom = "";
	String orderId = "";
	String methodId = "";

	Handler payHandler = new PayResultHandler(this);

	@Override
	public int getCreateOrderPoint(PaymentMethod method) {
		// The same point, 3, is returned for every payment method.
		return 3;
	}

	@Override
	protected void onInitialize(Context context) {
		stringResolver = ResourceManager.getInstance(context);
	}

	/**
	 * 统一处理回调结果，避免重复代码
	 * 
	 * @param status
	 *            回调状态
	 * @param result
	 *            支付结果状态码
	 */
	final void doCallBack(PluginResult.Status status, String result) {
		// With no handler there is no one to notify; statistics recorded by callers are
		// unaffected.
		if (resultHandler == null) {
			return;
		}
		// The message carries the raw status, e.g. "resultStatus: 6001 or sign error".
		PluginResult pr = new PluginResult(status, "resultStatus: " + result
				+ " or sign error");
		resultHandler.onHandlePluginResult(pr);
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(HashMap<String, Object> params) {
		// 商户网站唯一订单号
		String givenOrderId = (String) params.get("order.id");
		String outTradeNo;
		// Orders from typeCode04 keep their id; others get a "pk_" prefix unless they already
		// start with "DD", so "123" becomes "pk_123" and "DD123" stays as it is.
		if (payFrom.equals(PayStatistics.typeCode04)) {// 此来源则不修改
			outTradeNo = givenOrderId;
		} else {
			if (givenOrderId.startsWith("DD")) {
				outTradeNo = givenOrderId;
			} else {
				outTradeNo = "pk_" + givenOrderId;
			}
		}

		// 商品名称
		String subject = (String) params.get("name");
		// 商品详情
		String body = (String) params.get("desc");
		// 商品金额
		float price = (Float) params.get("price");
		String notifyUrl;
		// typeCode04 uses a fixed notify endpoint, and LogConfig.environment 3 or 4 selects the
		// sandbox one.
		if (payFrom.equals(PayStatistics.typeCode04)) {
			if ((LogConfig.environment == 3)
					|| (LogConfig.environment == 4)) {// DEBUG Sandbox
				notifyUrl = "http://sandbox.example:8819/alipay_notify_v2";
			} else {
				notifyUrl = "http://notify.example/alipay_notify_v2";
			}
			LogUtil.debug(TAG, "alipay from ldb callback url=" + notifyUrl);
		} else {
			// In debug, the last character of serverUrl (expected to be a trailing slash) is
			// dropped and the port-8819 path is appended. In release, https becomes http and
			// ":443" is removed before "ali_min_callback" is appended.
			if (LogConfig.DEBUG) {// DEBUG Sandbox
				notifyUrl = LogConfig.serverUrl.substring(0,
						LogConfig.serverUrl.length() - 1)
						+ ":8819/ali_min_callback";
			} else {
				notifyUrl = LogConfig.serverUrl
						.replace("https", "http")
						.replace(":443", "")
						+ "ali_min_callback";
			}
		}
		if (LogConfig.DEBUG) {
			android.util.Log.i("AlipayPlugin", "alipay callback url="
					+ notifyUrl);
		}
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + AlipayConfig.partners[companyIndex] + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + AlipayConfig.sellers[companyIndex] + "\"";

		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		orderInfo += "&subject=" + "\"" + subject + "\"";

		orderInfo += "&body=" + "\"" + body + "\"";

		orderInfo += "&total_fee=" + "\"" + price + "\"";

		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		LogUtil.debug(TAG, "===>orderinfo=" + orderInfo);
		return orderInfo;
	}

	/**
	 * 签名类型
	 * 
	 */
	public String getSignType() {
		// sign_type="RSA"
		return "sign_type=\"RSA\"";
	}

	/**
	 * 签名
	 * 
	 * @param sign_type
	 *            签名类型
	 * @param orderInfo
	 *            待签名订单信息
	 */
	public String sign(String sign_type, String orderInfo) {
		// Empty input returns null; URLEncoder.encode then throws in processPay, which takes the
		// sign-error branch.
		if (TextUtils.isEmpty(sign_type) || TextUtils.isEmpty(orderInfo)) {
			return null;
		}

		// Uses the private key from the same companyIndex row as partner and seller, so all three
		// arrays must stay aligned.
		return SignUtils.sign(orderInfo, AlipayConfig.privateKeys[companyIndex]);
	}

	public String getString(String name) {
		// Delegates to the ResourceManager set in onInitialize, which must run first; a null or
		// empty name returns null.
		return !TextUtils.isEmpty(name) ? stringResolver.getString(name) : null;
	}

	/**
	 * 生成外部订单号
	 * 
	 */
	public static String getOutTradeNo() {
		// The 10-character timestamp is followed by the random int, which may start with a minus
		// sign; the result is cut to 15 characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * 签名订单信息并在子线程中发起支付
	 */
	final void processPay(Activity activity, HashMap<String, Object> params) {
		try {
			LogUtil.debug(TAG, "company :" + companyIndex);
			String orderInfo = getOrderInfo(params);
			String signType = getSignType();
			String signature;
			try {
				// URL-encoded so the signature can sit inside the quoted sign field.
				signature = URLEncoder.encode(sign(signType, orderInfo), "UTF-8");
			} catch (Exception e1) {
				// A signing failure records the error code for the pay source and reports ERROR
				// without starting the payment.
				if (resultHandler != null) {
					if (payFrom.equals(PayStatistics.typeCode04)) {
						PayStatistics.record(orderId, PayStatistics.codeS000810,
								payFrom, methodId);
					} else {
						PayStatistics.record(orderId, PayStatistics.codeS000303,
								payFrom, methodId);
					}
					PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "sign error");
					resultHandler.onHandlePluginResult(pr);
				}
				return;
			}
			// The final string is orderInfo, then sign="...", then sign_type="RSA".
			String payInfo = orderInfo + "&sign=\"" + signature + "\"&" + getSignType();
			LogUtil.debug(TAG, "===>beforeOrderinfo:" + payInfo);
			// PayRunnable gets this plugin, the activity and the signed string, and runs off the
			// calling thread.
			new Thread(new PayRunnable(this, activity, payInfo)).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
		// payFrom must be non-null because equals is called on it below.
		payFrom = (String) params.get("pay_from");
		orderId = (String) params.get("id");
		methodId = (String) params.get("methodid");
		LogUtil.debug(TAG, "alipay pay_from = " + payFrom);
		// The start code depends on the source: the default source records codePayStart and
		// typeCode04 records codeCoinPayStart. A known account adds one more record.
		if (payFrom.equals(PayStatistics.typeCodeDefault)) {
			PayStatistics.record(orderId, PayStatistics.codePayStart, payFrom, methodId);
		}
		if (payFrom.equals(PayStatistics.typeCode04)) {
			PayStatistics.record(orderId, PayStatistics.codeCoinPayStart, payFrom, methodId);
		}
		if (accountExists) {
			PayStatistics.record(orderId, PayStatistics.codeAccountExists, payFrom, methodId);
		}
		LogUtil.debug(TAG, "===>alipay_mini pay!!!");
		// The "context" entry must be an Activity.
		Activity activity = (Activity) params.get("context");
		resultHandler = handler;
		SharedPreferences prefs = SdkEnvironment.getInstance().getContext()
				.getSharedPreferences("s_company_mini_config", 0);
		String company = prefs.getString("company", null);
		// If "time" is missing, the default of now makes the age zero, so a stored company without
		// a time counts as fresh.
		long savedTime = prefs.getLong("time", System.currentTimeMillis());
		long now = System.currentTimeMillis();
		// 缓存的商户配置七天内有效，否则重新获取
		if (company != null && now - savedTime <= 604800000L) {
			try {
				// Reads result.company; any failure, including a missing "result" object, falls
				// back to index 0.
				companyIndex = new JSONObject(company).optJSONObject("result").optInt("company");
			} catch (Exception e1) {
				companyIndex = 0;
				e1.printStackTrace();
			}
			processPay(activity, params);
		} else {
			// When the config is absent or stale, CompanyConfigTask runs on the shared executor
			// with the prefs, activity and params.
			TaskExecutor.getExecutor().execute(new CompanyConfigTask(this, prefs, activity, params));
		}
	}

	@Override
	public boolean isEnabled() {
		boolean sdkFound = false;
		try {
			// initialize=false only checks that the SDK class is present, without running its
			// static initializer.
			Class.forName("com.alipay.sdk.app.PayTask", false, getClass()
					.getClassLoader());
			sdkFound = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "===>aliminipay isEnabled = " + sdkFound);
		return sdkFound;
	}

	@Override
	public void onAppInit(Activity main) {
		LogUtil.debug(TAG, "===>aliminipay onAppInit");
		accountExists = false;
		PayTask payTask = new PayTask(main);
		// Cached in the static field for use by pay statistics and shouldFilter.
		accountExists = payTask.checkAccountIfExist();
		LogUtil.debug(TAG, "===>aliminipay onAppInit checkAccountIsExist = " + accountExists);
	}

	@Override
	public boolean shouldFilter(HashMap<String, Object> params) {
		boolean connectFilter = !com.s1.lib.utils.NetworkUtils.isNetworkAvailable(SdkEnvironment.getInstance().getContext());// 没网络
		boolean accountFilter = !accountExists;// 不存在支付宝账户
		// The method is filtered only when there is no network and no account at the same time;
		// either one alone keeps it.
		return connectFilter && accountFilter;
	}
}
