/*
 * Signs text with an RSA private key. initPrivateKey turns a base64 PKCS#8 key into a PrivateKey
 * that sign can reuse, and sign hashes the UTF-8 bytes of text with SHA-256 under that key.
 * Errors, such as a key that is not PKCS#8, reach the caller as exceptions.
 */
package com.sm.cust.sj.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAUtils {

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * @param key a PKCS#8 RSA private key in base64
     */
    public static PrivateKey initPrivateKey(String key) throws Exception {
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /**
     * @return the signature of text, in base64 on one line
     */
    public static String sign(String text, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        // A verifier must hash the same UTF-8 bytes, or the signature will not match.
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
