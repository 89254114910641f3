package com.s1.lib.internal;

import android.content.Context;

/** Told whether a dynamically registered payment plugin was taken. */
public interface RequestCallback {
    void onFail(Context context, int code, String message);

    void onSuccuess(Context context, String message);
}
