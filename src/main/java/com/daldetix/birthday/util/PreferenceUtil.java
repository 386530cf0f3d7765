/*
 * Every call fetches the "birthday" preferences file from the application context, so all callers
 * see the same values. Writes use apply(), which changes the in-memory values at once and saves to
 * disk in the background.
 */
package com.daldetix.birthday.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldetix.birthday.MyApplication.MyApplication;

/**
 * The user's birth time and expected lifespan, kept in the app's preferences.
 */
public class PreferenceUtil {
    /** Birth time, "yyyy-MM-dd HH:mm:ss". */
    public static final String BIRTH_TIME = "BIRTH_TIME";
    /** Expected lifespan in whole years. */
    public static final String AGE = "AGE";
    /** True once the user has set the birth time. */
    public static final String SETTING_TIME = "SETTING_TIME";
    /**
     * Values to pass as def to getString for BIRTH_TIME and AGE, in the same formats as the stored
     * values.
     */
    public static final String BIRTH_TIME_DEFAULT = "1990-01-01 00:00:00";
    public static final String AGE_DEFAULT = "80";

    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("birthday", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return preferences().getString(key, def);
    }

    public static boolean getBool(String key, boolean def) {
        return preferences().getBoolean(key, def);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void putBool(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
