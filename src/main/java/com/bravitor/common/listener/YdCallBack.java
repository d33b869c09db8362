/*
 * Results that a channel delivers to the game after init, login or logout.
 */
package com.bravitor.common.listener;

/**
 * 渠道结果回调: code 1 is success.
 */
public interface YdCallBack {

    void onInitResult(int code, String message);

    void onLoginResult(int code, String result);

    void onLogout();
}
