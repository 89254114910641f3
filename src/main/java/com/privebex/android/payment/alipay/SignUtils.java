/*
 * Signs order content with an RSA private key given as Base64-encoded PKCS#8 bytes, giving the
 * signature text for an Alipay order.
 */
package com.privebex.android.payment.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** RSA (SHA1withRSA) signature of an Alipay order string, Base64; null when the key does not sign. */
final class SignUtils {
    private SignUtils() {
    }

    static String sign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for null before using the signature.
            return null;
        }
    }
}
