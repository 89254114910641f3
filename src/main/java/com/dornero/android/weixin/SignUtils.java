package com.dornero.android.weixin;

import android.os.Bundle;

import com.s1.lib.internal.SdkEnvironment;

import java.util.HashMap;

/** Signatures of the Weixin requests and broadcasts, by the SDK's common signing (com.privebex.lib.util.SignUtils). */
final class SignUtils {
    private SignUtils() {
    }

    /** Request parameters, signed with the app's secret key. */
    static String signParams(HashMap<String, Object> params) {
        return com.privebex.lib.util.SignUtils.sign(params, SdkEnvironment.getInstance().getSecretKey());
    }

    /** A broadcast's extras, signed as they are (they hold their key). */
    static String signBundle(Bundle bundle) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        return com.privebex.lib.util.SignUtils.sign(params, null);
    }
}
