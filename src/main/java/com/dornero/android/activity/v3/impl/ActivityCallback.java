package com.dornero.android.activity.v3.impl;

/**
 * Events of a native activity view, as an ActivityHandler reports them.
 */
public interface ActivityCallback {
    void onFailed(int errcode, String errmsg);

    void onExit();

    void onPutAwards(String awards);

    void onPayMoney(String order);
}
