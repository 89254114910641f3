/*
 * Builds order parameters and posts them to payments/create, either directly for a caller or after
 * a payment for methods flagged needCreateOrderAfterPaid. A failed send is serialized to JSON into
 * p_unsent_orders. syncRecords reads the stored orders, empties the table and sends each one
 * again, and an order that fails again is stored again by send.
 */
package com.privebex.android.payment.frame;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.db.LocalDatabase;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.HashMap;

/** Orders on the server (payments/create): before payment for the activity, after it for methods that say so; unsent ones wait in p_unsent_orders. */
public final class PurchaseNotifier {
    private PurchaseNotifier() {
    }

    /**
     * Values not taken from the environment are turned into strings: a price of 1.5f becomes
     * "1.5", and quantity is always "1".
     */
    public static HashMap<String, Object> orderParams(String productId, float price, int methodId) {
        SdkEnvironment env = SdkEnvironment.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_key", env.getConfigValue("consumer_key"));
        params.put("product_id", productId);
        params.put("price", String.valueOf(price));
        params.put("quantity", "1");
        params.put("paymethod", String.valueOf(methodId));
        params.put("channel_id", env.getChannelId());
        params.put("auth_game_type", env.getConfigValue("game_type"));
        params.put("cli_ver", env.getConfigValue("sdk_version"));
        return params;
    }

    public static void createOrder(HashMap<String, Object> params, ServerCallback callback) {
        TaskExecutor.execute("POST", "payments/create", params, 0, null, callback);
    }

    static void notifyPurchase(Bundle extras, PluginInterface channel) {
        PaymentMethod method = PaymentPlugin.getInstance().getMethod(extras.getInt("method"));
        // Unknown method ids, and methods without the flag, create no order here.
        if (method == null || !method.needCreateOrderAfterPaid) return;
        HashMap<String, Object> params = orderParams(extras.getString("product_id"), extras.getFloat("price"), method.methodId);
        Bundle details = extras.getBundle("order_details");
        // Extras without an order_details bundle make this throw. Each detail value is read as a
        // String, and a detail key equal to a base key such as price overrides it.
        for (String key : details.keySet()) params.put(key, details.getString(key));
        // Set after the details so no detail entry can overwrite the paid mark.
        params.put("paid", "1");
        send(params);
    }

    /** Sends again the orders the server has not taken. */
    static void syncRecords(LocalDatabase db, Context context) {
        Cursor cursor = db.query("SELECT _params FROM p_unsent_orders", null);
        // The table is emptied right after the query, and resends that fail write fresh rows
        // through send.
        db.execute("DELETE FROM p_unsent_orders", null);
        // A null cursor returns only after the delete.
        if (cursor == null) return;
        while (cursor.moveToNext()) send(new JsonMapper().fromJsonByType(cursor.getString(0),
                new com.google.gson.reflect.TypeToken<HashMap<String, Object>>() { }.getType()));
        cursor.close();
    }

    /**
     * params is final so the error callback can store the exact map that was sent. Success needs
     * no action.
     */
    private static void send(final HashMap<String, Object> params) {
        createOrder(params, new ServerCallback() {
            public void onSuccess(Object result) {
            }

            public void onError(ServerError error) {
                // Stored as JSON text, which syncRecords parses back into a map.
                PaymentPlugin.getInstance().getDatabase().execute("INSERT INTO p_unsent_orders(_params) VALUES(?)",
                        new Object[] {new JsonMapper().toJson(params)});
            }
        });
    }
}
