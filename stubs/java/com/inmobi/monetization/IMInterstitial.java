/*
 * Stand-in for InMobi 4.x's IMInterstitial (com.inmobi.monetization). It calls no ad server: loadInterstitial
 * loads nothing and tells its listener that no ad filled, on the main thread, so it never becomes READY.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private IMInterstitialListener listener;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        state = State.LOADING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                state = State.INIT;
                if (listener != null) {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }

    public State getState() {
        return state;
    }

    public void show() {
    }
}
