/*
 * Hashes the string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lower-case hex
 * characters.
 */
package com.privebex.android.payment.wechat;

import java.security.MessageDigest;

/** SHA-1 of a UTF-8 string as lower-case hex. */
final class Sha1Util {
    private Sha1Util() {
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                // The mask gives an int from 0 to 255, so byte -1 prints as ff, and %02x pads
                // small values, such as 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
