package com.privebex.lib.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Request signing: MD5 of the parameters sorted by name as k=v& pairs followed by the key. */
public class SignUtils {
    /** md5("a=1&b=2&" + key) over the non-null parameters sorted by name. */
    public static String sign(HashMap<String, Object> params, String key) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
                if (e.getValue() != null) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return Md5Util.md5(sb.append(key == null ? "" : key).toString());
    }
}
