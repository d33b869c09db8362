package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bravitor.Await;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.YdServer;

@RunWith(RobolectricTestRunner.class)
public class RuntimeRationaleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AlertDialog rationale;

    @Before
    public void gameAsksWithARationaleDue() throws Exception {
        // YdServer.start returns at once when a server is already running, so calling it in every
        // setup is harmless.
        YdServer.start();
        // Only READ_PHONE_STATE is marked. WRITE_EXTERNAL_STORAGE, which AppActivity also asks
        // for, is left unmarked.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the work queued on the main looper during setup, so the rationale dialog has been
        // shown before it is looked up below.
        shadowOf(Looper.getMainLooper()).idle();
        rationale = ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void closeTheBridge() {
        // The looper is drained again so that the broadcast's receivers run before the next test
        // builds a new activity.
        app.sendBroadcast(new Intent("com.yanzhenjie.permission.bridge"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleNamesThePermissionsAndOkGoesOn() throws Exception {
        assertEquals("tips", shadowOf(rationale).getTitle());
        assertTrue(shadowOf(rationale).getMessage().toString().contains("Phone"));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A lambda cannot assign a local variable, so a one-element array keeps the intent it
        // finds. getNextStartedActivity removes each intent it returns, so it cannot simply be
        // called again afterwards.
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BridgeActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void cancelEndsTheRequestDenied() throws Exception {
        // Cancel should make AndPermission run AppActivity's onDenied action, whose log line is
        // what the wait below looks for.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> ShadowLog.getLogsForTag("Game").stream()
                .anyMatch(item -> item.msg.startsWith("permissions denied")));
    }
}
