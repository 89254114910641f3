package com.privebex.lib.plugin.interfaces;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Plugin;

import java.util.HashMap;

/** Base of the payment channel plugins; the payment frame calls these on the chosen channel. */
public abstract class AbstractPaymentPlugin extends Plugin {
    /** Pays for the product described by params; the result goes to the handler. */
    public abstract void pay(HashMap<String, Object> params, PluginResultHandler handler);

    public boolean isEnabled() {
        return true;
    }

    public boolean isInitialized() {
        return true;
    }

    /** When the order is created for this method (0 = not at all). */
    public int getCreateOrderPoint(PaymentMethod method) {
        return 0;
    }

    /** True when the channel cannot pay for these params and is left out of the list. */
    public boolean shouldFilter(HashMap<String, Object> params) {
        return false;
    }

    public String getPayChannelId() {
        return null;
    }

    public boolean isTransactionSuccess(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /** Registers a channel's SMS-result receiver on the application context, not exported from API 33 on. */
    protected void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(receiver, filter);
        }
    }
}
