package com.s1.stub.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedex.v2.CalbeDexV2API;
import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.utils.NetworkUtils;
import com.s1.stub.server.SdkServer;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.NativeGameLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start of the program (stubs/host/start.sh). Starts the server stand-in on 127.0.0.1, then the app under
 * Robolectric as Android does (the manifest's launcher activity, the splash, which starts the game's host activity),
 * starts the SDK as the game does (SkynetHelper.init()), then makes the calls given as arguments and prints each
 * result, the engine's native callbacks and what shows on screen. Arguments: settings first (port= (0: any free; every
 * 127.0.0.1 address of the SDK config moves to it), network=wifi|mobile|none, sim= the SIM operator code,
 * running=package,... for the apps the device runs; money=, unlock=, facebook_app_id= for what the engine's native
 * side answers; login=true|false, app_key=, app_secret= start with Skynet.initialize instead; a key of
 * assets/skynet_config.txt replaces its value for this run), then calls: "Class.method arg..." a method of a glue
 * class (com.taltatia.mortar or .bricknet), of the competition SDK or of the tracker's API as the game calls it,
 * "name arg..." a static of the Skynet facade, "plugin.method arg..." a method of a registered plugin,
 * "type|click|press|page ..." the screen (Screen). The overload whose parameters take the words is called; Activity
 * parameters get the host activity, callback parameters a printer; a Map argument is k=v,k=v, an enum its constant's
 * name, a byte[] a file's path, null a null, missing last words null. The main looper's clock moves while the start
 * waits, so delayed posts run. An exception a call throws goes to the thread's uncaught-exception handler, as on a
 * device, and the run goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartHost.RunConfig.class)
public class StartHost {
    private static final String CONFIG = "skynet_config.txt";
    private Activity activity;
    private int results;
    private int dialogs;
    private int toasts;

