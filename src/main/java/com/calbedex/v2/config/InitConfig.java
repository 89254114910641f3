package com.calbedex.v2.config;

import com.calbedex.v2.utils.LogUtil;

import org.json.JSONObject;

/**
 * The decrypted local config (config.data), a JSON object such as {"pf":3,"debug":true}. A text that
 * does not parse leaves the defaults: mode -1 (official) with the log on.
 */
public class InitConfig {

    /**
     * 服务器模式, SDKConfig 的 *_MODE
     */
    public int pf = -1;

    /**
     * 是否打开日志
     */
    public boolean debug = true;

    public InitConfig(String text) {
        try {
            JSONObject root = new JSONObject(text);
            pf = root.optInt("pf", pf);
            debug = root.optBoolean("debug", debug);
        } catch (Exception e) {
            LogUtil.e(SDKConfig.TAG, "config.data is no JSON", e);
        }
    }

}
