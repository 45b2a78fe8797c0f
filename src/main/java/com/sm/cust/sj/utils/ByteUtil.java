/*
 * Lower-case hex of byte arrays, for md5 digests and tag uids: {4, 1, 1, 1} gives "04010101", and
 * the byte -1 gives "ff".
 */
package com.sm.cust.sj.utils;

public class ByteUtil {

    /**
     * @return the bytes as lower-case hex, two digits each
     */
    public static String hexToStr(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
