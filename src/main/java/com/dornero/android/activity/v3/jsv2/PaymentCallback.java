package com.dornero.android.activity.v3.jsv2;

import com.s1.data.json.JsonParams;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import java.util.Map;

final class PaymentCallback implements PluginResultHandler2 {
    final ConmonJs owner;
    final Map params;

    PaymentCallback(ConmonJs owner, Map paramMap) {
        this.owner = owner;
        this.params = paramMap;
    }

    @Override
    public final void onHandlePluginResult(PluginResult2 paramPluginResult2) {
        JsonParams localJsonParams = (JsonParams) paramPluginResult2.getData();
        owner.respond(this.params, String.valueOf(localJsonParams));
    }
}
