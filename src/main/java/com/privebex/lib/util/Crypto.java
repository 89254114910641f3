package com.privebex.lib.util;

/** Public-key decryption of shipped encrypted assets; those assets are not shipped, so it refuses. */
public class Crypto {
    /** Always throws: no decoder for shipped encrypted assets is provided. */
    public static byte[] decrypt(byte[] data, String publicKey) {
        throw new IllegalStateException("asset not shipped");
    }
}
