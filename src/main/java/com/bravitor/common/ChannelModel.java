/*
 * Declares the calls the game makes into a channel: the two application start hooks, forwarded
 * Activity lifecycle, result and permission callbacks, and the channel operations init, login,
 * loginOut, pay, report, exit and getChannelInfo. The only callback the interface takes is the
 * YdCallBack given to init. YdApplication forwards attachBaseContext and appOnCreate to the Vivo
 * singleton.
 */
package com.bravitor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.bravitor.common.listener.YdCallBack;

/**
 * 渠道接口: the game calls its channel through this.
 */
public interface ChannelModel {

    void attachBaseContext(Application application, Context base);

    void appOnCreate(Application application);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void init(Activity activity, String appId, String openKey, YdCallBack ydCallBack);

    void login(Activity activity);

    void loginOut(Activity activity);

    void pay(Activity activity, String appId, String openKey, String orderNo,
            String merchandiseName, String userId, String productNo, int totalFee,
            String appUserId, String notifyUrl);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults);

    /**
     * data is JSON text; VivoTest sends type, gender, zoneid, zonename, roleid, rolename,
     * rolelevel, vip and power.
     */
    void report(Activity activity, String data);

    void exit(Activity activity);

    String getChannelInfo(Activity activity);
}