    public static void main(String[] args) {
        System.setProperty("host.args", String.join("\n", args));
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Stands in for the device's assets where this run's SDK config differs from the asset: serves that config. */
    @Implements(AssetManager.class)
    public static class RunConfig extends ShadowArscAssetManager14 {
        static byte[] config;
        @RealObject private AssetManager real;

        @Implementation
        protected InputStream open(String fileName, int accessMode) throws IOException {
            return config != null && CONFIG.equals(fileName) ? new ByteArrayInputStream(config)
                    : reflector(Assets.class, real).open(fileName, accessMode);
        }

        @ForType(AssetManager.class)
        interface Assets {
            @Direct
            InputStream open(String fileName, int accessMode) throws IOException;
        }
    }

    @Test
    public void run() throws Exception {
        Map<String, String> settings = new HashMap<String, String>();
        List<String> calls = new ArrayList<String>();
        for (String arg : System.getProperty("host.args", "").split("\n")) {
            if (calls.isEmpty() && arg.matches("[\\w.]+=.*")) {
                settings.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (arg.trim().length() > 0) {
                calls.add(arg.trim());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Install-time permissions of the manifest, as the system grants them.
        shadowOf(app).grantPermissions("android.permission.GET_TASKS", "android.permission.WRITE_EXTERNAL_STORAGE");
        device(app, settings.getOrDefault("network", "wifi"), settings.getOrDefault("running", ""));
        if (settings.containsKey("sim")) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setSimOperator(settings.get("sim"));
        }
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            System.setProperty("mortar." + setting.getKey(), setting.getValue());
        }
        // This run's SDK config: the asset's, its server addresses moved to the port bound, keys given as settings.
        Properties config = new Properties();
        try (InputStream in = app.getAssets().open(CONFIG)) {
            config.load(new InputStreamReader(in, "UTF-8"));
        }
        int assetPort = new URI(config.getProperty("server_url")).getPort();
        int port = SdkServer.start(Integer.parseInt(settings.getOrDefault("port", String.valueOf(assetPort))));
        SdkServer.dataAddress = "127.0.0.1:" + port;
        for (String key : config.stringPropertyNames()) {
            config.setProperty(key, settings.containsKey(key) ? settings.get(key)
                    : config.getProperty(key).replace("127.0.0.1:" + assetPort, "127.0.0.1:" + port));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        config.store(out, null);
        RunConfig.config = out.toByteArray();
        System.out.println("  server stand-in on http://127.0.0.1:" + port + "/");
        try {
            // The app starts as Android starts it: its launcher activity, which starts the game's activity.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle(false, 0);
            activity = MortarGameActivity.sActivity;
            if (activity == null) {
                System.out.println("  (the game's activity did not start)");
                return;
            }
            if (settings.containsKey("app_key") || settings.containsKey("app_secret")
                    || settings.containsKey("login")) {
                System.out.println("> initialize");
                Skynet.initialize(activity, new SkynetSettings(settings.getOrDefault("app_key",
                        "YOUR_SKYNET_APP_KEY"), settings.getOrDefault("app_secret", "YOUR_SKYNET_APP_SECRET")),
                        (Skynet.SkynetInterface) printer(Skynet.SkynetInterface.class, "initialize"),
                        Boolean.parseBoolean(settings.getOrDefault("login", "true")));
            } else {
                System.out.println("> SkynetHelper.init");
                call("SkynetHelper.init".split(" "));
            }
            // The analytics tracker, which the game starts beside the SDK (it reaches its server through tracker_url).
            CalbeDexV2API.init(activity, "", SdkEnvironment.getInstance().getAppKey(), Skynet.getChannelId(),
                    NetworkUtils.getUdid(activity), SdkEnvironment.getInstance().getSdkVersion());
            settle(false, 0);
            for (String call : calls) {
                System.out.println("> " + call);
                int before = results + NativeGameLib.calls.size();
                boolean due = false;
                try {
                    due = call(call.split("\\s+"));
                } catch (InvocationTargetException e) {
                    uncaught(e.getCause());
                }
                settle(due, before);
            }
        } finally {
            SdkServer.stop();
        }
    }

    private static void device(Application app, String network, String running) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo("none".equals(network) ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, "wifi".equals(network)
                        ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null));
        for (String name : running.split(",")) {
            if (name.length() > 0) {
                processes.add(new ActivityManager.RunningAppProcessInfo(name, processes.size() + 1, null));
                PackageInfo installed = new PackageInfo();
                installed.packageName = name;
                installed.applicationInfo = new ApplicationInfo();
                installed.applicationInfo.packageName = name;
                installed.applicationInfo.nonLocalizedLabel = name;
                shadowOf(app.getPackageManager()).installPackage(installed);
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Makes one call; true when a callback will bring its result. */
    private boolean call(String[] words) throws Exception {
        if (Screen.handles(words[0])) {
            Screen.run(words, activity);
            return false;
        }
        int dot = words[0].indexOf('.');
        Class<?> glue = dot < 0 ? null : glueClass(words[0].substring(0, dot));
        Object target = dot < 0 || glue != null ? null
                : PluginManager.getInstance(null).getPlugin(words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        Method[] methods = glue != null ? glue.getDeclaredMethods() : dot < 0 ? Skynet.class.getMethods()
                : target == null ? new Method[0] : target.getClass().getMethods();
        List<String> args = Arrays.asList(words).subList(1, words.length);
        // The overload whose parameters take the words; one of all words before one that leaves the last ones null,
        // one of fewer String parameters (which take any word) before one of more.
        Method m = null;
        Object[] values = null;
        int best = Integer.MAX_VALUE;
        for (Method candidate : methods) {
            Object[] taken = candidate.getName().equals(name)
                    && (dot >= 0 || Modifier.isStatic(candidate.getModifiers())) ? values(candidate, args) : null;
            int rank = (valueCount(candidate) > args.size() ? 100 : 0)
                    + Collections.frequency(Arrays.asList(candidate.getParameterTypes()), String.class);
            if (taken != null && rank < best) {
                m = candidate;
                values = taken;
                best = rank;
            }
        }
        if (m == null) {
            System.out.println("< no " + (dot < 0 ? "Skynet static " : "method of plugin ") + words[0] + " taking "
                    + args.size() + " argument(s) " + args);
            return false;
        }
        if (glue != null && !Modifier.isStatic(m.getModifiers())) {
            // An instance of the class: its getInstance() where it has one (a singleton), else a new one.
            Method instance = Arrays.stream(glue.getMethods()).filter(x -> x.getName().equals("getInstance")
                    && x.getParameterCount() == 0 && Modifier.isStatic(x.getModifiers())).findFirst().orElse(null);
            target = instance != null ? instance.invoke(null) : glue.getDeclaredConstructor().newInstance();
            if (target == null) {
                System.out.println("< " + glue.getSimpleName() + ".getInstance() is null");
                return false;
            }
        }
        m.setAccessible(true);
        boolean callback = false;
        for (int i = 0; i < values.length; i++) {
            Class<?> type = m.getParameterTypes()[i];
            if (Context.class.isAssignableFrom(type)) {
                values[i] = activity;
            } else if (type.isInterface() && type != Map.class) {
                values[i] = printer(type, words[0]);
                callback = true;
            }
        }
        Object returned = m.invoke(target, values);
        if (m.getReturnType() != void.class) {
            System.out.println("< " + words[0] + " = " + text(returned));
        }
        return callback;
    }

    /** The glue class (the engine reaches package-private ones through JNI), competition SDK or tracker API class. */
    private static Class<?> glueClass(String simpleName) {
        for (String pkg : new String[] {"com.taltatia.mortar.", "com.taltatia.bricknet.", "com.zl.bulogame.game.sdk.",
                "com.calbedex.v2.", "com.calbedex.track."}) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }

    private static int valueCount(Method m) {
        int n = 0;
        for (Class<?> type : m.getParameterTypes()) {
            n += Context.class.isAssignableFrom(type) || (type.isInterface() && type != Map.class) ? 0 : 1;
        }
        return n;
    }

    /** The words as the method's value parameters (null in the others), or null when they do not parse. */
    private static Object[] values(Method m, List<String> args) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                if (Context.class.isAssignableFrom(types[i]) || (types[i].isInterface() && types[i] != Map.class)) {
                    continue;
                } else if (next < args.size()) {
                    values[i] = value(types[i], args.get(next++));
                } else if (types[i].isPrimitive()) {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return next == args.size() ? values : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String word) throws Exception {
        if (word.equals("null") && !type.isPrimitive()) {
            return null;
        } else if (type == byte[].class) {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(word));
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(word);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!word.matches("true|false")) {
                throw new IllegalArgumentException(word);
            }
            return Boolean.valueOf(word);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, word);
        } else if (type == Map.class || type == HashMap.class) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (String pair : word.split(",")) {
                if (pair.contains("=")) {
                    map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                } else if (!word.equals("-")) {
                    throw new IllegalArgumentException(word);
                }
            }
            return map;
        } else if (type != String.class && type != Object.class && type != CharSequence.class) {
            throw new IllegalArgumentException(type + " from " + word);
        }
        return word;
    }

    /** A callback of the given interface that prints each call it gets. */
    private Object printer(Class<?> type, final String label) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : label;
            }
            List<String> texts = new ArrayList<String>();
            for (Object arg : args == null ? new Object[0] : args) {
                texts.add(text(arg));
            }
            results++;
            System.out.println("< " + label + ": " + method.getName() + "(" + String.join(", ", texts) + ")");
            return null;
        });
    }

    private static String text(Object value) throws Exception {
        return value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class
                ? String.valueOf(value) : new JsonMapper().toJson(value);
    }

    /**
     * Runs the main thread until the SDK is idle and, when a result is due (more than before the call), it came or a
     * dialog waits for a press. When all else is still, the clock moves on to the next post due within a minute.
     */
    private void settle(boolean resultDue, int before) throws Exception {
        int dialogsBefore = dialogs;
        int natives = NativeGameLib.calls.size();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quiet = System.currentTimeMillis();
        for (long end = quiet + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            runMain(0);
            show();
            long next = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (!main.isIdle() || requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()
                    || natives != NativeGameLib.calls.size()) {
                quiet = System.currentTimeMillis();
                natives = NativeGameLib.calls.size();
            } else if (System.currentTimeMillis() - quiet > 500 && main.getNextScheduledTaskTime().toMillis() > 0
                    && next < 60000) {
                runMain(Math.max(next, 0));
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 500
                    && (!resultDue || results + natives > before || dialogs > dialogsBefore)) {
                return;
            }
        }
        System.out.println("  (no result within 10 s)");
    }

    /** Runs the main looper's posts due within the given time, the clock moving on by it. */
    private static void runMain(long millis) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (RuntimeException | Error e) {
            uncaught(e);
        }
    }

    /** As on a device, the thread's handler gets what a call or a post throws (a crash reporter, where one is set). */
    private static void uncaught(Throwable e) {
        System.out.println("  [uncaught] " + e);
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    /** Prints an activity started and, when it is of the app, starts it as Android would (an alias its target). */
    private void start(Intent i) {
        ComponentName c = i.getComponent();
        System.out.println("  [started] " + (c != null ? c.getClassName() : i.getAction() + " " + i.getData() + " " + i.getType()));
        if (c != null && c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            try {
                ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(c, 0);
                String name = info.targetActivity != null ? info.targetActivity : info.name;
                Activity caller = Screen.front(null);
                Activity started = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), i)
                        .setup().get();
                Screen.started.add(started);
                // One started for a result hands the result it finishes with to the activity that started it.
                ShadowActivity.IntentForResult request = shadowOf(started).peekNextStartedActivityForResult();
                if (caller != null && request != null && request.intent.filterEquals(i)) {
                    shadowOf(started).getNextStartedActivityForResult();
                    if (started.isFinishing()) {
                        shadowOf(caller).receiveResult(i, shadowOf(started).getResultCode(),
                                shadowOf(started).getResultIntent());
                    }
                }
            } catch (Exception e) {
                System.out.println("  [not started] " + e);
            }
        }
    }

    /** Prints the dialogs, toasts and started activities that appeared, and (Screen) the activities finishing. */
    private void show() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            StringBuilder sb = new StringBuilder("  [dialog] ").append(shadowOf(d).getTitle());
            if (d instanceof AlertDialog) {
                sb.append(" | ").append(((ShadowAlertDialog) shadowOf(d)).getMessage());
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button b = ((AlertDialog) d).getButton(which);
                    if (b != null && b.getText().length() > 0) {
                        sb.append(which == AlertDialog.BUTTON_POSITIVE ? " | positive: " : " | negative: ")
                                .append(b.getText());
                    }
                }
            } else {
                // Another dialog: its class and the texts that it shows.
                sb.append(" (").append(d.getClass().getSimpleName()).append(")");
                for (TextView t : Screen.views(d.getWindow().getDecorView(), TextView.class, false)) {
                    sb.append(t.getText().length() > 0 ? " | " + t.getText() : "");
                }
            }
            System.out.println(sb);
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("  [toast] " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            start(i);
        }
        Screen.show();
    }
}
