/*
 * Payment plugin for the China Mobile billing SDK. pay records a start event, checks the product's
 * cmCode, registers a receiver for the SMS-sent broadcast and starts billing with a
 * PayCallbackHandler. The receiver writes the SMS result into smsStatus. The pay tasks later call
 * unregisterSmsReceiver, which records a no-SMS event if smsStatus never changed. statsId,
 * statsExtra and smsStatus are shared with those classes and reset at each pay, so they hold only
 * the latest payment's state.
 */
package com.privebex.android.payment.cm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.cmgame.billing.api.GameInterface;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.CmccPaymentInterface;
import com.privebex.lib.stats.PayStatistics;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.utils.RandomUtil;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;

import java.util.HashMap;

/**
 * China Mobile's game billing ("pay_cm"): pays the item's cmCode through GameInterface, listens for the
 * SDK's SMS-sent broadcast, answers the activation flag and shows the carrier's exit dialog.
 */
public class CmccPlugin extends AbstractPaymentPlugin implements CmccPaymentInterface, OnAppInitListener {
    private static final String TAG = "CmccPlugin";
    String statsId = "";
    String statsExtra = "";
    /**
     * 888 means no SMS result yet. The receiver replaces it with the broadcast's result code,
     * where -1 marks a sent SMS.
     */
    int smsStatus = 888;
    /**
     * The cpParam passed to doBilling: the order id, or 16 random characters when there is none.
     */
    String cpParam;
    private BroadcastReceiver smsReceiver;

    /** Loads the SDK's native library, as the SDK asks of the application; without it the SDK runs as it can. */
    public static void onApplicationCreate(Context context) {
        try {
            // Catching Throwable also covers the UnsatisfiedLinkError raised when the native
            // library is absent.
            System.loadLibrary("megjb");
        } catch (Throwable t) {
            LogUtil.warn(TAG, "CM SDK library not loaded: " + t);
        }
    }

    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public void onAppInit(Activity activity) {
        GameInterface.initializeApp(activity);
    }

    @Override
    public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
        statsId = (String) params.get("id");
        statsExtra = (String) params.get("methodid");
        // Reset at each pay, so an SMS status left from an earlier payment does not count for this
        // one.
        smsStatus = 888;
        PayStatistics.recordEventWithExtra(statsId, PayStatistics.codeX000101, statsExtra);
        String cmCode = (String) params.get("cmCode");
        // A product without a cmCode is refused at once with "not_supported". The start event is
        // already recorded, but no receiver is registered yet.
        if (TextUtils.isEmpty(cmCode)) {
            if (handler != null) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not_supported"));
            }
            return;
        }
        String orderId = (String) params.get("order.id");
        cpParam = TextUtils.isEmpty(orderId) ? RandomUtil.randomString(16) : orderId;
        Activity activity = (Activity) params.get("context");
        // Registered before doBilling, so the SMS broadcast from this billing is not missed.
        registerSmsReceiver();
        // Type 2 is owned once bought: the carrier bills it once and keeps it activated.
        boolean repeated = !Integer.valueOf(2).equals(params.get("type"));
        // Any type other than the Integer 2, including a missing type, is billed as repeatable.
        GameInterface.doBilling(activity, true, repeated, cmCode, cpParam, new PayCallbackHandler(this, activity, handler));
    }

    private void registerSmsReceiver() {
        // The receiver object is reused across payments; a new one is made only after unregister
        // has set it to null.
        if (smsReceiver == null) {
            smsReceiver = new SmsSentReceiver(this);
        }
        IntentFilter filter = new IntentFilter(GameInterface.SMS_SENT_ACTION);
        registerNotExported(smsReceiver, filter);
    }

    final void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // Catching it lets cleanup run more than once.
                getApplicationContext().unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                // not registered
            }
            smsReceiver = null;
        }
        // If no SMS broadcast arrived during the billing, smsStatus is still 888, and the X000104
        // event is recorded here.
        if (888 == smsStatus) {
            PayStatistics.recordEventWithExtra(statsId, PayStatistics.codeX000104, statsExtra);
        }
    }

    @Override
    public boolean getActivateFlag(String code) {
        return GameInterface.getActivateFlag(code);
    }

    public void showExit(Activity activity, PluginResultHandler handler) {
        // The exit dialog's answer reaches handler through ExitCallbackHandler.
        GameInterface.exit(activity, new ExitCallbackHandler(this, handler));
    }
}
