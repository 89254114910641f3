package com.dornero.android.weixin;

import android.content.Context;

import com.s1.lib.internal.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The built-in Weixin share template, from the plugin's string table, for when the server has none. */
final class TemplateProvider {
    private static TemplateProvider instance;

    private TemplateProvider() {
    }

    static synchronized TemplateProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateProvider();
        }
        return instance;
    }

    /** {weixin_title, weixin_msg, weixin_msg_url} for type 5 (a chat) or 6 (the timeline). */
    String getTemplate(int type) {
        ResourceManager rm = WeixinPlugin.getResourceManager();
        JSONObject template = new JSONObject();
        try {
            template.put("weixin_title", rm.getString("weixin_template_title"));
            template.put("weixin_msg", rm.getString(type == 6 ? "weixin_template_msg_timeline" : "weixin_template_msg"));
            template.put("weixin_msg_url", rm.getString("weixin_template_url"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return template.toString();
    }
}
