/*
 * Runs one payment through the SDK. pay() gathers price, product, player and order details from
 * the caller's map and from shared plugins into fields, logs the user in when needed, and then
 * doSdkPay builds an OrderInfo and launches the SDK pay activity with a QihooPayCallback bound to
 * this plugin. Login completion comes back through LoginListener. A successful payment is reported
 * to the stored handler only when the window regains focus with paySucceeded set. All state sits
 * in instance fields, so a second pay() call overwrites the first.
 */
package com.dornero.android.payment.qihoopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.s1.data.json.JsonParams;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.leisure.interfaces.QihooInterface;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.utils.RandomUtil;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;

import java.util.HashMap;

public class QihooPayPlugin extends DynamicPaymentPlugin implements RequestCallback {
    private static final String TAG = "QihooPayPlugin";

    /**
     * Static, so a rate set through setExchangeRate is shared by every instance; once pay() fills
     * in "1", that default stays for later calls.
     */
    private static String exchangeRate;

    Activity activity;
    private String price;
    private String productName;
    private String productId;
    private String notifyUrl;
    private String gameName;
    private String playerName;
    private String playerId;
    private String orderId;
    private String extraInfo;
    String qihooUserId;
    QihooInterface qihooInterface;
    /**
     * Handler from the latest pay(); both errors and the success result go here, and are dropped
     * if it is null.
     */
    PluginResultHandler resultHandler;
    /**
     * Cleared by onWindowFocusChanged after the success result is sent, so that result is
     * delivered once.
     */
    boolean paySucceeded;

    /**
     * Sent to the pay activity as screen_orientation.
     */
    boolean screenPortrait;

    /**
     * Builds and parses a fresh PayMethodConfig on every call, and any parse failure escapes as
     * its RuntimeException.
     */
    public static PaymentMethod getPayMethod(Activity context) {
        PayMethodConfig config = new PayMethodConfig(context.getApplicationContext());
        return config.getMethod(133);
    }

    public static void setExchangeRate(String rate) {
        exchangeRate = rate;
    }

    @Override
    public long geNonce() {
        return 0l;
    }

    @Override
    public String getSign() {
        return null;
    }

    @Override
    public int getCreateOrderPoint(PaymentMethod method) {
        return 1;
    }

    /**
     * Looks for the SDK's Matrix class without initialising it (the false argument); any
     * Throwable, including linkage errors, leaves the result false.
     */
    @Override
    public boolean isEnabled() {
        boolean result = false;
        try {
            Class.forName("com.qihoo.gamecenter.sdk.matrix.Matrix", false,
                    getClass().getClassLoader());
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtil.debug(TAG, "qihoopay plugin isEnabled = " + result);
        return result;
    }

    @Override
    protected void onInitialize(Context context) {

    }

    @Override
    public void pay(HashMap<String, Object> data, PluginResultHandler handler) {
		LogUtil.debug(TAG, "qihoo pay start");
        // ----------初始化------------
        resultHandler = handler;
        // init() is called with no null check, so pay() needs the user_qihoo_sns plugin to be
        // available.
        qihooInterface = (QihooInterface) PluginManager.getInstance(null).getPlugin(
                "user_qihoo_sns");
        LogUtil.debug(TAG, "qihoo pay QihooInterface = " + qihooInterface);
        qihooInterface.init();
        // 上下文
        activity = (Activity) data.get("context");

        Configuration mConfiguration = activity.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_UNDEFINED) {
            screenPortrait = true;
        } else {
            screenPortrait = false;
        }

        // 金额
        Float priceFloat = (Float) data.get("price");
        // The map must hold a Float under "price", since a missing value fails on unboxing; the
        // amount is in hundredths and truncated, so 2.5 gives "250".
        LogUtil.debug(TAG, "qihoo price = " + (int) (priceFloat * 100));
        price = String.valueOf((int) (priceFloat * 100));
        // 比例，默认为1
        if (TextUtils.isEmpty(exchangeRate)) {
            exchangeRate = "1";
            LogUtil.debug(TAG, "qihoo pay exchangeRate is null,exchangeRate="
                    + exchangeRate);
        }
        // 产品名称
        productName = (String) data.get("name");
        productId = (String) data.get("id");
        // 回调的URL
        String servrUrl;
        if (LogConfig.environment == 3
                || LogConfig.environment == 4) {
            servrUrl = "http://payv2.dev.example:8819";
            notifyUrl = servrUrl + "/" + CALLBACK_PATH;
        } else {
            servrUrl = LogConfig.serverUrl;
            servrUrl = servrUrl.replace("https", "http");
            servrUrl = servrUrl.replace(":443", "");
            notifyUrl = servrUrl + CALLBACK_PATH;
        }

        gameName = (String) data.get("game.name");

        // 查询用户名
        UserInterface userInterface = (UserInterface) PluginManager.getInstance(null)
                .getPlugin("user");
        // Without the user plugin, playerName and playerId keep their earlier values (null on a
        // first call), and buildPayOrder then returns null.
        if (userInterface != null) {
            playerName = (String) userInterface.getExtendValue("NICK_NAME");
            playerId = (String) userInterface.getExtendValue("PID");
        }
        extraInfo = (String) data.get("extral_info");
        // 订单id
        orderId = (String) data.get("order.id");
        // Supplies a generated id when the caller gives none, so the order-id check in
        // buildPayOrder can pass.
        if (TextUtils.isEmpty(orderId)) {
            orderId = RandomUtil.randomString(24);
            LogUtil.debug(TAG, "===>create orderId=" + orderId);
        }


        // Both branches reach doSdkPay with qihooUserId read from the interface: directly here, or
        // through LoginListener once login succeeds.
        if (!qihooInterface.isAuthorized()) {
            qihooInterface.login(activity, null, loginListener);
        } else {
            qihooUserId = qihooInterface.getQihooUserId();
            LogUtil.debug(TAG, "qihoo pay qihooUserId=" + qihooUserId);
            doSdkPay();
        }
    }

