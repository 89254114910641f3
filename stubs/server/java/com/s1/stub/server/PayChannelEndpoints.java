package com.s1.stub.server;

import java.util.Map;
import java.util.UUID;

/**
 * The WeChat pay and Alipay parts of the payment server: the Alipay merchant (company index, from STATE
 * "alipay.company", default 1) and the WeChat prepay fields that payments/create adds for paymethod 79.
 */
public final class PayChannelEndpoints {
    /** The key the server shares with WeChat pay for the PayReq signature (a placeholder). */
    public static final String WECHAT_APP_KEY = "stub_wechat_pay_app_key";

    private PayChannelEndpoints() {
    }

    static void install() {
        SdkServer.route("paymentprofile/alipay_company", r -> SdkServer.ok("{\"result\":{\"company\":"
                + SdkServer.STATE.getOrDefault("alipay.company", 1) + "}}"));
    }

    /** The WeChat prepay fields of an order, as JSON members after a comma; "" for other methods. */
    static String prepay(Map<String, String> params) {
        if (!"79".equals(params.get("paymethod"))) return "";
        return ",\"noncestr\":\"" + UUID.randomUUID().toString().replace("-", "") + "\",\"timestamp\":\""
                + System.currentTimeMillis() / 1000 + "\",\"package_value\":\"WXPay\",\"appkey\":\"" + WECHAT_APP_KEY + "\"";
    }
}
