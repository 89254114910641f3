/*
 * Runs an SMS payment through the MultiModePay singleton by writing its private fields directly
 * with reflection: the activity, app key, a wrapped callback and the order details. It then starts
 * that SDK's config and log files and shows a confirmation dialog, a landscape one or the other,
 * each with a listener built by reflection. The static inProgress flag admits one launch at a
 * time. CallbackWrapper clears it when the SDK reports a result, and the outer catch clears it
 * when setup fails. showEnsureDialog makes the same orientation-based dialog choice on its own.
 */
package com.privebex.android.payment.sms;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.infinit.MultimodeBilling.tools.PhoneInfoTools;
import com.infinit.multimode_billig.log.LogNet;
import com.infinit.multimode_billig.log.LogUtils;
import com.infinit.multimode_billing5.net.MultimodeConfig;
import com.multimode_billing_sms.ui.MultiModePay;
import com.multimode_billing_sms.ui.PSmsEnSureDialog;
import com.multimode_billing_sms.ui.SmsEnSureDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class SmsPayLauncher {
    private static SmsPayLauncher instance;
    private static Object lock = new Object();
    /**
     * Static, so only one launch runs at a time across the process; CallbackWrapper.SmsResult, or a
     * launch that fails, clears it.
     */
    private static boolean inProgress = false;

    /**
     * Double-checked creation under lock; the outer test skips locking once an instance exists.
     */
    public static SmsPayLauncher getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new SmsPayLauncher();
            }
        }
        return instance;
    }

    private static void showEnsureDialog(final Context activity, String smsDesc, String isRefundPolicy, String goodsName, String orderNum, String price) {
        // Only SCREEN_ORIENTATION_LANDSCAPE picks SmsEnSureDialog; portrait, unspecified and
        // sensor values all pick PSmsEnSureDialog.
        if (((Activity) activity).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            SmsEnSureDialog.SmsEnSureResultListener smsEnSureResultListener = null;
            try {
                Class<?> classType = Class.forName("com.multimode_billing_sms.ui.lIllIlllIIllIlII");
                Constructor<?> localConstructor = classType.getDeclaredConstructor(MultiModePay.class);
                localConstructor.setAccessible(true);
                smsEnSureResultListener = (SmsEnSureDialog.SmsEnSureResultListener) localConstructor.newInstance(MultiModePay.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SmsEnSureDialog(activity, smsDesc, isRefundPolicy, goodsName, orderNum, price, smsEnSureResultListener).show();
        } else {
            PSmsEnSureDialog.PSmsEnSureResultListener pSmsEnSureResultListener = null;
            try {
                Class<?> classType = Class.forName("com.multimode_billing_sms.ui.IIlIlIIIlIIlIIll");
                Constructor<?> localConstructor = classType.getDeclaredConstructor(MultiModePay.class);
                localConstructor.setAccessible(true);
                pSmsEnSureResultListener = (PSmsEnSureDialog.PSmsEnSureResultListener) localConstructor.newInstance(MultiModePay.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            new PSmsEnSureDialog(activity, smsDesc, isRefundPolicy, goodsName, orderNum, price, pSmsEnSureResultListener).show();
        }
    }

    public static void enableSend(boolean enable) {
        MultiModePay.getInstance().setEnableSend(true);
    }

    public static void disableOtherPay(boolean disable) {
        MultiModePay.getInstance().setSupportOtherPay(false);
    }

    /**
     * Non-static inner class, so each wrapper belongs to a launcher instance; launch installs it
     * in the SDK in place of the caller's callback.
     */
    final class CallbackWrapper implements MultiModePay.SMSCallBack {
        private MultiModePay.SMSCallBack callback;

        public CallbackWrapper(MultiModePay.SMSCallBack callback) {
            this.callback = callback;
        }

        @Override
        public final void ButtonCLick(int button) {
            if (callback != null)
                callback.ButtonCLick(button);
        }

        @Override
        public final void SmsResult(int code, String message) {
            // Cleared before forwarding so the caller's callback may start a new launch from
            // inside SmsResult.
            inProgress = false;
            if (callback != null)
                callback.SmsResult(code, message);
        }
    }

    public final void launch(Context activity, String smsDesc, String isRefundPolicy,
                             String goodsName, String orderNum, String price, String appkey, MultiModePay.SMSCallBack callback) {
        // A second call while one is running returns silently; its callback is never called.
        if (!inProgress) {
            inProgress = true;
        } else
            return;

        MultiModePay sdk = MultiModePay.getInstance();
        try {
            Class<?> classType = Class.forName("com.multimode_billing_sms.ui.MultiModePay");
            Field field = classType.getDeclaredField("_$18");
            field.setAccessible(true);
            // The SDK fields are set before any SDK initialisation below, which reads them through
            // the singleton.
            field.set(sdk, activity);
            field = classType.getDeclaredField("_$12");
            field.setAccessible(true);
            field.set(sdk, appkey);
            field = classType.getDeclaredField("_$6");
            field.setAccessible(true);
            // The wrapper, not the raw callback, is stored so the SDK's result also releases
            // inProgress.
            field.set(sdk, new CallbackWrapper(callback));
            field = classType.getDeclaredField("_$5");
            field.setAccessible(true);
            field.set(sdk, smsDesc);
            field = classType.getDeclaredField("_$3");
            field.setAccessible(true);
            field.set(sdk, isRefundPolicy);
            field = classType.getDeclaredField("_$1");
            field.setAccessible(true);
            field.set(sdk, goodsName);
            field = classType.getDeclaredField("_$2");
            field.setAccessible(true);
            field.set(sdk, orderNum);
            field = classType.getDeclaredField("_$4");
            field.setAccessible(true);
            field.set(sdk, price);

            MultimodeConfig.initMessage();
            LogNet.initParams(activity);
            // Log housekeeping has its own catch, so a failure here is only logged and the dialog
            // is still shown.
            try {
                //取得日志条数，如果超过10条则删除日志文件
                LogUtils.setCounts(activity);
                // With a threshold of 10, a count of 10 or more deletes "smsSdkLog" before new
                // lines are written.
                int logrowCounts = 10;
                if (LogUtils.getCounts(activity) >= logrowCounts) {
                    //删除日志文件
                    LogUtils.deleteFile("smsSdkLog", activity);
                    //重置一次更新日志的标志位false
                    LogUtils.setUpdateLog(activity, false);
                }
                LogUtils.myLog_i("--------------------", "xyf", "smsSdkLog");
                LogUtils.myLog_i("[" + appkey + "|" + PhoneInfoTools.getFidSms(activity) + "|" + PhoneInfoTools.getAppid(activity) + "|" + PhoneInfoTools.getCpid(activity) + "]", "xyf", "smsSdkLog");
                LogUtils.myLog_i("S11:展示第一次确认界面", "xyf", "smsSdkLog");
            } catch (Exception e) {
                LogUtils.myLog_i("S73异常:" + e.getMessage(), "xyf", "smsSdkLog");
            }
            // The cast throws if the context is not an Activity; the outer catch then ends the
            // launch with code 2.
            if (((Activity) activity).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                SmsEnSureDialog.SmsEnSureResultListener smsEnSureResultListener = null;
                try {
                    Class<?> listenerType = Class.forName("com.multimode_billing_sms.ui.lIllIlllIIllIlII");
                    Constructor<?> localConstructor = listenerType.getDeclaredConstructor(MultiModePay.class);
                    localConstructor.setAccessible(true);
                    smsEnSureResultListener = (SmsEnSureDialog.SmsEnSureResultListener) localConstructor.newInstance(MultiModePay.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new SmsEnSureDialog(activity, smsDesc, isRefundPolicy, goodsName, orderNum, price, smsEnSureResultListener).show();
            } else {
                PSmsEnSureDialog.PSmsEnSureResultListener pSmsEnSureResultListener = null;
                try {
                    Class<?> listenerType = Class.forName("com.multimode_billing_sms.ui.IIlIlIIIlIIlIIll");
                    Constructor<?> localConstructor = listenerType.getDeclaredConstructor(MultiModePay.class);
                    localConstructor.setAccessible(true);
                    pSmsEnSureResultListener = (PSmsEnSureDialog.PSmsEnSureResultListener) localConstructor.newInstance(MultiModePay.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new PSmsEnSureDialog(activity, smsDesc, isRefundPolicy, goodsName, orderNum, price, pSmsEnSureResultListener).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the single-launch guard, since no SDK result will come to clear it after a
            // failed setup.
            inProgress = false;
            if (callback != null)
                callback.SmsResult(2, "支付失败");
        }
    }
}
