/*
 * Loads assets/app_config.properties as UTF-8 into one shared Properties and looks keys up there;
 * YdTool uses it to map an action name such as ACTION_DEVICE_ACTIVE to its URL.
 */
package com.bravitor.common;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the app config file, assets/app_config.properties.
 */
public class YdConfigUtil {

    private static Properties config;

    /**
     * The file is read once, on the first call.
     */
    public static synchronized String getStringValueInConfig(String key) {
        // A failed load still leaves config non-null but empty, so it is not retried and every key
        // then gives "".
        if (config == null) {
            config = new Properties();
            try (InputStream in = YdApplication.getContext().getAssets().open("app_config.properties")) {
                config.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                Log.e("YD", "read app config exception", e);
            }
        }
        return config.getProperty(key, "");
    }
}
