/*
 * Sends one form POST per call on a new thread and hands the outcome to the listener on the main
 * thread through a Handler on the main looper. The body is PackageUtils.mapToString of the params,
 * the same sorted text that YdTool signs. Every outcome, whether a reply or an exception, ends in
 * exactly one listener call.
 */
package com.bravitor.common.util.http;

import android.os.Handler;
import android.os.Looper;

import com.bravitor.common.util.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUrlConnectionUtil {

    /**
     * Posts params as a form body off the main thread; values go in as given, so callers encode
     * them first. The listener runs on the main thread.
     */
    public static void postWithUrlEncodeInBody(final String url, final Map<String, Object> params,
            final HttpResponseListener listener) {
        // One new thread per request, with nothing queued or pooled; the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Connecting and reading each give up after 10 seconds; the timeout exception
                    // lands in the catch below and is reported as -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(PackageUtils.mapToString(params).getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    // For a non-200 reply the listener gets the status line's message, not the
                    // body, because only an HTTP_OK body is read.
                    text = connection.getResponseMessage();
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            // Reads 4096-byte chunks until read returns -1 at end of stream;
                            // writing only n bytes keeps stale bytes of a short last chunk out.
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                content.write(buffer, 0, n);
                            }
                        }
                        // Bytes are gathered first and decoded once, so a UTF-8 character that
                        // spans two chunks still decodes whole.
                        text = content.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Any exception, from a malformed URL to a timeout, becomes status -1 with the
                    // exception's text, so onFail always has a code.
                    code = -1;
                    text = e.toString();
                }
                // Copied into finals so that the main-thread Runnable can capture them.
                final int statusCode = code;
                final String result = text;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The same 200 test as above picks onSuccess; -1 and every other code go
                        // to onFail.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFail(statusCode, result);
                        }
                    }
                });
            }
        }).start();
    }
}
