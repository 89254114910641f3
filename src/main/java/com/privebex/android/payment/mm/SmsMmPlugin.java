/*
 * Carrier SMS billing plugin that works with either of two purchase SDK generations, chosen by
 * probing which SDK class can be loaded. onAppInit sets up the chosen SDK with an app id and key
 * from payment config PAY_CONFIG_ID, after MMConfigManager drops stopped entries. pay() repeats
 * the probe, resets the per-payment fields, registers an SMS receiver and places the order with a
 * listener that reports to the handler. shouldFilter decides per request whether this plugin is
 * left out. Pause and resume reach MobileAgent only for the newer SDK.
 */
package com.privebex.android.payment.mm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.plugin.interfaces.OnPauseListener;
import com.privebex.lib.plugin.interfaces.OnResumeListener;
import com.privebex.lib.plugin.interfaces.PaymentFrameAbstract;
import com.privebex.lib.stats.PayStatistics;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.utils.RandomUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.Purchase;
import mm.sms.purchasesdk.SMSPurchase;

public class SmsMmPlugin extends AbstractPaymentPlugin implements OnAppInitListener, OnPauseListener, OnResumeListener {

    private static final String TAG = "SmsMmPlugin";

    private static final int PAY_CONFIG_ID = 37;

    String payId = "";
    String methodId = "";
    String orderId;

    /**
     * Static, so every instance reports the same value from isInitialized.
     */
    static boolean sdkInitialized = false;
    int smsStatus = 888;
    boolean paidFailed = false;
    boolean cancelled = false;
    /**
     * Set as a side effect of isEnabled and again in pay(); until one of them finds the newer SDK
     * class it stays false, which selects the older SDK path.
     */
    private boolean useNewSdk;

    private BroadcastReceiver smsReceiver;

    /**
     * Reads mm_sms_skin from the "mm" plugin config when that map is non-empty, otherwise from the
     * global config. A missing or non-numeric value makes parseInt throw, and the result falls
     * back to 1. For example, "2" gives 2, while a non-empty plugin map without the key gives 1
     * without consulting the global value.
     */
    private int getMMSmsSkin() {
        SdkEnvironment internalConf = SdkEnvironment.getInstance();
        Map<String, String> agentConfig = internalConf.getPluginConfig("mm");
        int mmSmsSkin;
        if (null != agentConfig && !agentConfig.isEmpty()) {
            try {
                mmSmsSkin = Integer.parseInt(agentConfig.get("mm_sms_skin"));
            } catch (Exception e) {
                e.printStackTrace();
                mmSmsSkin = 1;
            }
        } else {
            try {
                mmSmsSkin = Integer.parseInt(SdkEnvironment.getInstance().getConfigValue("mm_sms_skin"));
            } catch (Exception e) {
                e.printStackTrace();
                mmSmsSkin = 1;
            }
        }
        return mmSmsSkin;
    }

