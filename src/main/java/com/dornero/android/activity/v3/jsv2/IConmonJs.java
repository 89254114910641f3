/*
 * Declares the action names a web page may call through the bridge. Each action takes the message
 * map parsed from the page's JSON, and ActionRunnable finds the implementing method by the
 * message's "actionName". The two constants are status codes.
 */
package com.dornero.android.activity.v3.jsv2;

import com.s1.lib.internal.JsInterface;

import java.util.Map;

public abstract interface IConmonJs extends JsInterface {
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_OK = 0;

    public abstract void getActivityContent(Map<String, Object> message);

    public abstract void getActivityExtraInfo(Map<String, Object> message);

    public abstract void getServerTime(Map<String, Object> message);

    public abstract void getUserInfo(Map<String, Object> message);

    public abstract void isServerReachable(Map<String, Object> message);

    public abstract void onPayMoney(Map<String, Object> message);

    public abstract void onPutAwards(Map<String, Object> message);

    public abstract void postUserInfo(Map<String, Object> message);

    public abstract void purchaseProduct(Map<String, Object> message);

    public abstract void returnToGame(Map<String, Object> message);

    public abstract void toast(Map<String, Object> message);
}
