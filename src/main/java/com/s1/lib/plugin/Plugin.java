package com.s1.lib.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.interfaces.PluginInterface;

/** Base of all plugins: created and initialised once by the PluginManager. */
public abstract class Plugin implements PluginInterface {
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Handler mainHandler = handler;

    /** Called once by the PluginManager, after creation, with the application context. */
    protected abstract void onInitialize(Context context);

    public Context getApplicationContext() {
        return SdkEnvironment.getInstance().getContext();
    }

    /** Runs the runnable on the main thread. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void makeToast(final String message) {
        post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A string of the SDK's shared string tables. */
    public String getString(String key) {
        return ResourceManager.getInstance(getApplicationContext()).getString(key);
    }

    public Object invoke(String method, Class<?>[] types, Object[] args) {
        try {
            return getClass().getMethod(method, types).invoke(this, args);
        } catch (Exception e) {
            throw new IllegalStateException("cannot invoke " + method + " on " + getClass().getName(), e);
        }
    }
}
