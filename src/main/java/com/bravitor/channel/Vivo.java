/*
 * Connects the shared ChannelModel interface to the vivo union SDK, pairing vivo login, payment
 * and exit with signed HTTP calls to endpoints whose URLs come from YdConfigUtil. One lazily
 * created instance holds the session state. init stores the app id, open key and callback,
 * registers the account listener and resolves the media channel id; a vivo login then triggers
 * reportLogin, which replaces the user fields with the server's values and reports success to the
 * YdCallBack. Payment runs as a chain of asynchronous steps: pay caches order details under
 * orderNo, getPayOrderId gets a server order, getSignature gets a signature, and payVivo hands the
 * signed data to the SDK. report forwards role events to onEventCreateRole, which also caches the
 * role data that later orders read for zone and role ids, and every hook apart from
 * attachBaseContext is empty.
 */
package com.bravitor.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.bravitor.common.ChannelModel;
import com.bravitor.common.YdConfigUtil;
import com.bravitor.common.YdTool;
import com.bravitor.common.listener.OnResultListener;
import com.bravitor.common.listener.YdCallBack;
import com.bravitor.common.net.SignUtils;
import com.bravitor.common.util.ObjectUtil;
import com.bravitor.common.util.PackageUtils;
import com.bravitor.common.util.SharedPreferencesUtil;
import com.bravitor.common.util.ToastUtils;
import com.bravitor.common.util.http.HttpResponseListener;
import com.bravitor.common.util.http.HttpUrlConnectionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run init before the other entry points: the account listener, mYdCallBack, ydAppId and ydOpenKey
 * are set only there, and the request callbacks read them.
 */
public class Vivo implements ChannelModel {

    /**
     * Static and shared across the process; sent as appID in every request body built here and
     * passed to the signing helpers and YdTool.
     */
    public static String ydAppId;
    /**
     * Empty until a reportLogin response supplies the account uid; after that it goes into the ext
     * info, the order JSON and role reports.
     */
    private String ydUid = "";
    /**
     * Signing key passed to SignUtils and YdTool; none of the parameter maps built here contains
     * it.
     */
    public static String ydOpenKey;
    /**
     * First set from the vivo login callback, then overwritten by the name returned from
     * reportLogin.
     */
    private String ydUserName = "";
    /**
     * A non-blank value is what pay treats as being logged in; like ydUserName it is replaced by
     * the server's openId after reportLogin succeeds.
     */
    private String ydOpenId = "";
    /**
     * Media channel id: empty at construction, set to the config CHANNEL in init, then possibly
     * replaced by a cached or fetched channel in getVivoChannel.
     */
    private String channelAdid = "";
    /**
     * Receives init, login and logout results; it is null until init runs, and the account
     * listener calls it.
     */
    public YdCallBack mYdCallBack;

    /**
     * Private so that VivoHolder holds the only instance.
     */
    private Vivo() {

    }

