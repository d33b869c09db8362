/*
 * Builds the two strings the YD requests use: ext, a JSON object of build and device facts, and
 * the sorted key=value text from which both the sign and the form body are made.
 */
package com.bravitor.common.util;

import android.os.Build;

import com.galrarex.tfzhs.shuyouzfzk2.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class PackageUtils {

    /**
     * The app's and the device's facts, as JSON object text.
     */
    public static String buildExt() {
        JSONObject ext = new JSONObject();
        try {
            ext.put("packageName", BuildConfig.APPLICATION_ID);
            ext.put("versionName", BuildConfig.VERSION_NAME);
            ext.put("versionCode", BuildConfig.VERSION_CODE);
            ext.put("brand", Build.BRAND);
            ext.put("model", Build.MODEL);
            ext.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ext.toString();
    }

    /**
     * key=value pairs joined by &amp;, keys sorted, so that a sign over them is stable.
     */
    public static String mapToString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a natural-order TreeMap sorts the keys whatever order the given map uses,
        // so a reverse-ordered map of a, c, b still yields a=1&b=2&c=3.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
