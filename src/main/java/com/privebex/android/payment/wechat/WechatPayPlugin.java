/*
 * Payment plugin that runs a WeChat payment. pay() resolves app_id and partner_id (server plugin
 * config, else local config values) and registers with the WeChat SDK once. It then checks the
 * network, that WeChat is installed and its API level before createPreOrder() shows a progress
 * dialog and asks the server for an order through PaymentOrderCreator. sendPayReq() turns a
 * Payment into a signed PayReq for WeChat, and onPayResult() reports the outcome to the stored
 * PluginResultHandler and records statistics. The later steps read config, activity, handler and
 * ids stored by pay(), so pay() must run first.
 */
package com.privebex.android.payment.wechat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.payment.wechat.bean.Payment;
import com.privebex.lib.bean.PaymentMethod;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.ProductSyncListener;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * : 微信支付支持插件
 * 
 */
public class WechatPayPlugin extends AbstractPaymentPlugin implements ProductSyncListener {
	
	private static final String LOG_TAG = "WechatPayPlugin";
	
	/**
	 * Filled by shouldFilter or pay and read by createPreOrder, registerToWeixin and sendPayReq; a
	 * null value there would throw.
	 */
	private HashMap<String, String> config;
	/**
	 * Set from the pay params; createPreOrder copies this activity's intent extras for extra-type
	 * orders.
	 */
	private Activity activity;
	
	/**
	 * Static, so one IWXAPI is shared by the process; it is created only in registerToWeixin,
	 * guarded by registered.
	 */
	private static IWXAPI wxApi;
	private static final String WEIXIN_CONFIG_KEY = "weixin";
	
	/**
	 * Zero-length array used only as a monitor for instance creation.
	 */
	private static byte[] LOCK = new byte[0];
	private static boolean registered = false;
	
    /**
     * Replaced on every pay call, so only the latest caller gets results.
     */
    PluginResultHandler resultHandler;
    
