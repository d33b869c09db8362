/*
 * Sends the requests that every channel makes to the YD server: device activation, switch
 * parameters and notice, and shows a notice dialog. Each request goes through post, which adds
 * appID and a sign, takes the action's URL from the app config and sends it with
 * HttpUrlConnectionUtil. The reply reaches the caller's OnResultListener on the main thread, as
 * code 1 with the text of the content object or as code 0. getSdkSwitchParam keeps the policy URLs
 * in shared preferences so they outlive the call.
 */
package com.bravitor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.bravitor.common.listener.OnResultListener;
import com.bravitor.common.net.SignUtils;
import com.bravitor.common.util.ObjectUtil;
import com.bravitor.common.util.PackageUtils;
import com.bravitor.common.util.SharedPreferencesUtil;
import com.bravitor.common.util.http.HttpResponseListener;
import com.bravitor.common.util.http.HttpUrlConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the YD server that every channel shares.
 */
public class YdTool {

    private YdTool() {

    }

    public static YdTool getInstance() {
        return YdToolHolder.INSTANCE;
    }

    /**
     * The holder class is initialised, creating INSTANCE, on the first getInstance call; JVM class
     * initialisation makes that happen once even across threads.
     */
    private static final class YdToolHolder {
        private static final YdTool INSTANCE = new YdTool();
    }

    public void deviceActive(String appId, String openKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("ext", PackageUtils.buildExt());
        post("ACTION_DEVICE_ACTIVE", appId, openKey, params, new OnResultListener() {
            @Override
            public void onResult(int code, String result) {
                // The activation outcome is only logged; the caller gets nothing back.
                Log.d("YD", String.format("device active result(%s - %s)", code, result));
            }
        });
    }

    /**
     * Saves the YINSI_URL and AGREE_URL that the server switches on; the listener runs whatever
     * the outcome.
     */
    public void getSdkSwitchParam(String appId, String openKey, final OnResultListener listener) {
        post("ACTION_GET_SWITCH_PARAM", appId, openKey, new HashMap<String, Object>(),
                new OnResultListener() {
                    @Override
                    public void onResult(int code, String result) {
                        // result is the text of the server's content object only when code is 1,
                        // so nothing else is parsed.
                        if (code == 1) {
                            try {
                                JSONObject content = new JSONObject(result);
                                for (String key : new String[]{"YINSI_URL", "AGREE_URL"}) {
                                    // optString gives "" for an absent key, so a missing or blank
                                    // URL leaves any value stored earlier in place.
                                    if (ObjectUtil.isNotBlank(content.optString(key))) {
                                        SharedPreferencesUtil.setStringValue(key,
                                                content.getString(key));
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("YD", "switch param parse exception", e);
                            }
                        }
                        // Called after the try, so the listener runs on success, on code 0 and
                        // when parsing fails.
                        listener.onResult(code, result);
                    }
                });
    }

    /**
     * Answers onResult(1, notice) when the server has a notice, else onResult(0, ...).
     */
    public static void getNoticeInfo(String appId, String openKey, String channel,
            final OnResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channel);
        post("ACTION_GET_NOTICE", appId, openKey, params, new OnResultListener() {
            @Override
            public void onResult(int code, String result) {
                String notice = "";
                try {
                    // With code 0, result is error text or a raw reply rather than a content
                    // object, so it is not parsed.
                    notice = code == 1 ? new JSONObject(result).optString("notice") : "";
                } catch (JSONException e) {
                    Log.e("YD", "notice parse exception", e);
                }
                // A blank notice counts as none: content {"notice":" "} answers onResult(0, that
                // content text).
                if (ObjectUtil.isNotBlank(notice)) {
                    listener.onResult(1, notice);
                } else {
                    listener.onResult(0, result);
                }
            }
        });
    }

    public static void showNoticeDialog(Activity activity, String notice) {
        // A null button listener leaves the dialog to close on its own when the button is pressed.
        new AlertDialog.Builder(activity).setTitle("公告").setMessage(notice)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Signs params with appID and posts them to the config's URL for action; a reply with
     * statusCode 200 answers onResult(1, its content), anything else onResult(0, ...).
     */
    private static void post(final String action, String appId, String openKey,
            Map<String, Object> params, final OnResultListener listener) {
        // params is changed in place: appID goes in before signing so the sign covers it, and sign
        // is added afterwards, so it is not part of the signed text.
        params.put("appID", appId);
        // Example: {appID=10001, channelId=x} becomes appID=10001&channelId=x; getSign16 hashes
        // that text with openKey appended, and the 16 hex digits are URL-encoded because the body
        // writer sends values as given.
        params.put("sign", ObjectUtil.urlEncode(
                SignUtils.getSign16(PackageUtils.mapToString(params), openKey)));
        // An action missing from the config yields "" as the URL, which throws in the request
        // thread and arrives as onFail(-1, ...).
        HttpUrlConnectionUtil.postWithUrlEncodeInBody(YdConfigUtil.getStringValueInConfig(action),
                params, new HttpResponseListener() {
                    @Override
                    public void onSuccess(String content) {
                        Log.d("YD", action + " request is success " + content);
                        try {
                            JSONObject obj = new JSONObject(content);
                            // A non-200 statusCode, or a missing statusCode or content key
                            // (JSONException), falls through to the code-0 answer.
                            if (obj.getInt("statusCode") == 200) {
                                listener.onResult(1, obj.getJSONObject("content").toString());
                                // Returning here skips the code-0 call below, so the listener runs
                                // exactly once.
                                return;
                            }
                        } catch (JSONException e) {
                            Log.e("YD", action + " parse exception", e);
                        }
                        listener.onResult(0, content);
                    }

                    @Override
                    public void onFail(int statusCode, String error) {
                        Log.e("YD", String.format("%s request fail(%s - %s)", action, statusCode,
                                error));
                        // A transport failure reaches the caller as code 0 with the error text,
                        // e.g. onFail(500, message) becomes onResult(0, message).
                        listener.onResult(0, error);
                    }
                });
    }
}
