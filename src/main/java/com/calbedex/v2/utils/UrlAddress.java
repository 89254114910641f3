/*
 * Parses a decrypted JSON record shaped like {"result":{"action_sat":...,"exp":...}} into a data
 * server address and its cache lifetime in seconds.
 */
package com.calbedex.v2.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

import org.json.JSONObject;

public class UrlAddress {

    /**
     * DC服务器地址
     */
    public String action_sat;

    /**
     * 超时时间
     */
    public int exp;

    /**
     * 解析返回结果json
     */
    public static UrlAddress parseJson(String json) {
        UrlAddress address = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject resultObj = root.getJSONObject("result");
            UrlAddress parsed = new UrlAddress();
            parsed.action_sat = resultObj.getString("action_sat");
            parsed.exp = resultObj.getInt("exp");

            // Null is returned unless action_sat is non-empty and starts with http and exp is
            // positive; malformed JSON, missing keys or null input also give null through the
            // catch.
            if (!TextUtils.isEmpty(parsed.action_sat) && parsed.exp > 0) {
                if (!parsed.action_sat.startsWith("http")) {
                    Log.d("", "invalid address");
                } else {
                    address = parsed;
                }
            }
        } catch (Exception e) {
            if(SDKConfig.DEBUG_VERSION){
            	e.printStackTrace();
            }
        }
        return address;
    }
    
}
