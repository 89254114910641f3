/*
 * Payment plugin for the EgamePay SDK, which it reaches only through reflection so the plugin
 * still loads when the SDK is absent. pay posts a PayRunnable to the main looper 100 ms later.
 * payInner resets per-payment state, registers an SMS-sent receiver and calls EgamePay.pay, trying
 * the String overload and then the Map overload. Cancel and failure go straight to the handler.
 * Success only saves the handler, and the OK result carrying smsStatus and cpParam is sent the
 * next time the window gains focus. Statistics events for transactionId and methodId mark each
 * step.
 */
package com.privebex.android.payment.ct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePayListener;
import cn.play.dserv.CheckTool;

import com.s1.data.json.JsonParams;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.CTPaymentInterface;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.plugin.interfaces.OnPauseListener;
import com.privebex.lib.plugin.interfaces.OnResumeListener;
import com.privebex.lib.stats.PayStatistics;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.utils.RandomUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TelecomPlugin extends AbstractPaymentPlugin implements
        CTPaymentInterface, OnAppInitListener, OnPauseListener,
        OnResumeListener {

    private static final String logTag = "TelecomPlugin";
    private ResourceManager resourceLoader;
    /**
     * Set only by paySuccess; onWindowFocusChanged keeps it after use and relies on paySuccessful
     * being cleared to avoid sending OK twice.
     */
    PluginResultHandler pendingHandler;
    private BroadcastReceiver smsReceiver;
    /**
     * Stops a late payCancel from overriding a success and gates the delayed OK delivery; payInner
     * resets it for each payment.
     */
    boolean paySuccessful = false;
    /**
     * Either the order.id param or a random 10-character string; it is sent to the Map overload of
     * pay and returned as cpparam in the OK result.
     */
    private String cpParam = null;

    String transactionId = "";
    String methodId = "";
    /**
     * 888 marks that no SMS-sent broadcast has arrived yet; SmsResultReceiver overwrites it with
     * the broadcast result code.
     */
    int smsStatus = 888;
    /**
     * payCancelled and payFailed are set before unregisterSmsReceiver runs, so a cancel or failure
     * never records the unsent-SMS event.
     */
    boolean payCancelled = false;
    boolean payFailed = false;

    /**
     * State is reset first so flags from a previous payment cannot affect this one. An empty
     * ctCode returns ERROR "not_supported" before any receiver is registered or SDK call is made.
     */
    final void payInner(final HashMap<String, Object> payParams,
                        final PluginResultHandler pluginResultHandler) {
        transactionId = (String) payParams.get("id");
        methodId = (String) payParams.get("methodid");
        smsStatus = 888;
        paySuccessful = payCancelled = payFailed = false;
        PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000601, methodId);
        final String ctCode = (String) payParams.get("ctCode");
        final String name = (String) payParams.get("name");
        final String orderId = (String) payParams.get("order.id");
        // For example, a missing or empty order.id gives a fresh 10-character random cpParam,
        // while a value such as "A1" is used unchanged.
        if (TextUtils.isEmpty(orderId)) {
            cpParam = RandomUtil.randomString(10);
        } else {
            cpParam = orderId;
        }
        if (TextUtils.isEmpty(ctCode)) {
            Log.e(logTag, "ctCode is empty.");
            if (pluginResultHandler != null) {
                pluginResultHandler.onHandlePluginResult(new PluginResult(
                        PluginResult.Status.ERROR, "not_supported"));
            }
            return;
        }
        // The context param must be an Activity, or this cast throws ClassCastException.
        final Activity context = (Activity) payParams.get("context");

        if (LogConfig.DEBUG) {
            Log.i(logTag, "pay");
        }
        // 注册短信返回状态监听器
        registerSmsReceiver();
        EgamePayListener payListener = new CTListener() {

            @Override
            public void payCancel(String alias) {
                // The cancel callbacks are dropped once paySuccessful is set, so a cancel arriving
                // after success sends nothing and leaves the receiver alone.
                if (!paySuccessful) {
                    LogUtil.info(logTag, "payCancel,alias:" + alias);
                    PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000607, methodId);
                    if (pluginResultHandler != null) {
                        PluginResult result = new PluginResult(PluginResult.Status.CANCEL);
                        pluginResultHandler.onHandlePluginResult(result);
                    }
                    payCancelled = true;
                    unregisterSmsReceiver();
                }

            }

            @Override
            public void payCancel(Map<String, String> params) {
                if (!paySuccessful) {
                    LogUtil.info(logTag, "payCancel,alias:" + params);
                    PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000607, methodId);
                    if (pluginResultHandler != null) {
                        PluginResult result = new PluginResult(PluginResult.Status.CANCEL);
                        pluginResultHandler.onHandlePluginResult(result);
                    }
                    payCancelled = true;
                    unregisterSmsReceiver();
                }

            }

            // Unlike payCancel, the failure callbacks run regardless of paySuccessful.
            @Override
            public void payFailed(String alias, int errorCode) {
                Log.e(logTag, "payFailed,alias:" + alias + "  errorInt:"
                        + errorCode);
                PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000606, methodId);
                if (pluginResultHandler != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                    pluginResultHandler.onHandlePluginResult(result);
                }
                payFailed = true;
                unregisterSmsReceiver();
            }

            @Override
            public void payFailed(Map<String, String> params, int errorCode) {
                Log.e(logTag, "payFailed,alias:" + params + "  errorInt:"
                        + errorCode);
                PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000606, methodId);
                if (pluginResultHandler != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                    pluginResultHandler.onHandlePluginResult(result);
                }
                payFailed = true;
                unregisterSmsReceiver();
            }

            // Success does not call the handler here; it stores it in pendingHandler for
            // onWindowFocusChanged, which sends OK on the next focus gain.
            @Override
            public void paySuccess(String alias) {
                LogUtil.info(logTag, "paySuccess,alias:" + alias);
                PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000605, methodId);
                paySuccessful = true;
                pendingHandler = pluginResultHandler;
                unregisterSmsReceiver();
            }

            @Override
            public void paySuccess(Map<String, String> params) {
                LogUtil.info(logTag, "paySuccess,alias:" + params);
                PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000605, methodId);
                paySuccessful = true;
                pendingHandler = pluginResultHandler;

                unregisterSmsReceiver();
            }
        };
        // target stays null if Class.forName throws; the fallback's getDeclaredMethod then throws
        // NullPointerException into the inner catch, which ends in the RuntimeException.
        Class target = null;
        // guess version
        try {
            target = Class.forName("cn.egame.terminal.paysdk.EgamePay");
            if (LogConfig.DEBUG) {
                Log.i(logTag, "try to use ct 3.1 SDK");
            }
            // The first attempt is pay(Context, String, listener). Any Throwable moves to the Map
            // overload, whether the method is missing or pay itself throws.
            Method method = target.getDeclaredMethod("pay", new Class[]{
                    Context.class, String.class, EgamePayListener.class});
            method.invoke(null, context, ctCode, payListener);
            if (LogConfig.DEBUG) {
                Log.w(logTag, "ct 3.1 SDK ok");
            }
        } catch (Throwable t) {
            try {
                if (LogConfig.DEBUG) {
                    Log.i(logTag, "ct 3.1 SDK not ok, try using 4.1 SDK");
                }
                // The Map overload receives ctCode, name and cpParam under these three keys
                // instead of a bare alias.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("toolsAlias", ctCode);
                map.put("toolsDesc", name);
                map.put("cpParams", cpParam);
                Method method = target.getDeclaredMethod("pay", new Class[]{
                        Context.class, Map.class, EgamePayListener.class});
                method.invoke(null, context, map, payListener);
                if (LogConfig.DEBUG) {
                    Log.i(logTag, "ct 4.1 SDK ok");
                }
            } catch (Throwable t2) {
                if (LogConfig.DEBUG) {
                    Log.e(logTag, "ct 4.1 SDK not ok, crash...");
                }
                // The RuntimeException leaves payInner with the SMS receiver still registered, and
                // the handler receives no result.
                throw new RuntimeException("ct 4.1 plugin is not ok");
            }
        }
    }

    /**
     * Reuses the existing receiver instance if there is one, and listens only for the SMS-sent
     * action that SmsResultReceiver handles.
     */
    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            smsReceiver = new SmsResultReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.egame.smspayforegame.sent");
        registerNotExported(smsReceiver, intentFilter);
    }

    /**
     * Unregisters from the application context and ignores any exception, such as one for a
     * receiver that is not registered. It then drops the instance so the next registration creates
     * a new one.
     */
    final void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
                getApplicationContext().unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                // ignore
            }
            smsReceiver = null;
        }
        // Reached with both flags false only from the success callbacks, so this event marks a
        // success for which no SMS-sent broadcast arrived.
        if (888 == smsStatus && !payCancelled && !payFailed) {// 短信没发送
            PayStatistics.recordEventWithExtra(transactionId, PayStatistics.codeX000604, methodId);
        }
    }

    /**
     * Reads EGAME_CHANNEL from the app's manifest meta-data, first as a string and then, if that
     * is empty, as an int. For example, an integer value 12 yields "12", while 0 or an absent key
     * yields null. Missing meta-data throws inside the try and also returns null.
     */
    @Override
    public String getPayChannelId() {
        Context context = SdkEnvironment.getInstance().getContext();
        String channelId = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getString("EGAME_CHANNEL");
            if (TextUtils.isEmpty(channelId)) {
                int result = appInfo.metaData.getInt("EGAME_CHANNEL");
                if (result != 0) {
                    channelId = String.valueOf(result);
                }
            }
            LogUtil.info(logTag, "ct channel id:" + channelId);
        } catch (Exception e) {
            LogUtil.warn(logTag, "not found the ct channelId.");
            channelId = null;
        }
        return channelId;
    }

    /**
     * Works only after onInitialize has created resourceLoader; before that it throws
     * NullPointerException.
     */
    public String getString(String key) {
        return resourceLoader.getString(key);
    }

    /**
     * Looks up the SDK class without initializing it, so the plugin counts as enabled whenever
     * that class can be loaded.
     */
    @Override
    public boolean isEnabled() {
        boolean result = false;
        try {
            Class.forName("cn.egame.terminal.paysdk.EgamePay", false,
                    getClass().getClassLoader());
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void onAppInit(Activity context) {
        // SDK init is skipped when is_carrier_version is not "true" and the SIM type is 1 or 2.
        // Otherwise EgamePay.init(Context) is called reflectively, and any failure is only
        // printed.
        if (!"true".equals(SdkEnvironment.getInstance().getConfigValue("is_carrier_version"))
                && (1 == NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext())
                || 2 == NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext()))) {
            LogUtil.debug(logTag, "ct by user sim filter");
        } else {
            try {
                Class clazz = Class.forName("cn.egame.terminal.paysdk.EgamePay");
                if (LogConfig.DEBUG) {
                    Log.i(logTag, "try to use ct 3.1 SDK");
                }
                Method method = clazz.getDeclaredMethod("init", new Class[]{Context.class});
                method.invoke(null, new Object[]{context});
                LogUtil.debug(logTag, "init ct 4.1  ok");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the string resources from values.xml under the ct resource path; getString reads from
     * them.
     */
    @Override
    protected void onInitialize(Context context) {
        this.resourceLoader = new ResourceManager(context);
        this.resourceLoader.addResources("privebex/payment/ct", "string",
                new String[]{"values.xml"});
        this.resourceLoader.load();
    }

    /**
     * Forwards the pause to EgameAgent.onPause when that class is present; absence or failure is
     * only printed.
     */
    @Override
    public void onPause(Activity context) {
        try {
            Class clazz = Class.forName("cn.egame.terminal.sdk.log.EgameAgent");
            Method method = clazz.getMethod("onPause", new Class[]{Context.class});
            method.invoke(null, new Object[]{context});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Mirrors onPause with EgameAgent.onResume, with the same handling of absence and failure.
     */
    @Override
    public void onResume(Activity context) {
        try {
            Class clazz = Class.forName("cn.egame.terminal.sdk.log.EgameAgent");
            Method method = clazz.getMethod("onResume", new Class[]{Context.class});
            method.invoke(null, new Object[]{context});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Completes a successful payment. On the first focus gain after paySuccess, it sends OK with
     * sms_statue (the current smsStatus, still 888 if no broadcast came) and cpparam. It then
     * clears paySuccessful so later focus changes send nothing.
     */
    @Override
    public void onWindowFocusChanged(Activity context,
                                     boolean hasFocus) {
        if (hasFocus && paySuccessful) {
            if (pendingHandler != null) {
                JsonParams result = new JsonParams();
                result.put("sms_statue", smsStatus);
                result.put("cpparam", cpParam);
                if (LogConfig.DEBUG) {
                    Log.i(logTag, "sms_code=" + smsStatus);
                }
                pendingHandler.onHandlePluginResult(new PluginResult(
                        PluginResult.Status.OK, result));
                paySuccessful = false;
            }
        }
        return;
    }

    /**
     * Returns at once and runs the payment on the main thread 100 ms later, so any result arrives
     * only through the handler.
     */
    @Override
    public void pay(HashMap<String, Object> payParams,
                    PluginResultHandler handler) {
        Looper looper = Looper.getMainLooper();
        Handler h = new Handler(looper);
        PayRunnable payTask = new PayRunnable(this, payParams, handler);
        h.postDelayed(payTask, 100);
    }

    /**
     * Starts the SDK exit flow; the adapter turns its exit into OK and its cancel into CANCEL for
     * the handler.
     */
    @Override
    public void showExit(Activity context,
                         PluginResultHandler pluginResultHandler) {
        CheckTool.exit(context, new ExitCallbackAdapter(this,
                pluginResultHandler));
    }

}
