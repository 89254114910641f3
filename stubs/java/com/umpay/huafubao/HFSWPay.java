/*
 * Stand-in for Umpay's Huafubao SDK (com.umpay.huafubao.HFSWPay). It sends no SMS and bills nothing: every request
 * answers unpaid unless a test sets paid. The last request is kept.
 */
package com.umpay.huafubao;

import android.app.Activity;

import java.util.Map;

public class HFSWPay {
    public static boolean paid;
    public static Map<String, String> lastRequest;
    private final HFSWPayListener listener;

    public HFSWPay(Activity activity, HFSWPayListener listener) {
        this.listener = listener;
    }

    public void setRequest(Map<String, String> request) {
        lastRequest = request;
        listener.onResult(paid);
    }
}
