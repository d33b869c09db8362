/*
 * String helpers: blank means null or only whitespace, so " " is blank; urlEncode does UTF-8 form
 * encoding and turns the checked encoding error into an unchecked one.
 */
package com.bravitor.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ObjectUtil {

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
