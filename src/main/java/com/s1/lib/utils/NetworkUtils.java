/*
 * Static helpers the SDK uses to read device state: connectivity through ConnectivityManager,
 * storage state through Environment, package signature and version through PackageManager, device
 * ids, SIM operator and display metrics. It also builds install intents and state-list drawables.
 * getUdid is the only method that keeps state, storing a generated id in the skynet_sdk_prefs
 * preferences so later calls return the same value. Many lookups catch exceptions and return a
 * fallback such as "", "none" or 0 instead of throwing.
 */
package com.s1.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.Md5Util;

import java.io.File;
import java.security.MessageDigest;
import java.util.UUID;

/** Device, network, display and drawable helpers for the SDK. */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Shared by the connectivity checks; a missing service or any exception gives null, which
     * every caller reads as no connection.
     */
    private static NetworkInfo activeNetwork(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    /**
     * True only when external storage is mounted read-write; the ctx argument plays no part.
     */
    public static boolean isSdCardAvailable(Context ctx) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Unlike isSdCardAvailable, a read-only mount also counts.
     */
    public static boolean isExternalStorageReadable(Context ctx) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Writable means fully mounted, the same test as isSdCardAvailable.
     */
    public static boolean isExternalStorageWritable(Context ctx) {
        return isSdCardAvailable(ctx);
    }

    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) return "none";
        // Every type other than TYPE_WIFI is reported as mobile, whatever the actual transport.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** Readable name of the current connection: "WiFi", the mobile subtype (e.g. "LTE") or "none". */
    public static String getNetworkDescription(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WiFi";
        String sub = info.getSubtypeName();
        // A missing or empty subtype name falls back to "mobile".
        return sub == null || sub.length() == 0 ? "mobile" : sub;
    }

    /** MD5 of the first APK signature, or "". */
    public static String getSignature(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // A package with no signatures gives "" instead of failing.
            if (pi.signatures == null || pi.signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("MD5").digest(pi.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, so the
            // 16-byte MD5 digest becomes a 32-character string; byte -1 becomes "ff".
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's versionName, or "". */
    public static String getGameVersion(Context ctx) {
        try {
            String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            // A package with no versionName yields "" so callers never see null.
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    /** ANDROID_ID, or a random id kept in the SDK preferences when the system has none. */
    public static String getUdid(Context ctx) {
        String id = null;
        try {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall through to the stored id
        }
        // An empty ANDROID_ID is treated as missing, just like a null one.
        if (id != null && id.length() > 0) return id;
        SharedPreferences sp = ctx.getSharedPreferences("skynet_sdk_prefs", Context.MODE_PRIVATE);
        id = sp.getString("skynet_udid", null);
        // Generated only once: a random UUID with its dashes removed (32 hex characters). It is
        // written with commit, which is synchronous, so the value is on disk before it is returned
        // and later calls read the same id.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("skynet_udid", id).commit();
        }
        return id;
    }

    /** Same as {@link #getUdid(Context)}. */
    public static String getDeviceId(Context ctx) {
        return getUdid(ctx);
    }

    /** IMEI when the platform grants it, else "". */
    public static String getImei(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission getDeviceId throws SecurityException; the catch turns
            // that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of the udid: a stable device id that does not expose the udid. */
    public static String getNudid(Context ctx) {
        return Md5Util.md5(getUdid(ctx));
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
    public static int getSimCardType(Context ctx) {
        String op = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            op = tm == null ? null : tm.getSimOperator();
        } catch (Exception e) {
            // unknown
        }
        // No telephony service, no operator string or an exception all map to 0.
        if (op == null) return 0;
        // The operator string is compared exactly; for example "46001" fails this test, matches
        // the next one and returns 2, while any code not listed returns 0.
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) return 1;
        if (op.equals("46001") || op.equals("46006")) return 2;
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) return 3;
        return 0;
    }

    public static boolean hasPermission(Context ctx, String permission) {
        // checkCallingOrSelfPermission also grants when this app itself holds the permission, even
        // outside an IPC call.
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system installer for the APK file. */
    public static void installApk(Context ctx, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
            // start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal that the installer did not open.
            LogUtil.error(TAG, "installApk failed: " + e);
        }
    }

    /** The activity's requested orientation, else landscape or portrait from its configuration. */
    public static int getScreenOrientation(Activity activity) {
        int requested = activity.getRequestedOrientation();
        // Any explicit request, including sensor or reverse values, is returned unchanged; only
        // UNSPECIFIED falls back to the current configuration.
        if (requested != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) return requested;
        return isLandscape(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getPpi(Context ctx) {
        return ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context ctx, float dip) {
        // Adding 0.5 before the cast rounds positive values to nearest: 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5.0, cast to 5.
        return (int) (dip * getDensity(ctx) + 0.5f);
    }

    /** State list drawable: pressed/focused state, default state. */
    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        return createSelector(normal, pressed, null);
    }

    /** State list drawable: disabled state (when given), pressed/focused state, default state. */
    public static Drawable createSelector(Drawable normal, Drawable pressed, Drawable disabled) {
        // States are matched in the order they are added, so disabled goes first to win over
        // pressed, and a pressed drawable also serves the focused state.
        StateListDrawable sld = new StateListDrawable();
        if (disabled != null) sld.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        if (pressed != null) {
            sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
            sld.addState(new int[]{android.R.attr.state_focused}, pressed);
        }
        // The empty state set matches any state, so it must come last as the catch-all; with
        // normal null, unmatched states show nothing.
        if (normal != null) sld.addState(new int[0], normal);
        return sld;
    }
}
