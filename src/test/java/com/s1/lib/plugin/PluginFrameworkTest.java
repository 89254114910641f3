/*
 * Registers two test plugins by name and class. It checks that the registry creates each plugin
 * once and returns FirstPlugin's static INSTANCE, and that a plugin may look up another from its
 * own onInitialize. It also checks lookup by interface and null for an unknown name. Plugin.post
 * must run its work on the main looper when called from a worker thread. The Skynet facade must
 * refuse a call with an IllegalStateException before initialize.
 */
package com.s1.lib.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dornero.android.Skynet;
import com.privebex.lib.plugin.PluginInfo;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of the plugin registry, Plugin.post and the facade's init check. */
@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {
    /** A singleton plugin that asks the registry for another one while it initialises. */
    public static class FirstPlugin extends Plugin implements OnAppInitListener {
        /**
         * The registry is expected to hand out this object rather than a new one.
         */
        static final FirstPlugin INSTANCE = new FirstPlugin();
        int initCount;
        PluginInterface second;

        public static FirstPlugin getInstance() {
            return INSTANCE;
        }

        protected void onInitialize(Context context) {
            // Counts calls so the test can show initialisation happens once; the nested lookup
            // checks that the registry allows it during initialisation.
            initCount++;
            second = PluginManager.getInstance(null).getPlugin("test_second");
        }

        public void onAppInit(android.app.Activity activity) {
        }
    }

    /** A plugin made through its no-arg constructor. */
    public static class SecondPlugin extends Plugin {
        protected void onInitialize(Context context) {
        }
    }

    /**
     * The registry gets only a name and a class name, and loads the class from that name.
     */
    private static void register(String name, Class<?> cls) {
        PluginInfo info = new PluginInfo();
        info.pluginName = name;
        info.className = cls.getName();
        PluginManager.getInstance(RuntimeEnvironment.getApplication()).register(info);
    }

    @Test
    public void registryCreatesOncePerNameAndFindsByType() {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "k", "s");
        register("test_first", FirstPlugin.class);
        register("test_second", SecondPlugin.class);
        PluginManager manager = PluginManager.getInstance(null);
        assertSame(FirstPlugin.INSTANCE, manager.getPlugin("test_first"));
        assertSame(FirstPlugin.INSTANCE, manager.getPlugin("test_first"));
        // A second lookup neither recreates nor re-initialises the plugin.
        assertEquals(1, FirstPlugin.INSTANCE.initCount);
        assertTrue(FirstPlugin.INSTANCE.second instanceof SecondPlugin);
        assertSame(FirstPlugin.INSTANCE.second, manager.getPlugin("test_second"));
        List<PluginInterface> listeners = manager.getPlugins(OnAppInitListener.class);
        assertTrue(listeners.contains(FirstPlugin.INSTANCE));
        // SecondPlugin does not implement OnAppInitListener, so lookup by that type leaves it out.
        assertTrue(!listeners.contains(FirstPlugin.INSTANCE.second));
        assertEquals(null, manager.getPlugin("no_such_plugin"));
    }

    @Test
    public void postRunsOnTheMainThread() throws Exception {
        final Looper[] ran = new Looper[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                new SecondPlugin().post(new Runnable() {
                    public void run() {
                        ran[0] = Looper.myLooper();
                    }
                });
            }
        });
        worker.start();
        // join makes sure post has been called before the main looper is idled, and idling is what
        // runs the posted work.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ran[0]);
    }

    @Test
    public void facadeRefusesCallsBeforeInitialize() {
        try {
            Skynet.isAuthorized();
            fail("expected the init check to refuse");
        } catch (IllegalStateException expected) {
            // The refusal must mention initialize, so the caller can tell which step was skipped.
            assertTrue(expected.getMessage().contains("initialize"));
        }
    }
}
