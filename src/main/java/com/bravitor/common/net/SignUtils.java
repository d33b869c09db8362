package com.bravitor.common.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs requests with MD5 over UTF-8, as lowercase hex:
 * getSign = md5(appId + content + ext + key), all 32 digits;
 * getSign16 = md5(data + key), its middle 16 digits (8 to 24).
 */
public class SignUtils {

    public static String getSign(String appId, String content, String ext, String key) {
        return md5(appId + content + ext + key);
    }

    public static String getSign16(String data, String key) {
        return md5(data + key).substring(8, 24);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