    /**
     * Initialised when the plugin is constructed, so the listener exists before pay() hands it to
     * login.
     */
    PluginResultHandler2 loginListener = new LoginListener(this);


	/**
	 * Every getter is called on order, so it must be non-null; each order field is copied into the
	 * bundle under the key the SDK activity reads.
	 */
	private Intent createPayIntent(boolean orientationPortrait, OrderInfo order) {
		Bundle bundle 			=	new Bundle();
		bundle.putBoolean("screen_orientation", orientationPortrait);
		bundle.putString("qihoo_user_id",       order.getQihooUserId());
		bundle.putString("amount",              order.getAmount());
		bundle.putString("rate",                order.getRate());
		bundle.putString("product_name",        order.getProductName());
		bundle.putString("product_id",          order.getProductId());
		bundle.putString("notify_uri",          order.getNotifyUri());
		bundle.putString("app_name",            order.getAppName());
		bundle.putString("app_user_name",       order.getAppUserName());
		bundle.putString("app_user_id",         order.getAppUserId());
		bundle.putString("app_ext_1",           order.getAppExt1());
		bundle.putString("app_order_id", order.getAppOrderId());
		bundle.putInt("function_code",     1025); //具体含义见SDK定义
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

    /**
     * Does nothing until pay() has fetched the interface; it reuses the same login listener.
     */
    void doSdkLogin() {
		LogUtil.debug(TAG, "qihoo pay doSdkLogin");
        if (qihooInterface != null) {
            qihooInterface.login(activity, null, loginListener);
        }
    }

    /**
     * Relies on the fields filled by pay(). function_code goes into the intent twice, once in the
     * bundle and once as a direct extra, with the same value.
     */
    final void doSdkPay() {
		LogUtil.debug(TAG, "qihoo doSdkPay");
        
		//获取订单信息
        OrderInfo payOrder = buildPayOrder();
        
		//获得横竖屏设置
		Intent intent = createPayIntent(screenPortrait, payOrder);
		intent.putExtra("function_code", 1025);
        LogUtil.debug(TAG, "qihoo doSdkPay intent putExtra");
        
		Matrix.invokeActivity(activity, intent, new QihooPayCallback(this));
    }


    /**
     * Returns null unless all ten checked values are non-empty; extraInfo is the only field copied
     * unchecked. Every value is logged first.
     */
    private OrderInfo buildPayOrder() {
        OrderInfo payOrder = null;

        LogUtil.debug(TAG, "qihoo getQihooPay start\n\r qihooUserId=" + qihooUserId
                + "\n\r price=" + price + "\n\r exchangeRate="
                + exchangeRate + "\n\r productName="
                + productName + "\n\r productId=" + productId
                + "\n\r notifyURL=" + notifyUrl + "\n\r gameName="
                + gameName + "\n\r playerName=" + playerName
                + "\n\r playerId=" + playerId + "\n\r orderId=" + orderId
                + "\n\r extral_info=" + extraInfo);

        if (TextUtils.isEmpty(qihooUserId) || TextUtils.isEmpty(price)
                || TextUtils.isEmpty(exchangeRate)
                || TextUtils.isEmpty(productName)
                || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(notifyUrl) || TextUtils.isEmpty(gameName)
                || TextUtils.isEmpty(playerName)
                || TextUtils.isEmpty(playerId) || TextUtils.isEmpty(orderId)) {
			// incomplete order info: no order is built
        } else {

			LogUtil.debug(TAG, "qihoo getQihooPay set...");
            payOrder = new OrderInfo();
            payOrder.setQihooUserId(qihooUserId);
            payOrder.setAmount(price);
            payOrder.setRate(exchangeRate);
            payOrder.setProductName(productName);
            payOrder.setProductId(productId);
            payOrder.setNotifyUri(notifyUrl);
            payOrder.setAppName(gameName);
            payOrder.setAppUserName(playerName);
            payOrder.setAppUserId(playerId);
            payOrder.setAppExt1(extraInfo);
            payOrder.setAppOrderId(orderId);

        }
        return payOrder;

    }

	private OrderInfo buildOrderInfo() {
        OrderInfo payOrder = null;

        LogUtil.debug(TAG, "qihoo getQihooPay start\n\r qihooUserId=" + qihooUserId
                + "\n\r price=" + price + "\n\r exchangeRate="
                + exchangeRate + "\n\r productName="
                + productName + "\n\r productId=" + productId
                + "\n\r notifyURL=" + notifyUrl + "\n\r gameName="
                + gameName + "\n\r playerName=" + playerName
                + "\n\r playerId=" + playerId + "\n\r orderId=" + orderId
                + "\n\r extral_info=" + extraInfo);

        if (TextUtils.isEmpty(qihooUserId) || TextUtils.isEmpty(price)
                || TextUtils.isEmpty(exchangeRate)
                || TextUtils.isEmpty(productName)
                || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(notifyUrl) || TextUtils.isEmpty(gameName)
                || TextUtils.isEmpty(playerName)
                || TextUtils.isEmpty(playerId) || TextUtils.isEmpty(orderId)) {
			// incomplete order info: no order is built
        } else {

			LogUtil.debug(TAG, "qihoo getQihooPay set...");
            payOrder = new OrderInfo();
            payOrder.setQihooUserId(qihooUserId);
            payOrder.setAmount(price);
            payOrder.setRate(exchangeRate);
            payOrder.setProductName(productName);
            payOrder.setProductId(productId);
            payOrder.setNotifyUri(notifyUrl);
            payOrder.setAppName(gameName);
            payOrder.setAppUserName(playerName);
            payOrder.setAppUserId(playerId);
            payOrder.setAppExt1(extraInfo);
            payOrder.setAppOrderId(orderId);

        }
        return payOrder;

    }

    /**
     * Appended to the server URL in pay() to form notifyUrl.
     */
    public static final String CALLBACK_PATH = "s360_callback";

    /**
     * Ignores a null object or status; otherwise wraps obj in a PluginResult for resultHandler, if
     * one is set.
     */
    void notifyPayResult(Object obj, PluginResult.Status status) {
        if (obj == null || status == null) {
            return;
        }
        LogUtil.debug(TAG, "qihoopay notifyPay status = " + status
                + ",message object = " + obj.toString());
        PluginResult result = new PluginResult(status, obj);
        if (resultHandler != null) {
            resultHandler.onHandlePluginResult(result);
        }
    }

    /**
     * Both RequestCallback hooks only log the outcome.
     */
    @Override
    public void onFail(Context context, final int statusCode, String message) {
        LogUtil.error(TAG, "DynamicPaymentPlugin register failed");

    }

    @Override
    public void onSuccuess(Context context, String rawResponse) {
        LogUtil.info(TAG, "DynamicPaymentPlugin register success");
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		LogUtil.debug(TAG, "qihoo onWindowFocusChanged hasFocus = " + hasFocus + ",mPaySucceeded="
                + paySucceeded);
        // The success result carries orderId under the key cpparam.
        if (hasFocus && paySucceeded) {
            LogUtil.debug(TAG, "qihoo onWindowFocusChanged callback");
            if (resultHandler != null) {
                JsonParams cppJsonObject = new JsonParams();
                cppJsonObject.put("cpparam", orderId);
                notifyPayResult(cppJsonObject, PluginResult.Status.OK);
                // Cleared only when a handler exists, so without one the flag stays set until a
                // later focus change finds a handler.
                paySucceeded = false;
            }
        }
    }
    
}
