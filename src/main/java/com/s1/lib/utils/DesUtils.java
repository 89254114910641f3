package com.s1.lib.utils;

/** DES decryption of shipped encrypted assets; those assets are not shipped, so it refuses. */
public class DesUtils {
    /** Always throws: no decoder for shipped encrypted assets is provided. */
    public static String decrypt(String key, String data) {
        throw new IllegalStateException("asset not shipped");
    }
}
