package com.dornero.android.activity.v3.jsv2;

final class JsSuccessRunnable implements Runnable {
    final ConmonJsV2 owner;
    final ConmonJs.JsListener listener;
    final String result;

    JsSuccessRunnable(ConmonJsV2 owner, ConmonJs.JsListener paramJsListener, String paramString) {
        this.owner = owner;
        this.listener = paramJsListener;
        this.result = paramString;
    }

    @Override
    public final void run() {
        if (this.listener != null)
            this.listener.onPutAwards2(this.result);
    }
}
