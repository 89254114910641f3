/*
 * Picks the server base address and the logging flag for event reporting from an encrypted config
 * file on external storage. That file is honored only when a certain companion app is installed
 * and its signature digest matches the value built below. checkConfig reads and decrypts the file,
 * then applies the mode and debug flag parsed from it, or falls back to official mode with logging
 * on. checkConfigIgnoreServer skips the read when the file is absent. initDebugConfig then lets a
 * tracker_url entry in the app's assets replace whatever server the mode picked. All of this lives
 * in static fields, so the URL getters give the configured address only after one of the check
 * methods has run.
 */
package com.calbedex.v2.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.utils.ContextUtil;
import com.calbedex.v2.utils.DESUtils;
import com.calbedex.v2.utils.LogUtil;
import com.calbedex.v2.utils.UDIDUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@SuppressLint("DefaultLocale")
public class SDKConfig {

    /**
     * Overwritten by initDebugConfig with its openLog argument; the fallback path sets it to true.
     */
    public static boolean DEBUG_VERSION = true;
    public static final int OFFICIAL_MODE = 1;//正式
    private static final int SANDBOX_MODE = 2;//沙盒
    private static final int DEBUG_MODE = 3;//本地
    private static final int TEST_MODE = 4;//测试
    /**
     * Set only by initMode, which may store a number outside the four named modes.
     */
    public static int CURRENT_MODE = OFFICIAL_MODE;

    /**
     * Base that every URL getter prefixes; initMode replaces it, and a non-empty tracker_url from
     * assets replaces it again afterwards.
     */
    public static String DGC_SERVER_URL = "http://192.168.0.92:8008/";

    public static final String TAG = "Dsv2Trackstat";

    /**
     * -1 is the "no usable config" value and maps to official mode. A number matching no case,
     * such as 7, leaves DGC_SERVER_URL as it was but still stores 7 in CURRENT_MODE.
     */
    private static void initMode(int mode) {
        mode = (mode == -1) ? OFFICIAL_MODE : mode;
        switch (mode) {
            case OFFICIAL_MODE:
                DGC_SERVER_URL = "http://actsdk.example/";
                break;
            case SANDBOX_MODE:
                DGC_SERVER_URL = "http://test.actsdk.example/";
                break;
            case DEBUG_MODE:
                DGC_SERVER_URL = "http://192.168.0.92:8008/";
                break;
            case TEST_MODE:
                DGC_SERVER_URL = "http://192.168.0.92:8008/";
                break;
        }

        CURRENT_MODE = mode;
    }

    /**
     * Evaluated once at class load, so with SDCARD_TRACK_DIR and LOCAL_CONFIG the config file is
     * looked for at <external storage>/skynet/v3/config.data.
     */
    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/skynet";
    private static final String LOCAL_CONFIG = "config.data";
    public static final String SDCARD_TRACK_DIR = "/v3";

    public static String getCommonCheckUrl() {


        // With the official base this yields the base followed by "dlog/address".
        return DGC_SERVER_URL + "dlog/address";

    }

    /**
     * 事件上报地址
     */
    public static String getEventUrl() {
        return DGC_SERVER_URL + "dlog/event";
    }

    /**
     * Each outcome ends in initDebugConfig, so after this call the mode, log flag and server URL
     * are always set.
     */
    public static void checkConfig(Context context) {
        Log.i(TAG, "=checkConfig=");
        String localDirPath = SDCARD_ROOT_DIR + SDCARD_TRACK_DIR;
        File localFile = new File(localDirPath, LOCAL_CONFIG);

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        String text = null;
        try {
            reader = new BufferedReader(new FileReader(localFile));
            // Lines are joined with no separator, so the text passed to decrypt is the file with
            // its line breaks removed.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            String str = builder.toString();
            if (!TextUtils.isEmpty(str)) {
                // The key comes from UDIDUtil.getUdid, so a file decrypts only with whatever id
                // that call returns on this device.
                DESUtils cryptUtils = new DESUtils(UDIDUtil.getUdid(context));
                text = cryptUtils.decrypt(str);
                LogUtil.e(TAG, cryptUtils.encrypt(str));
            }
        } catch (Exception e) {
            // Any failure, including a missing file, leaves text null, which sends control to the
            // fallback below.
            LogUtil.e(TAG, "读取切换环境配制出错", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        String appPkg = "com" + "." + "sk" + "yne" + "t" + "." + "con" + "fig";
        boolean isVerifyApkInstalled = ContextUtil.isApplicationInstalled(context, appPkg);


        // the local config is only trusted when the signed config app is installed
        String sign = ContextUtil.md5Sign(context, appPkg);
        StringBuilder signb = new StringBuilder();
        signb.append("952f6e9586887");
        signb.append("fcd3cb1ed7f2");
        signb.append("4eb919e");
        String s1 = signb.toString();
        // Any one failing condition gives official mode with logging on. These include the app not
        // installed, nothing decrypted, no digest, a digest that does not match
        // case-insensitively, or the file gone.
        if (!isVerifyApkInstalled || TextUtils.isEmpty(text) || TextUtils.isEmpty(sign) || (!sign.toLowerCase().equals(s1)) || !localFile.exists()) {
            initDebugConfig(context, -1, true);
            return;
        }

        // The decrypted text supplies the mode (pf) and the log flag (debug) used only on this
        // path.
        InitConfig
                inConfig = new InitConfig(text);
        initDebugConfig(context, inConfig.pf, inConfig.debug);
    }


    /**
     * Existence is tested here just to log it and to skip the read. Both branches still end in
     * initDebugConfig.
     */
    public static void checkConfigIgnoreServer(Context context) {
        File localFile = new File(SDCARD_ROOT_DIR + SDCARD_TRACK_DIR, LOCAL_CONFIG);
        Log.i(TAG, "localFile=" + localFile.exists());
        if (localFile.exists()) {
            checkConfig(context);
        } else {
            initDebugConfig(context, -1, true);
        }

    }

    private static void initDebugConfig(Context context, int mode, boolean openLog) {
        Log.i(TAG, "initDebugConfig=" + mode + ", openLog=" + openLog);
        // The mode is applied first and the assets value after it, so a non-empty tracker_url
        // always wins over the mode's server.
        initMode(mode);
        DEBUG_VERSION = openLog;
        String trackerUrl = readTrackerUrl(context);
        if (!TextUtils.isEmpty(trackerUrl)) {
            DGC_SERVER_URL = trackerUrl;
        }
    }

    /**
     * The setting that points the tracker at its server: key tracker_url in
     * assets/skynet_config.txt, "" when absent. When set it replaces the mode's server.
     */
    private static String readTrackerUrl(Context context) {
        // If the asset is missing, the IOException is logged and properties stays empty, so the
        // default "" is returned.
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open("skynet_config.txt");
            properties.load(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "read skynet_config.txt failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Trimming makes a whitespace-only value count as empty, so it does not override the
        // mode's server.
        return properties.getProperty("tracker_url", "").trim();
    }

    static {
        // Runs at class load, so the storage directories exist before checkConfig tries to read
        // from them.
        File file = new File(SDCARD_ROOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(file, SDCARD_TRACK_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

}