    // 单例
    private WechatPayPlugin() {
    	
    }
    private static WechatPayPlugin instance = null;
    /**
     * Double-checked creation under LOCK; the elapsed time is only logged.
     */
    public static WechatPayPlugin getInstance() {
        long t = System.currentTimeMillis();
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new WechatPayPlugin();
                }
            }
        }
        LogUtil.debug("leaderboard", "init WechatPayPlugin take time:" + (System.currentTimeMillis()-t));
        return instance;
    }

	@Override
	public int getCreateOrderPoint(PaymentMethod method) {
		return 4;
	}

	/**
	 * 支持判断
	 */
	@Override
	public boolean isEnabled() {
		try {
			// Loads the WeChat SDK class without initializing it; any Throwable, such as a missing
			// class, makes the plugin disabled.
			Class.forName("com.tencent.mm.sdk.openapi.IWXAPI", false, getClass().getClassLoader());
			return true;
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onInitialize(Context context) {
	}


	@Override
	public boolean shouldFilter(HashMap<String, Object> creditOrder) {
		// Filtered when the network is down or the plugin config lacks app_id or partner_id; this
		// also overwrites the config field.
		boolean errorFilter = !NetworkUtils.isNetworkAvailable(SdkEnvironment.getInstance().getContext());
		SdkEnvironment manager = SdkEnvironment.getInstance();
		config = manager.getPluginConfig(WEIXIN_CONFIG_KEY);
		boolean getConfigError = false;
		if (config == null || config.get("app_id") == null || config.get("partner_id") == null) {            
            LogUtil.debug(LOG_TAG, "wechat appid、partner_id is empty");
            getConfigError = true;
        }
		return errorFilter || getConfigError;
	}

	/**
	 * 调用微信接口进行充值
	 */
	private void createPreOrder(HashMap<String, Object> params) {
		Activity activity = (Activity)params.get("context");
		// price must be a Float; -1 marks a bad price and yields an ERROR result instead of an
		// order.
		final float money = (Float)params.get("price");
		if (money!=-1) {
			final String productId = (String)params.get("id");
			ProgressDialog progress = new ProgressDialog(activity);
			progress.setMessage("正在创建订单，请稍候...");
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			HashMap<String, Object> normalParams = new HashMap<String, Object>();
			normalParams.put("product_id", productId);
			normalParams.put("p_version", 1);
			normalParams.put("appid", config.get("app_id"));
			
			// 类型，默认是2
			int type = PaymentOrderCreator.ORDER_TYPE_DEFAULT;
			// An extra-type order is made when params type is the Integer 3 or payFrom matches
			// typeCode02 or typeCode03; then each intent extra except price is copied in,
			// replacing keys such as product_id.
			if (Integer.valueOf(3).equals(params.get("type")) || PayStatistics.typeCode02.equals(payFrom) || PayStatistics.typeCode03.equals(payFrom)) {
				type = PaymentOrderCreator.ORDER_TYPE_EXTRA;
				Bundle bundle = this.activity.getIntent().getExtras();
				if (bundle!=null) {
					bundle.remove("price");
					Set<String> keys = bundle.keySet();
					for (String key : keys) {
						normalParams.put(key, bundle.get(key));
					}
				}
			}
	
			PaymentOrderCreator.getInstance();
			// The dialog and the original params go to CreateOrderCallback; this method never
			// dismisses the dialog itself.
			PaymentOrderCreator.createOrder(1052929, type, money, normalParams, new CreateOrderCallback(this, progress, params));
		} else if (resultHandler != null) {
			resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "价格错误"));
		}
	}

	/**
	 * 签名
	 */
	private String genSign(List<NameValuePair> params) {
		// Joins the pairs as name=value with '&' in list order, e.g. [(a,1),(b,2)] gives
		// "a=1&b=2"; values are not encoded, and an empty list throws IndexOutOfBoundsException at
		// the final get.
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());

		String sha1 = Sha1Util.sha1(sb.toString());
		Log.d(LOG_TAG, "genSign, sha1 = " + sha1);
		return sha1;
	}
	
	private void registerToWeixin(Context context) {
		String appId = config.get("app_id");
		LogUtil.debug(LOG_TAG, "registerToWeixin weixin_app_id: " + appId);
		wxApi = WXAPIFactory.createWXAPI(context, appId);
		// registerApp runs only when createWXAPI returned an api.
		if (wxApi!=null)
			wxApi.registerApp(appId);
	}
	
	final void sendPayReq(Payment payment) {
		// A null payment only reports an ERROR when a handler exists; nothing is sent to WeChat.
		if (payment == null) {
            if (resultHandler != null) {
                resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "Payment is Empty!"));
            }
		}
		else {
			LogUtil.debug(LOG_TAG, payment.toString());
			
	        PayReq req = new PayReq();
	        req.appId = config.get("app_id");
	        req.partnerId = config.get("partner_id");
	        req.prepayId = payment.ref_no;
	        req.nonceStr = payment.noncestr;
	        req.timeStamp = payment.timestamp;	 
	        req.packageValue = "Sign=" + payment.package_value;
	        // The pairs are added in alphabetical key order, and the signature depends on that
	        // order; appkey is signed but never set on the request.
	        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
	        signParams.add(new BasicNameValuePair("appid", req.appId));
	        signParams.add(new BasicNameValuePair("appkey", payment.appkey));
	        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
	        signParams.add(new BasicNameValuePair("package", req.packageValue));
	        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
	        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
	        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
	        req.sign = genSign(signParams);
	        
	        LogUtil.debug(LOG_TAG, signParams.toString());
	        // Relies on wxApi having been created by registerToWeixin during pay.
	        wxApi.sendReq(req);
		}
	}
	
    /**
     * errCode 0 gives OK and records codeS000602; any other code gives ERROR and records
     * codeS000603; with no handler nothing is reported or recorded.
     */
    public void onPayResult(int errCode) {
    	// 0: ok
    	LogUtil.debug(LOG_TAG, "onPayResult " + errCode);
    	if (resultHandler != null) {
    		if (errCode == 0){
                resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
                PayStatistics.recordEventFull(paymentId, PayStatistics.codeS000602, payFrom, methodId);
            }else{
                resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "购买失败"));
                PayStatistics.recordEventFull(paymentId, PayStatistics.codeS000603, payFrom, methodId);
            }
    	}
    }
    
    /**
     * These start empty and are overwritten by each pay call, then read by onPayResult and
     * createPreOrder.
     */
    private String paymentId = "";
    private String payFrom = "";
    private String methodId = "";
	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler resultHandler) {
        paymentId = (String)params.get("id"); // 充值编号
        methodId = (String)params.get("methodid");;
        SdkEnvironment manager = SdkEnvironment.getInstance();
        config = manager.getPluginConfig(WEIXIN_CONFIG_KEY);
        // Server config missing or empty: build it from the local wechat_partnerid and
        // weixin_app_id, and stop with an ERROR if either is empty.
        if (config==null || config.isEmpty()) { // 服务器未获取到配置则取默认
            String partnerId = SdkEnvironment.getInstance().getConfigValue("wechat_partnerid");
            String appId = SdkEnvironment.getInstance().getConfigValue("weixin_app_id");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId)) {
                if (resultHandler!= null)
                    resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "微信配置错误"));
                return;
            }
            config = new HashMap<String, String>();
            config.put("app_id", appId);
            config.put("partner_id", partnerId);
        }
        // The static flag makes registration happen at most once per process, and only when the
        // SDK class is present.
        if (!registered && isEnabled()) {
            registerToWeixin(SdkEnvironment.getInstance().getContext());
            registered = true;
		} 
        payFrom = (String)params.get("pay_from");
        LogUtil.debug(LOG_TAG, " Wechat pay_from = " + payFrom);
        // The start event codeS000601 is recorded only for the typeCode01 source.
        if (PayStatistics.typeCode01.equals(payFrom))
            PayStatistics.recordEventFull(paymentId, PayStatistics.codeS000601, payFrom, methodId);
        this.resultHandler = resultHandler;
        activity = (Activity)params.get("context");
        // A null activity skips the network check and goes on to the WeChat checks.
        if (activity!=null && !NetworkUtils.isNetworkAvailable(activity)) {
        	super.makeToast("网络不给力呀,请检查网络后重试");
        	if (this.resultHandler!= null)
                this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "网络错误"));
        }
        else {
            if (!wxApi.isWXAppInstalled()) {
            	super.makeToast("请安装微信客户端");
            	if (this.resultHandler!= null)
                    this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "请安装微信客户端"));
            }
            else {
                // Payment goes ahead only when the installed WeChat reports a supported API value
                // at least this constant.
                boolean supportPay = wxApi.getWXAppSupportAPI() >= 0x22000001;
                if (supportPay) {
                    createPreOrder(params);
                }
                else {
                	super.makeToast("微信版本太低，不支持微信支付");
                	if (this.resultHandler!= null)
                        this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "微信版本太低，不支持微信支付"));
                }
            }
        }
	}

}
