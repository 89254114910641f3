/*
 * Payment plugin that charges through the Tencent offline unipay SDK, choosing a carrier path from
 * the device's SIM card type. onInitialize probes for China Mobile SDK classes to set carrierType.
 * onCreate builds the TencentUnipayAPI and registers a China Mobile callback only when the SIM is
 * neither CT nor CU. pay resets per-order state before perform picks the CT, CU or China Mobile
 * task and posts it to the main handler. The callback classes read orderId, methodId,
 * resultHandler and failureNotified from this instance, so these fields describe the one payment
 * in progress and a new pay call overwrites them.
 */
package com.privebex.android.payment.tencent_sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.s1.data.json.JsonParams;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.plugin.interfaces.PaymentFrameAbstract;
import com.privebex.lib.stats.PayStatistics;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.tencent.unipay.offline.TencentUnipayAPI;

import java.util.HashMap;
import java.util.Map;

public class TencentSmsPlugin extends AbstractPaymentPlugin implements OnAppInitListener {
    public static final int CMCC_FLAG = 1;
    public static final int CMMM_FLAG = 2;
    String cachedChannelId;
    String cachedOfferId;
    // -1: no China Mobile SDK found, otherwise CMCC_FLAG or CMMM_FLAG
    int carrierType;
    /**
     * goodsId and pointId hold the CT or CU ids from the latest perform call; pointId is parsed
     * from the string in the pay map.
     */
    String goodsId;
    /**
     * Cleared by pay; CtPayCallback sets it after reporting a failure, so later failures for the
     * same order are not reported.
     */
    boolean failureNotified;
    String methodId;
    String noPayMessage;
    String orderId;
    int pointId;
    
    /**
     * Config id passed to the payment plugin's getPayConfig to fetch the MM app id and key in
     * onCreate.
     */
    private final static int PAY_CONFIG_ID = 29;
    private final static String merchantName = "Example Merchant";
    private final static String serviceNumber = "4000000000";

    private final String logTag = "TencentSmsPlugin";

    TencentUnipayAPI unipayApi;
    private ResourceManager resourceLoader;
    /**
     * Stored by perform and read by the callback classes; it is null until the first payment, and
     * until then results are dropped.
     */
    PluginResultHandler resultHandler;

    public TencentSmsPlugin() {
        // carrierType stays -1 unless onInitialize finds a China Mobile SDK class.
        this.carrierType = -1;
        this.orderId = "";
        this.methodId = "";
        this.failureNotified = false;
    }

