package com.s1.stub.host;

import static org.robolectric.Shadows.shadowOf;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.calbedex.v2.CalbeDexV2API;
import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.utils.NetworkUtils;
import com.s1.stub.server.SdkServer;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.NativeGameLib;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the program (stubs/host/start.sh). Starts the server stand-in on 127.0.0.1 and the game's host
 * activity under Robolectric, starts the SDK as the game does (SkynetHelper.init()), then makes the calls given as
 * arguments and prints each result, the engine's native callbacks and what shows on screen. Arguments:
 * settings first (port= (0: any free), network=wifi|mobile|none, running=package,... for the apps the device runs;
 * money=, unlock=, facebook_app_id= for what the engine's native side answers; login=true|false, app_key=,
 * app_secret= start with Skynet.initialize instead), then calls: "Class.method arg..." a method of a glue class
 * (com.taltatia.mortar or .bricknet) as the engine calls it, "name arg..." a static of the Skynet facade,
 * "plugin.method arg..." a method of a registered plugin, "type|click|press|page ..." the screen (Screen).
 * Activity parameters get the host activity, callback parameters a printer; a Map argument is k=v,k=v, a byte[] a
 * file's path, null a null.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
    private MortarGameActivity activity;
    private int results;
    private int dialogs;
    private int toasts;
    private boolean finishing;

    public static void main(String[] args) {
        System.setProperty("host.args", String.join("\n", args));
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Map<String, String> settings = new HashMap<String, String>();
        List<String> calls = new ArrayList<String>();
        for (String arg : System.getProperty("host.args", "").split("\n")) {
            if (calls.isEmpty() && arg.matches("\\w+=\\S*")) {
                settings.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (arg.trim().length() > 0) {
                calls.add(arg.trim());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Install-time permissions of the manifest, as the system grants them.
        shadowOf(app).grantPermissions("android.permission.GET_TASKS", "android.permission.WRITE_EXTERNAL_STORAGE");
        device(app, settings.getOrDefault("network", "wifi"), settings.getOrDefault("running", ""));
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            System.setProperty("mortar." + setting.getKey(), setting.getValue());
        }
        activity = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
        if (settings.containsKey("app_key") || settings.containsKey("app_secret") || settings.containsKey("login")) {
            System.out.println("> initialize");
            Skynet.initialize(MortarGameActivity.sActivity, new SkynetSettings(settings.getOrDefault("app_key",
                    "YOUR_SKYNET_APP_KEY"), settings.getOrDefault("app_secret", "YOUR_SKYNET_APP_SECRET")),
                    (Skynet.SkynetInterface) printer(Skynet.SkynetInterface.class, "initialize"),
                    Boolean.parseBoolean(settings.getOrDefault("login", "true")));
        } else {
            System.out.println("> SkynetHelper.init");
            call("SkynetHelper.init".split(" "));
        }
        String port = settings.getOrDefault("port", String.valueOf(new URI(LogConfig.serverUrl).getPort()));
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(Integer.parseInt(port)) + "/";
        System.out.println("  server stand-in on " + LogConfig.serverUrl);
        // The analytics tracker, which the game starts beside the SDK (it reaches its server through tracker_url).
        CalbeDexV2API.init(activity, "", SdkEnvironment.getInstance().getAppKey(), Skynet.getChannelId(),
                NetworkUtils.getUdid(activity), SdkEnvironment.getInstance().getSdkVersion());
        try {
            settle(false);
            for (String call : calls) {
                System.out.println("> " + call);
                settle(call(call.split("\\s+")));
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
        for (Method m : methods) {
            if (m.getName().equals(name) && (dot >= 0 || Modifier.isStatic(m.getModifiers()))
                    && valueCount(m) == args.size()) {
                if (glue != null) {
                    m.setAccessible(true);
                    target = Modifier.isStatic(m.getModifiers()) ? null : glue.getDeclaredConstructor().newInstance();
                }
                boolean callback = false;
                Object[] values = new Object[m.getParameterTypes().length];
                int next = 0;
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    if (Context.class.isAssignableFrom(type)) {
                        values[i] = activity;
                    } else if (type.isInterface() && type != Map.class) {
                        values[i] = printer(type, words[0]);
                        callback = true;
                    } else {
                        values[i] = value(type, args.get(next++));
                    }
                }
                Object returned = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("< " + words[0] + " = " + text(returned));
                }
                return callback;
            }
        }
        System.out.println("< no " + (dot < 0 ? "Skynet static " : "method of plugin ") + words[0] + " with "
                + args.size() + " argument(s)");
        return false;
    }

    /** The glue class of the simple name (the engine reaches package-private ones through JNI), or null. */
    private static Class<?> glueClass(String simpleName) {
        for (String pkg : new String[] {"com.taltatia.mortar.", "com.taltatia.bricknet."}) {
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

    private static Object value(Class<?> type, String word) throws Exception {
        if (word.equals("null") && !type.isPrimitive()) {
            return null;
        } else if (type == byte[].class) {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(word));
        } else if (type == float.class) {
            return Float.valueOf(word);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        } else if (type == Map.class || type == HashMap.class) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (String pair : word.split(",")) {
                if (pair.contains("=")) {
                    map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            return map;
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

    /** Runs the main thread until the SDK is idle and, when a result is due, it came or a dialog waits for a press. */
    private void settle(boolean resultDue) throws Exception {
        int before = results + NativeGameLib.calls.size();
        int dialogsBefore = dialogs;
        int natives = NativeGameLib.calls.size();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        long quiet = System.currentTimeMillis();
        for (long end = quiet + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            show();
            if (!shadowOf(Looper.getMainLooper()).isIdle() || requests.getActiveCount() > 0
                    || !requests.getQueue().isEmpty() || natives != NativeGameLib.calls.size()) {
                quiet = System.currentTimeMillis();
                natives = NativeGameLib.calls.size();
            } else if (System.currentTimeMillis() - quiet > 500
                    && (!resultDue || results + natives > before || dialogs > dialogsBefore)) {
                return;
            }
        }
        System.out.println("  (no result within 10 s)");
    }

    /** Prints the dialogs, toasts and started activities that appeared, and the activity finishing. */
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
            }
            System.out.println(sb);
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("  [toast] " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            ComponentName c = i.getComponent();
            System.out.println("  [started] " + (c != null ? c.getClassName() : i.getAction() + " " + i.getData() + " " + i.getType()));
            if (c != null && c.getPackageName().equals(activity.getPackageName())) {
                // An activity of the app starts as Android would start it (an alias starts its target).
                try {
                    ActivityInfo info = activity.getPackageManager().getActivityInfo(c, 0);
                    String name = info.targetActivity != null ? info.targetActivity : info.name;
                    Screen.started.add(Robolectric.buildActivity(
                            Class.forName(name).asSubclass(android.app.Activity.class), i).setup());
                } catch (Exception e) {
                    System.out.println("  [not started] " + e);
                }
            }
        }
        if (!finishing && activity.isFinishing()) {
            finishing = true;
            System.out.println("  [activity] " + activity.getClass().getSimpleName() + " finishing");
        }
        Screen.show();
    }
}