    private void registerSmsReceiver() {
        if (null == smsReceiver) {
            smsReceiver = new MmSmsReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("aspire.iap.SMS_SEND_ACTIOIN");
        registerNotExported(smsReceiver, filter);
    }

    final void unregisterSmsReceiver() {
        if (null != smsReceiver) {
            try {
                getApplicationContext().unregisterReceiver(smsReceiver);
            } catch (Exception e) {

            }
            smsReceiver = null;
        }
        // codeX000204 is recorded only while smsStatus still holds the 888 set in pay() and the
        // payment has neither failed nor been cancelled.
        if (888 == smsStatus
                && !paidFailed && !cancelled) {
            PayStatistics.recordEventWithExtra(payId,
                    PayStatistics.codeX000204, methodId);
        }
    }

    @Override
    public String getPayChannelId() {
        // The channel comes from the bundled config through MobileAgentUtil, which caches it after
        // a read that finds a channel tag.
        return MobileAgentUtil.getChannel(SdkEnvironment
                .getInstance().getContext());
    }

    @Override
    public boolean isEnabled() {
        try {
            // Prefers the newer SDK and falls back to the older one; catching Throwable makes
            // linkage errors count as an absent class too.
            Class.forName("mm.sms.purchasesdk.SMSPurchase", false, this.getClass().getClassLoader());
            LogUtil.debug(TAG, "load mm_sms 1.2.3 ok");
            useNewSdk = true;
            return true;
        } catch (Throwable error) {
            try {
                Class.forName("mm.purchasesdk.Purchase", false, this.getClass().getClassLoader());
                LogUtil.debug(TAG, "load mm_sms 3.1 ok");
                useNewSdk = false;
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return sdkInitialized;
    }

    @Override
    protected void onInitialize(Context context) {

    }

    @Override
    public void onAppInit(Activity activity) {
        // Returns early when this is not a carrier build and the SIM type is 3 or 2; the SDK is
        // then not set up here.
        if (!"true".equals(SdkEnvironment.getInstance().getConfigValue("is_carrier_version"))
                && (3 == NetworkUtils
                .getSimCardType(SdkEnvironment.getInstance().getContext()) || 2 == NetworkUtils
                .getSimCardType(SdkEnvironment.getInstance().getContext()))) {
            LogUtil.debug(TAG, "mm_sms by user sim filter");
            return;
        }
        PaymentFrameAbstract payPlugin = ((PaymentFrameAbstract) PluginManager.getInstance(activity).getPlugin("payment"));
        // Both values are "::"-separated lists; a null config makes the get calls throw.
        Map<String, Object> mmPayConfig = payPlugin.getPayConfig(PAY_CONFIG_ID);
        String appIds = (String) mmPayConfig.get("appId");
        String appKeys = (String) mmPayConfig.get("appKey");
        if (LogConfig.DEBUG) {
            Log.i(TAG, "appIds=" + appIds + ", appKeys=" + appKeys);
        }
        // Must run before filterChannels, which consults only the in-memory rules; otherwise no
        // entry would be dropped.
        MMConfigManager.loadStopConfig(activity);
        String appId = MMConfigManager.filterChannels(appIds);
        String appKey = MMConfigManager.filterChannels(appKeys);
        if (LogConfig.DEBUG) {
            Log.i(TAG, "appId=" + appId + ", appKey=" + appKey);
        }
        // For the newer SDK, MobileAgent.init is called by reflection with the filtered appId and
        // the bundled channel; a failing call is only printed.
        if(useNewSdk) {
            String channelId = MobileAgentUtil.getChannel(activity);
            try {
                Class<?> c = Class.forName("com.chinaMobile.MobileAgent");
                Method m = c.getDeclaredMethod("init", new Class[] {Context.class, String.class, String.class});
                m.invoke(null, new Object[] {activity, appId, channelId});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (useNewSdk) {
            SMSPurchase purchasecenter = SMSPurchase.getInstance();
            purchasecenter.setAppInfo(appId, appKey);
            purchasecenter.smsInit(activity, new SmsInitListener(this));
        } else {
            Purchase purchasecenter = Purchase.getInstance();
            try {
                purchasecenter.setAppInfo(appId, appKey);
                purchasecenter.init(activity, new PurchaseInitListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Schedules the daily stop-config check; only the older-SDK branch does so.
            MMConfigManager.refreshStopConfig(activity);
        }
        if(useNewSdk) {
            MobileAgent.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(useNewSdk) {
            MobileAgent.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(useNewSdk) {
            MobileAgent.onResume(activity);
        }
    }

    @Override
    public void pay(HashMap<String, Object> param, final PluginResultHandler handler) {
        Activity callContext = (Activity) param.get("context");

        payId = (String) param.get("id");
        methodId = (String) param.get("methodid");
        smsStatus = 888;
        // Reset before the early not_supported return as well, so no flags from the previous
        // payment remain.
        paidFailed = cancelled = false;
        PayStatistics.recordEventWithExtra(payId,
                PayStatistics.codeX000201, methodId);
        String appIds = (String) param.get("appId");
        String appKeys = (String) param.get("appKey");
        String payCodes = (String) param.get("payCode");
        if (LogConfig.DEBUG) {
            Log.i(TAG, "appIds=" + appIds + ", appKeys=" + appKeys
                    + ", payCodes=" + payCodes);
        }
        MMConfigManager.loadStopConfig(callContext);
        String appId = MMConfigManager.filterChannels(appIds);
        String appKey = MMConfigManager.filterChannels(appKeys);
        // Each rule drops the entry at the same position from every list, e.g. with company 1
        // stopped, "a1::a2", "k1::k2" and "p1::p2" give a2, k2 and p2.
        String payCode = MMConfigManager.filterChannels(payCodes);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(payCode)) {
            if (null != handler) {
                PluginResult result = new PluginResult(
                        PluginResult.Status.ERROR, "not_supported");
                handler.onHandlePluginResult(result);
            }
            return;
        } else {
            if (LogConfig.DEBUG) {
                Log.i(TAG, "appId=" + appId + ", appKey=" + appKey
                        + ", payCode=" + payCode);
            }

            registerSmsReceiver();
            orderId = (String) param.get("order.id");
            // A missing order.id is replaced by a random 16-character id, which is the id given to
            // the SDK.
            if (TextUtils.isEmpty(orderId)) {
                orderId = RandomUtil.randomString(16);
            }
            LogUtil.debug(TAG, "order_id:" + orderId);
            try {
                // Probing again lets pay() choose the SDK even if isEnabled was not called on this
                // instance; if neither class loads, useNewSdk keeps its previous value.
                Class.forName("mm.sms.purchasesdk.SMSPurchase", false, this.getClass().getClassLoader());
                LogUtil.debug(TAG, "load mm_sms 1.2.3 ok");
                useNewSdk = true;
            } catch (Throwable error) {
                try {
                    Class.forName("mm.purchasesdk.Purchase", false, this.getClass().getClassLoader());
                    LogUtil.debug(TAG, "load mm_sms 3.1 ok");
                    useNewSdk = false;
                } catch (Throwable e) {
                }
            }
            // Read on every payment, so a changed mm_sms_skin applies to the next order.
            int mmSmsSkin = getMMSmsSkin();


            if (useNewSdk) {
                SMSPurchase purchasecenter = SMSPurchase.getInstance();
                purchasecenter.setAppInfo(appId, appKey, mmSmsSkin);
                // The newer SDK reports through SmsPurchaseListener, the older one through
                // PurchaseListener.
                purchasecenter.smsOrder(callContext, payCode, new SmsPurchaseListener(
                        this, callContext, handler, appId), orderId);
            } else {
                Purchase purchasecenter = Purchase.getInstance();
                try {
                    LogUtil.debug(TAG, "mmsms pay skin=" + mmSmsSkin);
                    purchasecenter.setAppInfo(appId, appKey, mmSmsSkin);
                    purchasecenter.order(callContext, payCode, 1, orderId,
                            false, new PurchaseListener(this, callContext,
                            handler, appId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean shouldFilter(HashMap<String, Object> param) {
        boolean returnFilter = true;
        boolean selfFilter = true;
        boolean mmInitState = true;
        // If the lookup of param's pluginName or the cast fails, mmInitState stays true and only
        // the mm ids decide.
        try {
            AbstractPaymentPlugin plugin = (AbstractPaymentPlugin) PluginManager
                    .getInstance((Context) null).getPlugin((String) param.get("pluginName"));
            mmInitState = plugin.isInitialized();
        } catch (Exception e) {

        }
        // Without an "mm" map holding all three keys, selfFilter stays true and the request is
        // filtered.
        if (null != param && !param.isEmpty() && param.containsKey("mm")) {
            HashMap<String, String> mmConfig = (HashMap<String, String>) param
                    .get("mm");
            if (null != mmConfig && mmConfig.containsKey("appId")
                    && mmConfig.containsKey("appKey")
                    && mmConfig.containsKey("payCode")) {

                String appId = MMConfigManager.filterChannels(mmConfig
                        .get("appId"));
                String appKey = MMConfigManager.filterChannels(mmConfig
                        .get("appKey"));
                String payCode = MMConfigManager.filterChannels(mmConfig
                        .get("payCode"));
                // Unlike pay(), this does not load the stop rules, so it filters with whatever
                // list is already in memory.
                selfFilter = TextUtils.isEmpty(appId)
                        | TextUtils.isEmpty(appKey) || TextUtils.isEmpty(payCode);
            }
        }
        if (selfFilter) {
            LogUtil.debug(TAG, "sms mm paycode do not use, by SelfFilter");
        }
        // Returns false, keeping this plugin, only when the plugin is initialized and all three
        // filtered values are non-empty; every other case returns true.
        return mmInitState && !selfFilter ? false : returnFilter;
    }
}
