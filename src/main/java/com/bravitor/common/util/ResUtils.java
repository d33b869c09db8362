/*
 * Looks resource ids up by name and type in the app's own package, using the context that
 * YdApplication saved, so it works only after that context is set.
 */
package com.bravitor.common.util;

import android.content.Context;

import com.bravitor.common.YdApplication;

/**
 * Ids of the app's resources by name.
 */
public class ResUtils {

    private static int getIdentifier(String name, String type) {
        Context context = YdApplication.getContext();
        // getIdentifier returns 0 when no resource has that name and type, so callers get 0 rather
        // than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColor(String name) {
        return getIdentifier(name, "color");
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }
}
