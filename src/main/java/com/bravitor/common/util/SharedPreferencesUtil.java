/*
 * Reads and writes string and boolean values in the private "yd_sdk" preferences of the context
 * YdApplication saved; YdTool keeps the policy URLs here, and the privacy tests read is_agree.
 */
package com.bravitor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravitor.common.YdApplication;

public class SharedPreferencesUtil {

    private static SharedPreferences preferences() {
        return YdApplication.getContext().getSharedPreferences("yd_sdk", Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key) {
        return getStringValue(key, "");
    }

    public static String getStringValue(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void setStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get straight
        // afterwards already sees the value.
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void setBooleanValue(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
