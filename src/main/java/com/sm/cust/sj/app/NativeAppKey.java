/*
 * Returns a key string from the bundled native library through JNI.
 */
package com.sm.cust.sj.app;

public class NativeAppKey {

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * @return private key provided by the native library
     */
    public native String getPrivateKeyFromJNI();

}
