/*
 * A small typed key-value store over one private SharedPreferences file. Each save overload opens
 * an editor, writes one value and commits it synchronously, so the value is stored when the call
 * returns. Each load overload returns the caller's default when the key is absent. If a key is
 * written with one type and read with another, the SharedPreferences getter throws
 * ClassCastException.
 */
package com.sm.cust.sj.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingConfig {

    private static final String TAG = "SettingConfig";
    /**
     * The file is named after TAG, so renaming TAG moves every stored setting into a new, empty
     * file.
     */
    private static final String file = TAG;

    public static void save(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit blocks until the write finishes and returns whether it worked; these methods
        // ignore that result.
        editor.commit();
    }

    public static void save(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void save(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void save(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String load(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Keys are shared across all the overloads, so one key name should always hold the same
        // type.
        return settings.getString(key, defaultValue);
    }

    public static boolean load(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static int load(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static long load(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

}
