package com.privebex.android.payment.mm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One stop window of the MM stop config: the company (the 1-based position in the "::" lists) is not offered
 * between startTime and endTime (epoch seconds).
 */
final class StopConfigItem {
    int company;
    long startTime;
    long endTime;

    /**
     * Parses the server's reply, a JSON array of {"start_time", "end_time"} whose n-th entry is company n; null
     * when the reply is no such array.
     */
    static List<StopConfigItem> parseList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<StopConfigItem> list = new ArrayList<StopConfigItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                StopConfigItem item = new StopConfigItem();
                item.company = i + 1;
                item.startTime = entry.optLong("start_time");
                item.endTime = entry.optLong("end_time");
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
