/*
 * Keeps a process-wide list of time-windowed stop rules and uses it to drop entries from
 * "::"-separated id lists, returning the first entry left. loadStopConfig fills the list from an
 * encrypted value in default shared preferences. refreshStopConfig runs StopConfigUpdateTask in
 * the background, and that task rewrites the stored value with the same key. Loading returns early
 * once the list is non-empty, so a refreshed value reaches filterChannels only when the list is
 * loaded while still empty, and rules are never removed from it.
 */
package com.privebex.android.payment.mm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.utils.CipherUtil;
import com.privebex.lib.internal.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public final class MMConfigManager {
    private static final String TAG = "MMConfigManager";

    /**
     * Shared with StopConfigUpdateTask, so both sides encrypt and decrypt the stored config with
     * the same key.
     */
    final static String cipherKey = new StringBuilder().append('1').append('x')
            .append('1').append('l').append('x').append('s').append('@')
            .append('j').toString();

    private static MMConfigManager INSTANCE = new MMConfigManager();

    /**
     * Filled only by loadStopConfig and read by filterChannels; being static, it holds one set of
     * rules for all callers in the process.
     */
    private static List<StopConfigItem> stopList = new ArrayList<StopConfigItem>();

    /** Private constructor to prevent instantiation. */
    private MMConfigManager() {

    }

    /**
     * Gets the only one instance of <b>MMConfigManager</b>.
     */
    private static MMConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the forbidden channels from the current channel list.
     * 
     * @param channels
     *            channel list.
     * @return the first channel left after filtering, or null.
     */
    public static String filterChannels(final String channels) {
        String channel = null;
        if (TextUtils.isEmpty(channels)) {
            channel = null;
        } else {
            // Example: "a::b::c" with an active rule whose company is 2 removes "b" and returns
            // "a"; with company 1 active it returns "b". Null or empty input returns null.
            String[] chs = channels.split("::");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < chs.length; i ++) {
                list.add(chs[i]);
            }
            //filter the stop config
            List<String> filterList = new ArrayList<String>();
            if (stopList != null && !stopList.isEmpty()) {
                for (int i = 0; i < stopList.size(); i ++) {
                    StopConfigItem item = stopList.get(i);
                    // Current time is taken in seconds, and both window bounds are exclusive.
                    long curTime = System.currentTimeMillis() / 1000;
                    if (curTime > item.startTime && curTime < item.endTime) {
                        if (LogConfig.DEBUG) {
                            Log.i(TAG, "company:" + item.company + " by stop");
                        }
                        // company is a 1-based position in the split list; values outside 1..size
                        // are ignored rather than failing.
                        int index = item.company - 1;
                        if (index >= 0 && index < list.size()) {
                            filterList.add(list.get(index));
                        }
                    }
                }
                // removeAll drops every equal entry, so "a::a::b" with company 1 active loses both
                // "a" and returns "b"; if every entry is removed the result is null.
                list.removeAll(filterList);
            }
            if (!list.isEmpty()) {
                channel = list.get(0);
            }
        }
        return channel;
    }

    public static void loadStopConfig(Context context) {
        // Loads at most once: while rules are present, later calls keep the existing list.
        if (stopList != null && !stopList.isEmpty()) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String cipherText = sharedPreferences.getString("p_server_mm_stop_config", null);
        CipherUtil cipherUtil = new CipherUtil(cipherKey);
        String plainText = cipherUtil.decrypt(cipherText);
        // If the stored value is absent or decrypts to empty, the list stays empty and the next
        // call tries the load again.
        if(!TextUtils.isEmpty(plainText)) {
            if(LogConfig.DEBUG) {
                Log.i(TAG, "mm stop config:" + plainText);
            }
            List<StopConfigItem> jsonStopList = StopConfigItem.parseList(plainText);
            if (jsonStopList != null && !jsonStopList.isEmpty()) {
                stopList.addAll(jsonStopList);
            }
        } else {
            if(LogConfig.DEBUG) {
                Log.i(TAG, "mm stop config is empty!");
            }
        }
    }

    public static void refreshStopConfig(Context context) {
        TaskExecutor.getExecutor().execute(new StopConfigUpdateTask(context));
    }

    private static void saveStopConfig(Context context, String plainText) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        CipherUtil cipherUtil = new CipherUtil(cipherKey);
        String cipherText = cipherUtil.encrypt(plainText);
        sharedPreferences.edit().putString("p_server_mm_stop_config",
                cipherText).commit();
    }

    private static String readStopConfig(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String cipherText = sharedPreferences.getString("p_server_mm_stop_config", null);
        CipherUtil cipherUtil = new CipherUtil(cipherKey);
        String plainText = cipherUtil.decrypt(cipherText);
        return plainText;
    }
}
