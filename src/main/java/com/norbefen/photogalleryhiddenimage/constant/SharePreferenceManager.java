/*
 * Stores and reads single string and int values by key in one private shared-preferences file,
 * "gdb", which all four methods share; each read falls back to the caller's default when the key
 * is absent.
 */
package com.norbefen.photogalleryhiddenimage.constant;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {
    public static void SaveStringData(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later read already sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences("gdb", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String GetStringData(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("gdb", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void SaveIntgData(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("gdb", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int GetIntData(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("gdb", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
