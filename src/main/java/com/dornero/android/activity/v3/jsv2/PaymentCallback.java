/*
 * Receives the pay_ledou plugin's purchase result and sends its data, as text, to the callback
 * named in the original page message. Null data reaches the page as the text null.
 */
package com.dornero.android.activity.v3.jsv2;

import com.s1.data.json.JsonParams;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;

import java.util.Map;

final class PaymentCallback implements PluginResultHandler2 {
    final ConmonJs owner;
    final Map params;

    PaymentCallback(ConmonJs owner, Map message) {
        this.owner = owner;
        this.params = message;
    }

    @Override
    public final void onHandlePluginResult(PluginResult2 result) {
        JsonParams data = (JsonParams) result.getData();
        owner.respond(this.params, String.valueOf(data));
    }
}
