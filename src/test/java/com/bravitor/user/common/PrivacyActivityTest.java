/*
 * Robolectric tests of the privacy consent flow: PrivacyActivity shows a PrivacyDialog whose
 * checkbox, agree and refuse buttons and two links inside a spanned text are driven through ids
 * looked up by name. Agreeing with the box ticked saves is_agree and starts AppActivity, and later
 * launches go straight there; refusing finishes and kills the process. The link tests expect the
 * agreement URL to be fetched from YdServer once and then reused from storage, and the privacy
 * link to fall back to a default when the server gives none.
 */
package com.bravitor.user.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravitor.Await;
import com.bravitor.common.YdApplication;
import com.bravitor.common.util.SharedPreferencesUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.YdServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private ActivityController<PrivacyActivity> controller;
    private PrivacyDialog dialog;

    @Before
    public void launch() throws Exception {
        YdServer.start();
        // Cleared so that only the link test, which sets yd.agreeUrl, gets a fetched agreement
        // URL.
        System.clearProperty("yd.agreeUrl");
        controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        // Idles pending main-thread work so that the dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
    }

    private void click(String idName) {
        dialog.findViewById(view(idName)).performClick();
    }

    /**
     * The same by-name lookup as ResUtils.getId, so the tests use the layout's id names.
     */
    private int view(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /**
     * Each call takes and removes the next started Intent, so null means nothing new was started.
     */
    private Intent next() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void tapLink(String phrase) {
        TextView text = dialog.findViewById(view("skyprivacy_tv_protocol_checkbox"));
        Spanned spanned = (Spanned) text.getText();
        // The span is looked up at the phrase's first character; a zero-length range still returns
        // the spans covering that point.
        int start = spanned.toString().indexOf(phrase);
        for (ClickableSpan span : spanned.getSpans(start, start, ClickableSpan.class)) {
            span.onClick(text);
        }
    }

    @Test
    public void appStartSetsUpMultiDexAndTheUtilitiesBeforeTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YdApplication);
        assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
    }

    @Test
    public void firstLaunchShowsTheDialogWithBothLinks() {
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot close it.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView text = dialog.findViewById(view("skyprivacy_tv_protocol_checkbox"));
        Spanned spanned = (Spanned) text.getText();
        // Exactly two clickable spans: the agreement link and the privacy link.
        assertEquals(2, spanned.getSpans(0, spanned.length(), ClickableSpan.class).length);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHeightsAreSharesOfTheLaidOutDialogUnderTheirCaps() {
        // Worked example: a height of 300 gives content 276 and main 120, and 276 / 0.92 = 300 =
        // 120 / 0.4; the delta of 3 allows for rounding.
        int content = dialog.findViewById(view("dialog_content_layout")).getLayoutParams().height;
        int main = dialog.findViewById(view("skyprivacy_tv_protocol_main")).getLayoutParams().height;
        // 0.92 and 0.4 of one height, capped at 370dp and 200dp (density 1 here).
        assertEquals(content / 0.92f, main / 0.4f, 3f);
        // Both heights fall under their caps, so the shares, not the caps, were applied.
        assertTrue(main > 0 && main < 200 && content < 370);
    }

    @Test
    public void agreeNeedsTheTickThenSavesAndGoesToTheGameForGood() {
        click("skyprivacy_btn_agree");
        // Agree without the tick only toasts.
        assertEquals("请勾选用户协议和隐私协议", ShadowToast.getTextOfLatestToast());
        // Back is ignored: the dialog stays and nothing is started.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(next());

        click("skyprivacy_cb_protocol");
        click("skyprivacy_btn_agree");
        assertFalse(dialog.isShowing());
        // The agreement persists as is_agree, which later launches read.
        assertTrue(SharedPreferencesUtil.getBooleanValue("is_agree"));
        assertEquals(AppActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());

        // A second launch finds is_agree set, forwards straight to AppActivity and finishes
        // itself.
        ActivityController<PrivacyActivity> again = Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertEquals(AppActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void refuseFinishesAndKillsTheProcess() {
        click("skyprivacy_btn_refuse");
        // Refusal leaves no way forward: the activity finishes and the process is killed.
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void linksOpenTheFetchedThenStoredUrlElseTheDefault() throws Exception {
        System.setProperty("yd.agreeUrl", "http://127.0.0.1:18960/agree.html");
        tapLink("《用户协议》");
        Intent[] started = new Intent[1];
        // The URL fetch runs in the background, so the test waits for the started Intent; started
        // is an array so the lambda can assign to it.
        Await.until(() -> (started[0] = next()) != null);
        assertEquals("http://127.0.0.1:18960/agree.html", started[0].getStringExtra("url"));

        // Changing the server's answer after the first fetch shows whether the link asks again.
        System.setProperty("yd.agreeUrl", "http://127.0.0.1:18960/changed.html");
        int requests = YdServer.REQUESTS.size();
        tapLink("《用户协议》");
        // Still the first URL, with no new request and no wait: the stored value is used without
        // asking the server.
        assertEquals("http://127.0.0.1:18960/agree.html", next().getStringExtra("url"));
        assertEquals(requests, YdServer.REQUESTS.size());

        tapLink("《隐私政策》");
        Await.until(() -> (started[0] = next()) != null);
        // The server gives no privacy URL here, so the link falls back to the default.
        assertEquals("https://policy.example/yinsi/base_yinsi.html", started[0].getStringExtra("url"));

        // Starting WebviewActivity with that Intent must load the URL into its WebView, the only
        // child of the content view.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, started[0]).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://policy.example/yinsi/base_yinsi.html", shadowOf(page).getLastLoadedUrl());
    }
}
