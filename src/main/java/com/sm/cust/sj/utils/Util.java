/*
 * Hashing and connectivity helpers. Both md5 methods give 32 lower-case hex digits through
 * ByteUtil, one over a string's UTF-8 bytes and one over a file's contents. isNetworkConnected
 * asks the ConnectivityManager about the active network.
 */
package com.sm.cust.sj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    public static String md5(String text) {
        return ByteUtil.hexToStr(newMd5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(File file) throws Exception {
        MessageDigest digest = newMd5();
        try (InputStream in = new FileInputStream(file)) {
            // Reading in 8192-byte chunks keeps memory use flat for large files such as videos;
            // try-with-resources closes the stream even when a read fails.
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                digest.update(buf, 0, n);
            }
        }
        return ByteUtil.hexToStr(digest.digest());
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