    /**
     * Both SIM checks query the type on every call; perform and onCreate test CT before CU, so a
     * type of 3 takes the CT path.
     */
    private boolean isSimCardCT() {
        return NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext()) == 3;
    }

    private boolean isSimCardCU() {
        return NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext()) == 2;
    }


    /**
     * Wraps any message, including null, in a PluginResult with the given status; when no handler
     * is set, the result is only logged.
     */
    final void notifyPay(final Object message, final PluginResult.Status status) {
        if (message != null) {
            LogUtil.debug(this.logTag, "tencent_sms notifyPay status = " + status + ",message object = " + message.toString());
        } else {
            LogUtil.debug(this.logTag, "tencent_sms notifyPay status = " + status);
        }
        PluginResult result = new PluginResult(status, message);
        if (null != this.resultHandler) {
            this.resultHandler.onHandlePluginResult(result);
        }
    }

    private void notifyPaySuccess(JsonParams payResult) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, payResult);
        if (null != this.resultHandler) {
            this.resultHandler.onHandlePluginResult(result);
        }
    }

    /**
     * Reads the pay map, then routes by SIM type: CT first, then CU, and the China Mobile task for
     * every other SIM.
     */
    private void perform(HashMap<String, Object> map, PluginResultHandler handler) {
        LogUtil.debug(this.logTag, "perform");
        LogUtil.debug(this.logTag, map.toString());
        this.resultHandler = handler;
        Context context = (Context) map.get("context");
        String offerId = (String) map.get("offer_Id");
        String channelId = SdkEnvironment.getInstance().getChannelId();
        String gameId = (String) map.get("game_Id");
        String cmCode = (String) map.get("cm_code");
        String gameName = (String) map.get("game.name");
        String goodsName = (String) map.get("name");
        // isRepeat and price are unboxed directly, so a missing key throws NullPointerException
        // out of pay.
        boolean isRepeat = ((Boolean) map.get("isRepeat")).booleanValue();
        float price = ((Float) map.get("price")).floatValue();
        // Price is clamped to at least 1 and then truncated: 0.5 gives 1, and 2.9 gives 2.
        int money = (int) (price < 1.0f ? 1.0f : price);
        LogUtil.debug(this.logTag, "tencent_sms params offerId = " + offerId + "\n\r channelId = " + channelId + "\n\r gameId = " + gameId + "\n\r cmCode = " + cmCode + "\n\r gameName = " + gameName + "\n\r goodsName = " + goodsName + "\n\r isRepeat = " + isRepeat + "\n\r price = " + price + "\n\r money = " + money);
        if (isSimCardCT()) {
            LogUtil.debug(this.logTag, "tencent_sms ct pay");
            String goodsId = (String) map.get("ct_goods_Id");
            String pointId = (String) map.get("ct_point_Id");
            // Without both CT ids the payment ends here with ERROR carrying noPayMessage, a toast
            // and the failure statistic, and no task is posted.
            if (goodsId == null || TextUtils.isEmpty(goodsId) || pointId == null || TextUtils.isEmpty(pointId)) {
                LogUtil.debug(this.logTag, "tencent_sms ct goodsId is null or pointId is null");
                notifyPay(this.noPayMessage, PluginResult.Status.ERROR);
                showToastView(context, this.noPayMessage);
                PayStatistics.recordEventWithExtra(this.orderId,PayStatistics.codeX001403,this.methodId);
                return;
            }
            this.goodsId = goodsId;
            // parseInt is outside the try, so a non-numeric point id throws NumberFormatException
            // to the caller of pay.
            this.pointId = Integer.parseInt(pointId);
            LogUtil.debug(this.logTag, "tencent_sms ct pay goodsId = " + this.goodsId + ",pointId = " + this.pointId);
            // The try covers only building and posting the task; the task runs at least 100 ms
            // later on the main handler, outside this block.
            try {
                CtPayTask ctPayTask = new CtPayTask(this,offerId, channelId, gameId, gameName, goodsName, money);
                this.mainHandler.postDelayed(ctPayTask, 100L);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (isSimCardCU()) {
            LogUtil.debug(this.logTag, "tencent_sms cu pay");
            String goodsId = (String) map.get("cu_goods_Id");
            String pointId = (String) map.get("cu_point_Id");
            if (goodsId == null || TextUtils.isEmpty(goodsId) || pointId == null || TextUtils.isEmpty(pointId)) {
                LogUtil.debug(this.logTag, "tencent_sms cu goodsId is null or pointId is null");
                notifyPay(this.noPayMessage, PluginResult.Status.ERROR);
                PayStatistics.recordEventWithExtra(this.orderId,PayStatistics.codeX001403,this.methodId);
                showToastView(context, this.noPayMessage);
                return;
            }
            this.goodsId = goodsId;
            this.pointId = Integer.parseInt(pointId);
            LogUtil.debug(this.logTag, "tencent_sms ct pay goodsId = " + this.goodsId + ",pointId = " + this.pointId);
            try {
                CuPayTask cuPayTask = new CuPayTask(this,
                        offerId, channelId, gameId, gameName, goodsName, money);
                this.mainHandler.postDelayed(cuPayTask, 100L);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        LogUtil.debug(this.logTag, "tencent_sms cm pay");
        try {
            // The China Mobile task receives the whole map and isRepeat, which the CT and CU tasks
            // do not.
            CmPayTask task = new CmPayTask(this,map, context, cmCode, offerId, channelId, gameId, gameName, goodsName, money, isRepeat);
            this.mainHandler.postDelayed(task, 100L);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Skips the toast for a null context or an empty message.
     */
    final void showToastView(final Context context, final String message) {
        LogUtil.debug(this.logTag, "tencent_sms showToastView.");
        if (null == context || TextUtils.isEmpty(message) || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return;
    }

    @Override
    public boolean isEnabled() {
        // Looks up the SDK class without initializing it; any Throwable, such as a missing class
        // or a linkage error, leaves the plugin disabled.
        boolean found = false;
        try {
            Class.forName("com.tencent.unipay.offline.TencentUnipayAPI",
                    false, getClass().getClassLoader());
            found = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return found;
    }

    @Override
    public void onAppInit(Activity context) {
        LogUtil.info(this.logTag, "onAppInit");
    }

    /**
     * Hands the result and handler to a CallbackTask passed to post.
     */
    void onCallBack(PluginResult result, PluginResultHandler handler) {
        post(new CallbackTask(this, handler, result));
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        LogUtil.info(this.logTag, "onCreate");
        this.unipayApi = new TencentUnipayAPI(context);
        // CT and CU SIMs get no China Mobile setup. For other SIMs, carrierType decides, so
        // onInitialize must have run first; with -1, no params or callback are set. init(1) runs
        // in every case.
        if (!isSimCardCT() && !isSimCardCU()) {
            LogUtil.debug(this.logTag, "tencent onCreate init cm_flag = " + this.carrierType);
            if (this.carrierType == CMCC_FLAG) {
                LogUtil.debug(this.logTag, "tencent onCreate init cmcc");
                this.unipayApi.setMobileGameBase(11);
                this.unipayApi.setTencentUnipayMobileHEParams(null, merchantName, serviceNumber);
                CmccPayCallback callback = new CmccPayCallback(this);
                this.unipayApi.setCallBack(callback);
            }
            if (this.carrierType == CMMM_FLAG) {
                LogUtil.debug(this.logTag, "tencent onCreate init cmmm");
                // The MM app id and key come from the payment plugin's config entry PAY_CONFIG_ID.
                PaymentFrameAbstract paymentFrame = (PaymentFrameAbstract) PluginManager.getInstance(context).getPlugin("payment");
                Map<String, Object> dataMap = paymentFrame.getPayConfig(PAY_CONFIG_ID);
                String cmAppID = (String) dataMap.get("cm_app_id");
                String cmAppKey = (String) dataMap.get("cm_app_key");
                this.unipayApi.setMobileGameBase(12);
                this.unipayApi.setTencentUnipayMobileMMParams(cmAppID,  cmAppKey);
                CmmmPayCallback callback = new CmmmPayCallback(this);
                this.unipayApi.setCallBack(callback);
            }
        }
        this.unipayApi.init(1);
    }

    @Override
    public void onDestroy(Activity context) {
        LogUtil.info(this.logTag, "onDestroy");
        // unipayApi is null if onCreate never ran.
        if (this.unipayApi != null) {
            this.unipayApi.destory();
        }
    }

    @Override
    protected void onInitialize(Context context) {
        // Loads the plugin's string resources, which pay later reads for no_pay_method.
        this.resourceLoader = new ResourceManager(context);
        this.resourceLoader.addResources("privebex/payment", "string",
                new String[]{"values.xml"});
        this.resourceLoader.load();
        try {
            Class cmcc = Class.forName("cn.cmgame.billing.api.GameInterface", false, getClass()
                    .getClassLoader());
            if (cmcc != null) {
                LogUtil.debug(this.logTag, "tencent onInitialize cmcc");
                this.carrierType = CMCC_FLAG;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Probed after the HE class, so when both SDKs are present carrierType ends as CMMM_FLAG.
        // Only ClassNotFoundException is caught here.
        try {
            Class cmmm = Class.forName("mm.sms.purchasesdk.SMSPurchase", false, getClass()
                    .getClassLoader());
            if (cmmm != null) {
                LogUtil.debug(this.logTag, "tencent onInitialize cmmm");
                this.carrierType = CMMM_FLAG;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity context) {
        LogUtil.info(this.logTag, "onResume");
    }

    @Override
    public void pay(HashMap<String, Object> paramMap, PluginResultHandler callback) {
        LogUtil.debug(this.logTag, "tencent_sms pay...");
        // Falls back to a built-in message when the resource string is empty or missing.
        this.noPayMessage = this.resourceLoader.getString("no_pay_method");
        if (TextUtils.isEmpty(noPayMessage) || noPayMessage == null) {
            noPayMessage = "没有可用的支付方式";
        }
        LogUtil.debug(this.logTag, "tencent_sms notifyStr = " + this.noPayMessage);
        this.orderId = (String) paramMap.get("id");
        this.methodId = (String) paramMap.get("methodid");
        // Reset here so each new order gets one failure report from the CT callback. codeX001401
        // is recorded before perform, even if perform then fails.
        this.failureNotified = false;
        PayStatistics.recordEventWithExtra(this.orderId, PayStatistics.codeX001401, this.methodId);
        perform(paramMap, callback);
    }
}
