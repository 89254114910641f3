/*
 * Stand-in for the MD5 helper of China Unicom's WoPlus open payment SDK: lower-case hex MD5 of the UTF-8 text.
 */
package com.unicom.woopenchannelsmspayment.utiltools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
    public static String MD5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
