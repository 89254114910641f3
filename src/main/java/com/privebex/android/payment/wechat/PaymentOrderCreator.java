/*
 * Builds the parameter map for a WeChat order-creation request and posts it to payments/create
 * through TaskExecutor, which delivers a Payment result to the given ServerCallback. The fixed
 * fields are set first and the caller's params are merged last, so a caller key replaces a default
 * of the same name.
 */
package com.privebex.android.payment.wechat;

import com.privebex.android.payment.wechat.bean.Payment;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.privebex.lib.internal.TaskExecutor;

import java.util.HashMap;

/**
 * 游戏订单创建工具
 */
public final class PaymentOrderCreator {
	
	public final static int ORDER_TYPE_DEFAULT = 2; // 默认创建订单的type参数
	
	public final static int ORDER_TYPE_EXTRA = 8; // 额外创建订单的type参数
	
	private static PaymentOrderCreator instance;
	
	private PaymentOrderCreator(){}
	
	/**
	 * Creates the single instance lazily on first call; createOrder is static, so it does not need
	 * this instance.
	 */
	public static PaymentOrderCreator getInstance(){
		if(instance == null){
			instance = new PaymentOrderCreator();
		}
		return instance;
	}
	
    public static void createOrder(int appId, int type, float money, HashMap<String, Object> params, ServerCallback listener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", String.valueOf(type));
        // recharge and price carry the same amount as a string, e.g. 6.0f becomes "6.0" in both.
        param.put("recharge", String.valueOf(money));
        param.put("quantity", 1);// 数量
        SdkEnvironment manager = SdkEnvironment.getInstance();
        param.put("channel_id", manager.getChannelId());
        param.put("paymethod", "79");// 微信支付paymethod是79
        param.put("price", String.valueOf(money));
        param.put("auth_game_type", SdkEnvironment.getInstance().getConfigValue("game_type"));
        param.put("cli_ver", SdkEnvironment.getInstance().getConfigValue("sdk_version"));

        if(params!=null)
            param.putAll(params);

        TaskExecutor.execute("POST", "payments/create", param, 1052929, Payment.class, listener);
    }

}
