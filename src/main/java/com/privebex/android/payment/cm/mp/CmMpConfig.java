package com.privebex.android.payment.cm.mp;

import android.content.Context;

import com.s1.lib.internal.SdkEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The China Mobile codes by price, from the config entries "cm_mp_code.PRICE=CODE". */
class CmMpConfig {
    private final Context context;

    CmMpConfig(Context context) {
        this.context = context;
    }

    /** Keys are the prices read as float and widened, so that a product's float price finds its code. */
    HashMap<Double, String> getSmsCodeMap() {
        HashMap<Double, String> map = new HashMap<Double, String>();
        for (Map.Entry<String, String> e : SdkEnvironment.getInstance(context).getPluginConfig("cm_mp_code").entrySet()) {
            map.put(Double.valueOf(Float.parseFloat(e.getKey())), e.getValue());
        }
        return map;
    }
}
