package com.s1.lib.plugin.interfaces;

import android.content.Context;

/** What every plugin of both families offers to the registry's callers. */
public interface PluginInterface {
    Context getApplicationContext();

    void makeToast(String message);

    void post(Runnable runnable);

    /** Calls the named public method of the plugin by reflection and returns its result. */
    Object invoke(String method, Class<?>[] types, Object[] args);
}
