/*
 * Stand-in for the vivo union SDK (vivo sign-in and billing), which no registry serves: only the
 * members that the channel calls, plus controls with which a test or the phone launcher plays the
 * vivo side. login answers with the account that setAccount gave, or with cancel when none is
 * given; logout plays a logout; payV2 answers unpaid unless a test's own call to setPaid said paid.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class VivoUnionSDK {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_UNPAID = -1;

    private static VivoAccountCallback accountCallback;
    private static String[] account;
    private static boolean paid;

    public static void onPrivacyAgreed(Context context) {
        Log.d("VivoSDK", "privacy agreed");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (account == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account[0], account[1], "token-" + account[1]);
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        callback.onVivoPayResult(paid ? PAY_SUCCESS : PAY_UNPAID,
                new OrderResultInfo(payInfo.cpOrderNo, payInfo.orderAmount, paid));
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity).setCancelable(false).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                }).show();
    }

    /** The vivo account that the next logins sign in with; null plays a cancel. */
    public static void setAccount(String userName, String openId) {
        account = userName == null ? null : new String[]{userName, openId};
    }

    public static void logout() {
        accountCallback.onVivoAccountLogout(0);
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
