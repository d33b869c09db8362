/*
 * Stand-in for the game's main activity (a Cocos2d-x game; the engine is not rebuilt). It does the
 * game's part and no more: on create it inits the channel and asks for the runtime permissions,
 * logging what comes back under the tag "Game".
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bravitor.channel.Vivo;
import com.bravitor.common.YdConfigUtil;
import com.bravitor.common.listener.YdCallBack;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vivo.getInstance().init(this, YdConfigUtil.getStringValueInConfig("YD_APP_ID"),
                YdConfigUtil.getStringValueInConfig("YD_OPEN_KEY"), new YdCallBack() {
                    @Override
                    public void onInitResult(int code, String message) {
                        Log.i("Game", String.format("onInitResult(%s - %s)", code, message));
                    }

                    @Override
                    public void onLoginResult(int code, String result) {
                        Log.i("Game", String.format("onLoginResult(%s - %s)", code, result));
                    }

                    @Override
                    public void onLogout() {
                        Log.i("Game", "onLogout");
                    }
                });
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.i("Game", "permissions granted " + permissions);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.i("Game", "permissions denied " + permissions);
                    }
                })
                .start();
    }
}
