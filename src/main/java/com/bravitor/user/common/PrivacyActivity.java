/*
 * Gates app start on a stored privacy-consent flag. If the "is_agree" preference is already set,
 * onCreate forwards at once to a configured splash or main activity. Otherwise it shows the
 * privacy layout and a PrivacyDialog, and the dialog's callbacks decide what happens next.
 * Agreeing with the box ticked stores the flag and forwards, and refusing ends the process. The
 * two link callbacks open WebviewActivity with a URL taken from preferences, app config or a
 * built-in default.
 */
package com.bravitor.user.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.bravitor.common.YdConfigUtil;
import com.bravitor.common.YdTool;
import com.bravitor.common.listener.OnResultListener;
import com.bravitor.common.util.ObjectUtil;
import com.bravitor.common.util.ResUtils;
import com.bravitor.common.util.SharedPreferencesUtil;

/**
 * 隐私协议界面
 */
public class PrivacyActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once the flag has been stored, later launches skip the dialog and only redirect.
		boolean isAgree = SharedPreferencesUtil.getBooleanValue("is_agree");
		if (isAgree) {
			jump();
		} else {
			setContentView(ResUtils.getLayout("skyprivacy_game_privacy"));
			showPrivacyDialog();
		}
	}

	/**
	 * Tries SPLASH_ACTIVITY first; if it is blank or cannot be started (for example, the class
	 * name is not found), it falls back to GAME_MAIN_ACTIVITY. A successful start finishes this
	 * activity, so back does not return here.
	 */
	private void jump() {
		String splashActivity = YdConfigUtil.getStringValueInConfig("SPLASH_ACTIVITY");
		if (ObjectUtil.isNotBlank(splashActivity)) {
			try {
				startActivity(new Intent(this, Class.forName(splashActivity)));
				finish();
				return;
			}catch (Exception e) {
				Log.e("YD", String.format("jump to splash(%s) exception", splashActivity), e);
			}
		}
		
		String gameMainActivity = YdConfigUtil.getStringValueInConfig("GAME_MAIN_ACTIVITY");
		if (ObjectUtil.isBlank(gameMainActivity)) {
			// With no main activity named there is nowhere to go, so launch fails with this
			// exception.
			throw new RuntimeException("need GAME_MAIN_ACTIVITY in config!");
		}
		
		try {
			Log.i("YD", String.format("跳去(%s)", gameMainActivity));
			startActivity(new Intent(this, Class.forName(gameMainActivity)));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} catch (Exception e) {
			// If the main activity cannot be started, the error is only logged and this activity
			// stays open.
			Log.e("YD", String.format("jump to main(%s) exception", gameMainActivity), e);
		}
	}

	private void showPrivacyDialog() {

		final PrivacyDialog privacyDialog = new PrivacyDialog(this);

		privacyDialog.setOnClickListener(new PrivacyDialog.OnClickListener() {
			@Override
			public void onAgree(boolean isCheck) {

				if (isCheck) {
					privacyDialog.dismiss();
					// The flag is saved before forwarding, so the next launch skips the dialog
					// even if forwarding then fails.
					SharedPreferencesUtil.setBooleanValue("is_agree", true);
					PrivacyActivity.this.jump();
				} else {
					Toast.makeText(PrivacyActivity.this, "请勾选用户协议和隐私协议", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onRefuse() {
				PrivacyActivity.this.finish();
				// Killing our own pid after finish() ends the whole app process, not just this
				// screen.
				Process.killProcess(Process.myPid());
			}

			@Override
			public void onPrivacy() {
				openUrl("YINSI_URL", "https://policy.example/yinsi/base_yinsi.html");
			}

			@Override
			public void onProtocol() {
				openUrl("AGREE_URL", "https://policy.example/yinsi/base_user.html");
			}

			// A URL already stored under the key opens at once. Otherwise, when both the app id
			// and the open key are configured, getSdkSwitchParam runs first and its callback opens
			// the page through the key lookup whatever code it returns. Without them the lookup
			// runs at once.
			private void openUrl(final String key, final String defaultUrl) {
				String url = SharedPreferencesUtil.getStringValue(key);
				if (ObjectUtil.isNotBlank(url)) {
					PrivacyActivity.this.startWebActivity(url);
				} else {
					String ydAppId = YdConfigUtil.getStringValueInConfig("YD_APP_ID");
					String ydOpenKey = YdConfigUtil.getStringValueInConfig("YD_OPEN_KEY");
					if (ObjectUtil.isNotBlank(ydAppId) && ObjectUtil.isNotBlank(ydOpenKey)) {
						YdTool.getInstance().getSdkSwitchParam(ydAppId, ydOpenKey, new OnResultListener() {
							@Override
							public void onResult(int code, String message) {
								PrivacyActivity.this.startWebActivity(key, defaultUrl);
							}
						});
					} else {
						PrivacyActivity.this.startWebActivity(key, defaultUrl);
					}
				}
			}

			@Override
			public void onBackPressed() {
				Log.i("YD", "onBackPressed");
			}
		});
	}

	/**
	 * Lookup order is stored preference, then the app config value, then defaultUrl, so a blank
	 * result only comes from a blank default.
	 */
	private void startWebActivity(String key, String defaultUrl) {
		// 从手机存储中读取
		String url = SharedPreferencesUtil.getStringValue(key);
		if (ObjectUtil.isBlank(url)) {
			// 从 app config 文件中读取
			url = YdConfigUtil.getStringValueInConfig(key);
		}
		if (ObjectUtil.isBlank(url)) {
			url = defaultUrl;
		}
		startWebActivity(url);
	}

	private void startWebActivity(String url) {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("url", url);
		// The URL travels as the "url" extra, and the page is started for a result with request
		// code 2.
		startActivityForResult(intent, 2);
	}
}
