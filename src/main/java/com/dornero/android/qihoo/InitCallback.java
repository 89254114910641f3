/*
 * Runnable that fetches the plugin registered as "user_qihoo_sns", passing a null Context to
 * PluginManager.getInstance, and has it register its custom methods.
 */
package com.dornero.android.qihoo;

import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.SnsInterface;

final class InitCallback implements Runnable {

    InitCallback() {
    }

    @Override
    public final void run() {
        ((SnsInterface) PluginManager.getInstance((Context) null).getPlugin("user_qihoo_sns")).registerCustomMethods();
    }
}
