/*
 * Stores strings in a private SharedPreferences file, and each key can carry an absolute expiry
 * time saved under the key plus "#expire". Reads check that time first and delete both entries
 * once it has passed.
 */
package com.telralor.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用内的简单字符串存储（SharedPreferences），可带有效期；没有或已过期时返回 null。
 */
public class PreferenceStore {

    private static final String PREFS = "preference_store";
    private static final String EXPIRE_SUFFIX = "#expire";

    private static SharedPreferences prefs() {
        return GameApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        SharedPreferences sp = prefs();
        // -1 means there is no expiry entry. For example, a stored expiry of 1000 read at time
        // 1500 counts as expired, so both entries are removed and null is returned.
        long expire = sp.getLong(key + EXPIRE_SUFFIX, -1L);
        if (expire >= 0 && expire < System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return sp.getString(key, null);
    }

    public static void putString(String key, String value) {
        putString(key, value, -1L);
    }

    /** lifetimeMs 为有效时长（毫秒），-1 表示一直有效 */
    public static void putString(String key, String value, long lifetimeMs) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (lifetimeMs < 0) {
            // Clears any expiry left by an earlier timed put, so the new value never expires.
            editor.remove(key + EXPIRE_SUFFIX);
        } else {
            // Absolute deadline in epoch milliseconds. A lifetime of 0 makes the value expire on
            // any read after the clock moves past the write time.
            editor.putLong(key + EXPIRE_SUFFIX, System.currentTimeMillis() + lifetimeMs);
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
    }
}
