/*
 * Parses the u_list config value once, on the first getInstance call, into LoginPluginInfo
 * entries. Later calls return the same object whatever context they pass, and getLoginPlugins
 * hands out the live list.
 */
package com.dornero.android.user.frame;

import android.content.Context;

import com.dornero.android.user.frame.bean.LoginPluginInfo;
import com.s1.lib.internal.SdkEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The login ways of config key u_list: comma separated "wayId:pluginName" entries. */
public class LoginConfig {
    private static LoginConfig instance;
    private final List<LoginPluginInfo> loginPlugins = new ArrayList<LoginPluginInfo>();

    private LoginConfig(Context context) {
        for (String entry : SdkEnvironment.getInstance(context).getConfigValue("u_list").split(",")) {
            int colon = entry.indexOf(':');
            // Entries with no colon, or with nothing before it, are skipped. Ids and names are
            // trimmed, so " 2:qq" gives wayId 2 and pluginName "qq". A non-numeric id makes
            // parseInt throw.
            if (colon > 0) {
                LoginPluginInfo info = new LoginPluginInfo();
                info.wayId = Integer.parseInt(entry.substring(0, colon).trim());
                info.pluginName = entry.substring(colon + 1).trim();
                loginPlugins.add(info);
            }
        }
    }

    public static synchronized LoginConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LoginConfig(context);
        }
        return instance;
    }

    public List<LoginPluginInfo> getLoginPlugins() {
        return loginPlugins;
    }
}
