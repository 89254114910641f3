/*
 * Runnable that asks the server for the Alipay company index, caches the answer, then continues
 * the payment through the plugin. It blocks on a request with a 15000 ms limit, so it must run off
 * the main thread.
 */
package com.privebex.android.payment.alipay;

import android.app.Activity;
import android.content.SharedPreferences;

import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.SdkEnvironment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server which merchant (company index) takes the game's Alipay orders, keeps the answer with its time for
 * AlipayPlugin's week of cache, then pays; without an answer the current index stays.
 */
final class CompanyConfigTask implements Runnable {
    private final AlipayPlugin plugin;
    private final SharedPreferences prefs;
    private final Activity activity;
    private final HashMap<String, Object> params;

    CompanyConfigTask(AlipayPlugin plugin, SharedPreferences prefs, Activity activity, HashMap<String, Object> params) {
        this.plugin = plugin;
        this.prefs = prefs;
        this.activity = activity;
        this.params = params;
    }

    public void run() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("app_key", env.getConfigValue("consumer_key"));
        query.put("auth_game_type", env.getConfigValue("game_type"));
        query.put("cli_ver", env.getConfigValue("sdk_version"));
        // Any result that is not a String skips the update, and the payment continues with
        // whatever companyIndex was already set.
        Object result = TaskExecutor.request("GET", "paymentprofile/alipay_company", query, 0, String.class, 15000L);
        if (result instanceof String) {
            try {
                // Reads result.company, e.g. {"result":{"company":2}} sets index 2. A parse
                // failure throws before the write below, leaving both the index and the stored
                // copy unchanged.
                AlipayPlugin.companyIndex = new JSONObject((String) result).getJSONObject("result").getInt("company");
                // The raw reply is stored, not just the index, together with the current time that
                // the cache age is measured from.
                prefs.edit().putString("company", (String) result).putLong("time", System.currentTimeMillis()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the lookup worked, so a failed lookup never blocks the payment.
        plugin.processPay(activity, params);
    }
}
