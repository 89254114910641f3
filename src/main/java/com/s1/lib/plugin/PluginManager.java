package com.s1.lib.plugin;

import android.content.Context;

import com.privebex.lib.plugin.PluginInfo;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one plugin registry of both families. Entries "plugin.NAME=CLASS" of assets/skynet_config.txt
 * and registered PluginInfos name the plugins; each is created on first use (through its static
 * getInstance() where it has one) and initialised once with the application context.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private static PluginManager instance;

    private final Map<String, PluginInfo> descriptors = new LinkedHashMap<String, PluginInfo>();
    private final Map<String, PluginInterface> plugins = new LinkedHashMap<String, PluginInterface>();

    private PluginManager(Context context) {
        Map<String, String> config = SdkEnvironment.getInstance(context).getPluginConfig("plugin");
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(config).entrySet()) {
            PluginInfo info = new PluginInfo();
            info.pluginName = entry.getKey();
            info.className = entry.getValue().trim();
            descriptors.put(info.pluginName, info);
        }
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager(context);
        }
        return instance;
    }

    public synchronized PluginInfo getPluginDescriptor(String name) {
        return descriptors.get(name);
    }

    /** Adds an entry; a plugin of that name already created stays. */
    public synchronized void register(PluginInfo info) {
        descriptors.put(info.pluginName, info);
    }

    public synchronized boolean isPluginAvailable(String name) {
        return getPlugin(name) != null;
    }

    /** The named plugin, created and initialised on first use; null when unknown or not loadable. */
    public synchronized PluginInterface getPlugin(String name) {
        PluginInterface plugin = plugins.get(name);
        PluginInfo info = descriptors.get(name);
        if (plugin != null || info == null) {
            return plugin;
        }
        try {
            plugin = create(Class.forName(info.className));
        } catch (Throwable e) {
            LogUtil.error(TAG, "plugin " + name + " (" + info.className + ") not loaded: " + e);
            return null;
        }
        // Stored before onInitialize, so that a plugin may ask for another, or itself, from there.
        plugins.put(name, plugin);
        if (plugin instanceof Plugin) {
            ((Plugin) plugin).onInitialize(SdkEnvironment.getInstance().getContext());
        }
        return plugin;
    }

    /** All registered plugins of the given type, in registry order. */
    public synchronized List<PluginInterface> getPlugins(Class<?> type) {
        List<PluginInterface> result = new ArrayList<PluginInterface>();
        for (String name : new ArrayList<String>(descriptors.keySet())) {
            PluginInterface plugin = getPlugin(name);
            if (type.isInstance(plugin) && !result.contains(plugin)) {
                result.add(plugin);
            }
        }
        return result;
    }

    private static PluginInterface create(Class<?> cls) throws Exception {
        try {
            Method getInstance = cls.getDeclaredMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                getInstance.setAccessible(true);
                return (PluginInterface) getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton accessor: use the no-arg constructor
        }
        Constructor<?> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        return (PluginInterface) ctor.newInstance();
    }
}
