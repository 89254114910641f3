/*
 * Keeps the SDK's data server address, SDKConfig.DGC_SERVER_URL, current by fetching an encrypted
 * address record from the network or by reading a copy cached in default SharedPreferences. Both
 * switch methods decrypt the record with decryptAddress and parse it with UrlAddress.parseJson.
 * They replace the static address only when it differs and return true just in that case. The
 * static isCacheSwitch flag records which path made the last switch; while it is true, the network
 * path does nothing.
 */
package com.calbedex.v2.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.utils.AESUtils;
import com.calbedex.v2.utils.ContextUtil;
import com.calbedex.v2.utils.DESUtils;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.utils.LogUtil;
import com.calbedex.v2.utils.UrlAddress;

public class RequestConfig {

    /**
     * 当前地址是否由缓存切换而来
     */
    public static boolean isCacheSwitch = false;

    private static final String TAG = "RequestConfig";

    /**
     * 从网络获取服务器地址并缓存, 地址变化时切换
     */
    public static boolean switchCDNByNetwork(Context context) {
        boolean isReachable = ContextUtil.isServerReachable(context);
        if (isReachable && !isCacheSwitch) {
            HttpClientRequest.ResponseResultObject res = HttpClientRequest.requestCDNData(SDKConfig.getCommonCheckUrl(), "GET", null);
            if (res.responseState == HttpClientRequest.ResponseWrapper.OK) {
                String json = res.jsonStr;
                // decryptAddress needs at least 10 characters, two for the type and eight for the
                // key, so shorter bodies are ignored here.
                if (!TextUtils.isEmpty(json) && json.length() > 10) {
                    UrlAddress address = UrlAddress.parseJson(decryptAddress(json));
                    if (address != null) {
                        // exp is in seconds; with exp 3600 the record expires one hour from now.
                        // The raw encrypted body is cached, not the parsed address, and both
                        // values are saved even when the address is unchanged, which extends the
                        // expiry.
                        long  cacheTime = System.currentTimeMillis() + address.exp * 1000L;
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("address_exp", cacheTime).commit();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("address_string", json).commit();

                        if (SDKConfig.DGC_SERVER_URL.equals(address.action_sat)) {
                            if (SDKConfig.DEBUG_VERSION) {
                                Log.d(TAG, "already the latest");
                            }
                            return false;
                        }

                        SDKConfig.DGC_SERVER_URL = address.action_sat;
                        isCacheSwitch = false;
                        LogUtil.i("DsTrackstat", "switch cdn by network");
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Reuses the stored record only while its expiry is still ahead of the current time; the
     * default of 0, when nothing was saved, always counts as expired. A switch made here sets
     * isCacheSwitch, which stops later network switches.
     */
    public static boolean switchCDNByCache(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean isCache = false;
        long longValue = PreferenceManager.getDefaultSharedPreferences(context).getLong("address_exp", 0);
        if (currentTimeMillis < longValue) {
            if (SDKConfig.DEBUG_VERSION) {
                Log.d(TAG, "not expire");
            }
            isCache = true;
        }
        if (isCache) {
            String addressJson = PreferenceManager.getDefaultSharedPreferences(context).getString("address_string", "");
            UrlAddress address = UrlAddress.parseJson(decryptAddress(addressJson));
            if (address != null) {
                if (SDKConfig.DGC_SERVER_URL.equals(address.action_sat)) {
                    LogUtil.d(TAG, "already the latest");
                    return false;
                }
                SDKConfig.DGC_SERVER_URL = address.action_sat;
                isCacheSwitch = true;
                LogUtil.i("DsTrackstat", "switch cdn by cache");
                return true;

            }
        }
        return false;
    }

    /**
     * Splits the record into a two-character type, an eight-character key and the ciphertext. Type
     * 01 decrypts with DESUtils and type 02 with AESUtils. Any other type, input under 10
     * characters or a decryption exception yields null, which parseJson then rejects.
     */
    private static String decryptAddress(String address) {
        if (address == null || address.length() < 10) return null;
        String encryptType = address.substring(0, 2);
        String key = address.substring(2, 10);
        String body = address.substring(10, address.length());

        String decryptStr = null;
        try {
            if (encryptType.equals("01"))  {
                DESUtils cu = new DESUtils(key);
                decryptStr = cu.decrypt(body);
            } else if (encryptType.equals("02")) {
                decryptStr =  AESUtils.decrypt(key, body);
            }
        } catch (Exception e) {
            if (SDKConfig.DEBUG_VERSION) {
                e.printStackTrace();
            }
        }
        return decryptStr;
    }

}