    public static Vivo getInstance() {
        return VivoHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes VivoHolder on the first getInstance call, and class
     * initialization is thread-safe, so exactly one Vivo is created.
     */
    private static final class VivoHolder {
        private static final Vivo INSTANCE = new Vivo();
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        // Enables multidex class loading for the application before any SDK classes are used.
        MultiDex.install(application);
    }

    @Override
    public void appOnCreate(Application application) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void init(final Activity activity, String appId, String openKey,
            YdCallBack ydCallBack) {
        VivoUnionSDK.onPrivacyAgreed(activity); //隐私协议同意后调用
        ydAppId = appId;
        ydOpenKey = openKey;
        mYdCallBack = ydCallBack;
        // Defaults the media channel to the configured channel, so reportLogin has a value even if
        // the channel lookup has not finished or finds nothing.
        channelAdid = YdConfigUtil.getStringValueInConfig("CHANNEL");
        deviceActiveAndInitVivo(activity);
    }

    public void deviceActiveAndInitVivo(final Activity activity) {
        // The listener is registered before init reports success, so a later login call has
        // somewhere to deliver its result.
        registerVivo(activity);
        getVivoChannel();
        // Success is reported at once; getVivoChannel's request is asynchronous and is not
        // awaited, so channelAdid may still hold the config value at this point.
        mYdCallBack.onInitResult(1, "init success");
    }

    private void registerVivo(final Activity activity) {
        // The SDK delivers login, logout and login-cancel events here for the life of the process.
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                Log.d("YD", String.format("vivo onVivoAccountLogin(%s - %s)", userName, openId));
                // Both values are stored before reportLogin because it signs and sends them.
                ydUserName = userName;
                ydOpenId = openId;
                reportLogin(activity);
            }

            @Override
            public void onVivoAccountLogout(int logoutCode) {
                Log.d("YD", "vivo onVivoAccountLogout");
                // Logout is passed straight to the game callback, without clearing the stored user
                // fields.
                mYdCallBack.onLogout();
            }

            @Override
            public void onVivoAccountLoginCancel() {
                Log.d("YD", "vivo onVivoAccountLoginCancel");
                // Cancellation is reported as result code 0 with a message meaning "login
                // cancelled".
                mYdCallBack.onLoginResult(0, "取消登陆");
            }
        });
    }

    private void getVivoChannel() {
        // A channel cached by an earlier successful lookup skips the network request entirely.
        String mediaChannel = SharedPreferencesUtil.getStringValue("media_channel");
        if (!TextUtils.isEmpty(mediaChannel)) {
            channelAdid = mediaChannel;
            Log.d("YD", "vivo active:" + mediaChannel);
            // Device activation runs on every path through this method: here, after parsing a
            // response, and after a failed request.
            YdTool.getInstance().deviceActive(ydAppId, ydOpenKey);
            return;
        }
        // The sign is computed over the appID and ext entries before sign itself is added, so it
        // does not cover itself.
        Map<String, Object> params = new HashMap<>();
        params.put("appID", ydAppId);
        params.put("ext", PackageUtils.buildExt());
        String sign = ObjectUtil.urlEncode(
                SignUtils.getSign16(PackageUtils.mapToString(params), ydOpenKey));
        params.put("sign", sign);

        Log.d("YD", "vivo getVivoChannel:" + PackageUtils.mapToString(params));
        HttpUrlConnectionUtil
                .postWithUrlEncodeInBody(
                        YdConfigUtil.getStringValueInConfig("ACTION_GET_CHANNEL"), params,
                        new HttpResponseListener() {
                            @Override
                            public void onSuccess(String content) {
                                Log.d("YD", "vivo get channel request is success " + content);
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    int statusCode = obj.getInt("statusCode");
                                    // Only status 200 is read; any other status, or a missing
                                    // field that throws, leaves channelAdid at the config value.
                                    if (statusCode == 200) {
                                        JSONObject contentObj = obj.getJSONObject("content");
                                        String vivoChannelId = contentObj.getString("channelId");
                                        // The result is kept and cached only when non-empty and
                                        // different from the config CHANNEL; if the server returns
                                        // the configured channel, nothing is cached and the next
                                        // launch asks again.
                                        if (!TextUtils.isEmpty(vivoChannelId) && !vivoChannelId
                                                .equals(YdConfigUtil.getStringValueInConfig("CHANNEL"))) {
                                            channelAdid = vivoChannelId;
                                            SharedPreferencesUtil
                                                    .setStringValue("media_channel",
                                                            vivoChannelId);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("YD", "vivo get channel request success parse exception",
                                            e);
                                }
                                // Activation happens after the response is handled, whatever the
                                // parse outcome.
                                YdTool.getInstance().deviceActive(ydAppId, ydOpenKey);
                            }

                            @Override
                            public void onFail(int statusCode, String error) {
                                Log.e("YD", String.format("vivo get channel request fail(%s - %s)",
                                        statusCode, error));
                                YdTool.getInstance().deviceActive(ydAppId, ydOpenKey);
                            }
                        });
    }

    @Override
    public void login(final Activity activity) {
        Log.d("YD", "vivo to login");
        // The outcome arrives through the account listener registered in registerVivo, not through
        // a return value.
        VivoUnionSDK.login(activity);
    }

    @Override
    public void loginOut(final Activity activity) {

    }

    @Override
    public void pay(final Activity activity, String appId, String openKey, String orderNo,
            String merchandiseName, String userId, String productNo, int totalFee,
            String appUserId, String notifyUrl) {
        // Without an openId there is no logged-in user: the method shows "please log in first" on
        // the UI thread and sends no request.
        if (ObjectUtil.isBlank(ydOpenId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(activity, "请先登陆");
                }
            });
            return;
        }
        JSONObject orderInfo = new JSONObject();
        try {
            // These three values are cached because the order response identifies the order only
            // by cpOrderNo; its callback reloads price, name and reservedParams from this entry.
            orderInfo.put("price", totalFee);
            orderInfo.put("orderName", merchandiseName);
            orderInfo.put("reservedParams", appUserId);
        } catch (JSONException e) {
            Log.e("YD", "vivo pay exception", e);
        }
        // Stored under orderNo; the getPayOrderId callback finds it again only if the server
        // echoes that value as cpOrderNo.
        SharedPreferencesUtil.setStringValue(orderNo, orderInfo.toString());
        getPayOrderId(activity, orderNo, merchandiseName, productNo, totalFee, appUserId,
                notifyUrl);
    }

    private void getPayOrderId(final Activity activity, String orderNo, String merchandiseName,
            String productNo, int totalFee, String reParams, String notifyUrl) {
        // Produces a 14-digit local timestamp such as yyyyMMddHHmmss, taken from the device clock
        // and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);// 设置日期格式
        Calendar calendar = Calendar.getInstance();
        String date = df.format(calendar.getTime());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("openUserId", ydOpenId);
            jsonObject.put("nickName", ydUserName);
            jsonObject.put("productNo", productNo);
            // amount and orderAmount both carry totalFee as a string; for example, 600 becomes
            // "600".
            jsonObject.put("amount", "" + totalFee);
            jsonObject.put("callbackUrl", notifyUrl);
            jsonObject.put("simpleCode", YdConfigUtil.getStringValueInConfig("CHANNEL"));
            jsonObject.put("uid", ydUid);
            jsonObject.put("reservedParams", reParams);
            jsonObject.put("version", "1.0.0");
            jsonObject.put("cpId", YdConfigUtil.getStringValueInConfig("VIVO_CPID"));
            jsonObject.put("appCode", YdConfigUtil.getStringValueInConfig("VIVO_APPID"));
            jsonObject.put("orderTime", date);
            jsonObject.put("orderAmount", "" + totalFee);
            jsonObject.put("signMethod", "MD5");
            jsonObject.put("orderTitle", merchandiseName);
            jsonObject.put("orderDesc", merchandiseName);
            jsonObject.put("extInfo", "Payment3.0.1");
            // role_info is written by onEventCreateRole; zoneId and roleId are added only when the
            // cached role JSON has those keys.
            String userInfo = SharedPreferencesUtil.getStringValue("role_info", "");
            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject contentObj = new JSONObject(userInfo);
                if (contentObj.has("zoneid")) {
                    jsonObject.put("zoneId", contentObj.getInt("zoneid"));
                    Log.d("YD", "vivo submitOrder zoneId:" + contentObj.getInt("zoneid"));
                }
                if (contentObj.has("roleid")) {
                    jsonObject.put("roleId", contentObj.getString("roleid"));
                    Log.d("YD", "vivo submitOrder roleId:" + contentObj.getString("roleid"));
                }
            }

        } catch (JSONException e) {
            Log.e("YD", "vivo pay submit parse exception", e);
        }
        // ext carries the current ydUid and channelAdid alongside the package data.
        String ext = getExtInfo();
        String content = jsonObject.toString();
        Map<String, Object> params = new HashMap<>();
        params.put("appID", ydAppId);
        params.put("json", ObjectUtil.urlEncode(content));
        params.put("ext", ObjectUtil.urlEncode(ext));
        // The sign covers the raw JSON and ext strings, while the body carries their URL-encoded
        // forms.
        params.put("sign", ObjectUtil
                .urlEncode(SignUtils.getSign(ydAppId, content, ext, ydOpenKey)));

        HttpUrlConnectionUtil
                .postWithUrlEncodeInBody(YdConfigUtil.getStringValueInConfig("ACTION_GET_ORDER"),
                        params, new HttpResponseListener() {
                            @Override
                            public void onSuccess(String content) {
                                Log.d("YD", "vivo pay request is success " + content);
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    int statusCode = obj.getInt("statusCode");
                                    if (statusCode == 200) {
                                        JSONObject contentObj = obj.getJSONObject("content");
                                        // orderNo is the server's order number and goes to vivo as
                                        // the cp order number; cpOrderNo is only used to find the
                                        // cached order.
                                        String vivoOrderId = contentObj.getString("orderNo");
                                        String notifyUrl = contentObj.getString("notifyUrl");
                                        // If no entry matches, the lookup returns "" and new
                                        // JSONObject("") throws, so the catch below shows "payment
                                        // failed".
                                        String orderInfo = SharedPreferencesUtil
                                                .getStringValue(
                                                        contentObj.getString("cpOrderNo"), "");
                                        JSONObject json = new JSONObject(orderInfo);
                                        int cpPrice = json.getInt("price");
                                        String cpProductName = json.getString("orderName");
                                        String reservedParams = json.getString("reservedParams");
                                        // An empty reservedParams is replaced with "1"; for
                                        // example, appUserId "" becomes extInfo "1".
                                        if (TextUtils.isEmpty(reservedParams)) {
                                            reservedParams = "1";
                                        }
                                        // A JSONException from getSignature is also caught below
                                        // and shown as a payment failure.
                                        getSignature(activity, vivoOrderId, notifyUrl, cpPrice,
                                                reservedParams, cpProductName);
                                    } else {
                                        // Any status other than 200 shows "payment failed"; no
                                        // result goes to mYdCallBack.
                                        ToastUtils.showShort(activity, "支付失败");
                                    }
                                } catch (Exception e) {
                                    Log.e("YD", "vivo pay request parse exception", e);
                                    ToastUtils.showShort(activity, "支付失败");
                                }
                            }

                            @Override
                            public void onFail(int statusCode, String error) {
                                Log.e("YD", String
                                        .format("vivo pay request fail(%s - %s)", statusCode,
                                                error));
                                ToastUtils.showShort(activity, "支付失败");
                            }
                        });

    }

    /**
     * Asks the server to sign the vivo payment fields; on success, payVivo receives the server's
     * sign and signData.
     */
    private void getSignature(Activity activity, String vivoOrderId, String notifyUrl, int cpPrice,
            String reservedParams, String cpProductName) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        params.put("simpleCode", YdConfigUtil.getStringValueInConfig("CHANNEL"));
        params.put("appCode", YdConfigUtil.getStringValueInConfig("VIVO_APPID"));
        params.put("appID", ydAppId);

        JSONObject jsonObject = new JSONObject();
        // appId and the product fields come from config and the cached order; orderAmount is the
        // cached price, so 600 becomes "600".
        jsonObject.put("appId", YdConfigUtil.getStringValueInConfig("VIVO_APPID"));
        jsonObject.put("cpOrderNumber", vivoOrderId);
        jsonObject.put("extInfo", reservedParams);
        jsonObject.put("notifyUrl", notifyUrl);
        jsonObject.put("orderAmount", "" + cpPrice);
        jsonObject.put("productDesc", cpProductName);
        jsonObject.put("productName", cpProductName);

        String signData = jsonObject.toString();
        // Only signData is URL-encoded; simpleCode, appCode and appID go into the body as they
        // are.
        params.put("signData", ObjectUtil.urlEncode(signData));
        HttpUrlConnectionUtil
                .postWithUrlEncodeInBody(YdConfigUtil.getStringValueInConfig("ACTION_GET_SIGN"),
                        params, new HttpResponseListener() {
                            @Override
                            public void onSuccess(String content) {
                                Log.d("YD", "vivo sign request is success " + content);
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    int statusCode = obj.getInt("statusCode");
                                    // A status other than 200, an empty sign or a parse error ends
                                    // the flow with only a log line; no toast or callback follows.
                                    if (statusCode == 200) {
                                        JSONObject contentObj = obj.getJSONObject("content");
                                        String sign = contentObj.getString("sign");
                                        String signData = contentObj.getString("signData");
                                        if (TextUtils.isEmpty(sign)) {
                                            return;
                                        }
                                        Log.d("YD", "vivo sign data: " + signData);
                                        // The server's signData, not the locally built JSON, is
                                        // what payVivo turns into the SDK order.
                                        payVivo(activity, sign, signData);
                                    }
                                } catch (Exception e) {
                                    Log.e("YD", "vivo sign success parse exception", e);
                                }
                            }

                            @Override
                            public void onFail(int statusCode, String error) {
                                Log.e("YD", String
                                        .format("vivo sign request fail(%s - %s)", statusCode,
                                                error));
                            }
                        });
    }

    private void payVivo(Activity activity, String sign, String signData)
            throws JSONException {
        // Every field is read from the server's signData, so a missing key throws out to
        // getSignature's catch before the SDK is called.
        JSONObject contentObj = new JSONObject(signData);
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        builder.setAppId(YdConfigUtil.getStringValueInConfig("VIVO_APPID"))
                .setCpOrderNo(contentObj.getString("cpOrderNumber"))
                .setExtInfo(contentObj.getString("extInfo"))
                .setNotifyUrl(contentObj.getString("notifyUrl"))
                .setOrderAmount(contentObj.getString("orderAmount"))
                .setProductDesc(contentObj.getString("productDesc"))
                .setProductName(contentObj.getString("productName"))
                .setVivoSignature(sign)
                .setExtUid(ydOpenId);
        VivoPayInfo vivoPayInfo = builder.build();
        // The SDK result is only logged; the game learns nothing of the payment outcome from the
        // code shown.
        VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo orderResult) {
                Log.d("YD", String.format("vivo pay result(%s - %s)", code, orderResult.toString()));
            }
        });
    }

    /**
     * Registers the vivo login with the server; success replaces the local identity with the
     * server's and reports login code 1.
     */
    private void reportLogin(final Activity activity) {
        String ext = getExtInfo();
        Log.e("YD", "vivo report login ext:" + ext);
        Map<String, Object> params = new HashMap<>();
        // adId and channelId both carry channelAdid, since getVivoChannelAdid returns that field.
        params.put("adId", channelAdid);
        params.put("appID", ydAppId);
        params.put("ext", ext);
        // The nickname is URL-encoded once before signing, so the signed string holds the encoded
        // form.
        params.put("nickName", ObjectUtil.urlEncode(ydUserName));
        params.put("simpleCode", YdConfigUtil.getStringValueInConfig("CHANNEL"));
        params.put("openUserId", ydOpenId);
        params.put("channelId", getVivoChannelAdid());

        String sign = ObjectUtil.urlEncode(
                SignUtils.getSign16(PackageUtils.mapToString(params), ydOpenKey));

        // After signing, the already-encoded nickname is encoded a second time for the body, so
        // the sent value and the signed value differ in form.
        String nickName = ObjectUtil.urlEncode(params.get("nickName").toString());
        params.put("nickName", nickName);
        params.put("sign", sign);
        HttpUrlConnectionUtil
                .postWithUrlEncodeInBody(
                        YdConfigUtil.getStringValueInConfig("ACTION_REPORT_LOGIN"), params,
                        new HttpResponseListener() {
                            @Override
                            public void onSuccess(String content) {
                                Log.d("YD", "vivo report login request is success");
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    int statusCode = obj.getInt("statusCode");
                                    if (statusCode == 200) {
                                        JSONObject contentObj = obj.getJSONObject("content");
                                        // These three fields are overwritten with the server's
                                        // values, which later ext info, orders and role reports
                                        // use.
                                        ydUid = contentObj.getString("uid");
                                        ydUserName = contentObj.getString("userName");
                                        ydOpenId = contentObj.getString("openId");
                                        String authState = contentObj.getString("authState");
                                        String age = contentObj.getString("age");
                                        String token = contentObj.getString("token");
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("uid", ydUid);
                                        // The user name is passed to the game under the key "key".
                                        jsonObject.put("key", ydUserName);
                                        jsonObject.put("openId", ydOpenId);
                                        jsonObject.put("authState", authState);
                                        jsonObject.put("age", age);
                                        jsonObject.put("token", token);
                                        jsonObject
                                                .put("birthday", contentObj.getString("birthday"));
                                        jsonObject.put("channelId",
                                                YdConfigUtil.getStringValueInConfig("CHANNEL"));
                                        // Login succeeds with code 1 and a JSON string; any
                                        // missing field above throws first and is reported as a
                                        // failure instead.
                                        mYdCallBack.onLoginResult(1, jsonObject.toString());

                                        // The notice is fetched only after a successful login, and
                                        // the dialog is shown only when the result status is 1.
                                        YdTool.getNoticeInfo(ydAppId, ydOpenKey,
                                                YdConfigUtil.getStringValueInConfig("CHANNEL"),
                                                new OnResultListener() {
                                                    @Override
                                                    public void onResult(int statusCode,
                                                            String result) {
                                                        if (statusCode == 1) {
                                                            YdTool.showNoticeDialog(activity,
                                                                    result);
                                                        }
                                                    }
                                                });

                                    } else {
                                        // Non-200 status is reported as code 0 with a message
                                        // meaning "login failed".
                                        mYdCallBack.onLoginResult(0, "登陆失败");
                                    }
                                } catch (Exception e) {
                                    Log.e("YD",
                                            "vivo report login success parse exception", e);
                                    mYdCallBack.onLoginResult(0, "登陆失败");
                                }
                            }

                            @Override
                            public void onFail(final int statusCode, final String error) {
                                // A failed request reports code 0, then shows the HTTP status and
                                // error text in a long toast on the UI thread.
                                mYdCallBack.onLoginResult(0, "登陆失败");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity,
                                                "登录异常. 错误码: " + statusCode + ", 错误信息: "
                                                        + error,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {

    }

    /**
     * vivo媒体渠道号
     */
    public String getVivoChannelAdid() {
        // Returns the current value, which can change once the asynchronous channel lookup
        // finishes.
        return channelAdid;
    }

    /**
     * Adds the current ydUid and channelAdid to the package ext JSON; if that JSON cannot be
     * parsed, the unmodified ext string is returned.
     */
    public String getExtInfo() {
        String ext = PackageUtils.buildExt();
        try {
            JSONObject extInfoObject = new JSONObject(ext);
            extInfoObject.put("YDAccountUserId", ydUid);
            extInfoObject.put("channelId", channelAdid);
            return extInfoObject.toString();
        } catch (JSONException e) {
            Log.e("YD", "vivo getExtInfo parse exception", e);
        }
        return ext;
    }

    public void onEventCreateRole(String data) {
        // Saved before parsing, so even an unknown type or malformed JSON still replaces the role
        // data that getPayOrderId reads.
        SharedPreferencesUtil.setStringValue("role_info", data);
        try {
            JSONObject contentObj = new JSONObject(data);
            String type = contentObj.getString("type");
            int actionType;
            // Names and digit codes map to the same action: "createRole" or "2" gives 1, "levelUp"
            // or "3" gives 2, "enterServer" or "1" gives 0.
            switch (type) {
                case "createRole":
                case "2":
                    actionType = 1;
                    break;
                case "levelUp":
                case "3":
                    actionType = 2;
                    break;
                case "enterServer":
                case "1":
                    actionType = 0;
                    break;
                default:
                    // Any other type returns without a request, after the data has already been
                    // cached.
                    return;
            }
            String gendertype = contentObj.getString("gender");
            int gender = 0;
            // Gender maps "男" to 1 and "女" to 2; any other text leaves 0.
            if (gendertype.equals("男")) {
                gender = 1;
            } else if (gendertype.equals("女")) {
                gender = 2;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("actionType", actionType);
            params.put("appID", ydAppId);
            params.put("openId", ydOpenId);
            params.put("uid", ydUid);
            // Each of these keys is required; a missing one throws, and the exception is logged
            // with no report sent.
            params.put("zoneId", contentObj.getInt("zoneid"));
            params.put("zoneName", contentObj.getString("zonename"));
            params.put("roleId", contentObj.getString("roleid"));
            params.put("roleName", contentObj.getString("rolename"));
            params.put("roleLevel", contentObj.getInt("rolelevel"));
            params.put("vipLevel", contentObj.getInt("vip"));
            params.put("gender", gender);
            params.put("powerValue", contentObj.getLong("power"));
            // A supplied rolecreatetime is always sent; otherwise the current epoch milliseconds
            // are sent only for action 1, the create-role case.
            if (contentObj.has("rolecreatetime")) {
                params.put("createRoleTimestamp", contentObj.getLong("rolecreatetime"));
            } else {
                if (actionType == 1) {
                    params.put("createRoleTimestamp", System.currentTimeMillis());
                }
            }
            params.put("channelId", getVivoChannelAdid());
            params.put("ext", getExtInfo());

            // The sign covers the raw zoneName and roleName; both are URL-encoded only afterwards
            // for the body.
            String sign = ObjectUtil.urlEncode(
                    SignUtils.getSign16(PackageUtils.mapToString(params), ydOpenKey));
            params.put("sign", sign);
            String serverName = ObjectUtil.urlEncode(params.get("zoneName").toString());
            params.put("zoneName", serverName);
            String roleName = ObjectUtil.urlEncode(params.get("roleName").toString());
            params.put("roleName", roleName);
            Log.d("YD", "vivo role:" + PackageUtils.mapToString(params));
            HttpUrlConnectionUtil.postWithUrlEncodeInBody(
                    YdConfigUtil.getStringValueInConfig("ACTION_CREATE_ROLE"), params,
                    new HttpResponseListener() {
                        // The response is only logged; role reporting gives no result to the game.
                        @Override
                        public void onSuccess(String response) {
                            Log.d("YD", "vivo role request is success " + response);
                        }

                        @Override
                        public void onFail(int statusCode, String error) {
                            Log.e("YD", String
                                    .format("vivo role request fail(%s - %s)", statusCode,
                                            error));
                        }
                    });
        } catch (Exception e) {
            Log.e("YD", "vivo role exception", e);
        }
    }

    @Override
    public void report(Activity activity, String data) {
        // Every report call goes through onEventCreateRole, so it also refreshes the cached
        // role_info.
        onEventCreateRole(data);
    }

    @Override
    public void exit(final Activity activity) {
        Log.d("YD", "vivo exit");
        // The SDK shows its exit prompt; confirming kills the current process, and cancelling does
        // nothing.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onExitCancel() {
            }
        });
    }

    @Override
    public String getChannelInfo(Activity activity) {
        // Returns the configured channel, not the media channel held in channelAdid.
        return YdConfigUtil.getStringValueInConfig("CHANNEL");
    }

}
