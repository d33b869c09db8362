/*
 * Stand-in for the phone: runs the app under Robolectric as a device would and plays a user's
 * steps, one an argument (README.md lists them). It starts the YD server stand-in, lets Robolectric
 * create the Application from the manifest, launches the MAIN/LAUNCHER activity and starts each
 * activity that the foreground one starts. After each step it prints what a person would see.
 * Run by: mvn -q test-compile exec:java -Dexec.args="STEP ..."
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravitor.channel.Vivo;
import com.bravitor.common.YdConfigUtil;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new ArrayList<>();
    private int logsShown;
    private int toastsShown;

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader: the steps reach it as a property.
        System.setProperty("phone.steps", String.join("\n", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("!! " + failure.getMessage());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        YdServer.start();
        if (Boolean.getBoolean("phone.rationale")) {
            for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show("launch");
        for (String step : System.getProperty("phone.steps").split("\n")) {
            if (ShadowProcess.wasKilled(Process.myPid())) {
                return;
            }
            act(step);
            show(step);
        }
    }

    private void act(String step) {
        String[] args = step.split(":", step.startsWith("report:") ? 2 : -1);
        Vivo vivo = Vivo.getInstance();
        switch (args[0]) {
            case "back":
                List<Dialog> dialogs = dialogs();
                if (dialogs.isEmpty()) {
                    foreground().onBackPressed();
                } else {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                }
                return;
            case "allow":
            case "deny":
                // The system's permission dialog over AndPermission's bridge.
                ShadowActivity.PermissionsRequest request = shadowOf(foreground()).getLastRequestedPermission();
                // Every requested permission gets the same result here. The system's own dialog
                // lets the user grant some permissions of a request and deny others.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, step.equals("allow") ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED);
                if (step.equals("allow")) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                foreground().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            case "login":
                VivoUnionSDK.setAccount(args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
                vivo.login(game());
                return;
            case "logout":
                VivoUnionSDK.logout();
                return;
            case "pay":
                vivo.pay(game(), YdConfigUtil.getStringValueInConfig("YD_APP_ID"),
                        YdConfigUtil.getStringValueInConfig("YD_OPEN_KEY"), args[1], args[2], "",
                        args[2], Integer.parseInt(args[3]), "", "");
                return;
            case "report":
                vivo.report(game(), args[1]);
                return;
            case "exit":
                vivo.exit(game());
                return;
            default:
                if (!tap(step)) {
                    throw new IllegalArgumentException("no such step or nothing to tap: " + step);
                }
        }
    }

    private boolean tap(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(foreground().getWindow().getDecorView());
        for (View root : roots) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null || (view = find(root, name)) != null) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    /** The view whose text is name, or a link of that text, which it taps itself. */
    private View find(View view, String name) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.toString().equals(name)) {
                return view;
            }
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (ClickableSpan link : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (text.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(name)) {
                        // The link's onClick is called directly, even if the TextView has no
                        // movement method. On a device, a tap reaches a ClickableSpan only when
                        // the TextView handles link touches, for example with LinkMovementMethod.
                        link.onClick(view);
                        return new View(app);
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void start(Intent intent) throws Exception {
        // An intent with no component is only printed. A device would resolve it against installed
        // apps and start the match, or throw ActivityNotFoundException.
        if (intent.getComponent() == null) {
            System.out.println("-> system: " + intent + " " + intent.getExtras());
            return;
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity below is not paused or stopped here, unlike on a device, where starting a
        // new activity over it pauses it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        System.out.println("-> started " + type.getSimpleName() + " " + intent.getExtras());
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof WebView) {
            WebView web = (WebView) ((ViewGroup) content).getChildAt(0);
            System.out.println("   web page: " + shadowOf(web).getLastLoadedUrl());
        }
    }

    private void show(String step) throws Exception {
        // Queued work is drained for only 30 rounds of 50 ms, about 1.5 s. A reply that arrives
        // later, such as a slow YD server answer, shows up only after a later step, while a device
        // would show it as soon as it arrives.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                start(next);
            }
            Thread.sleep(50);
        }
        activities.removeIf(Activity::isFinishing);
        System.out.println("== after " + step);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.equals("YD") || item.tag.equals("Game")) {
                System.out.println("   log " + item.tag + ": " + item.msg);
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("   process killed");
            return;
        }
        System.out.println("   screen: " + foreground().getClass().getSimpleName());
        for (Dialog dialog : dialogs()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + String.join(" | ", texts));
        }
    }

    private void texts(View view, List<String> texts) {
        if (view instanceof CompoundButton) {
            texts.add((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == foreground()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private Activity foreground() {
        if (activities.isEmpty()) {
            throw new IllegalStateException("no activity is running");
        }
        return activities.get(activities.size() - 1);
    }

    private Activity game() {
        for (Activity activity : activities) {
            if (activity instanceof AppActivity) {
                return activity;
            }
        }
        throw new IllegalStateException("the game is not running");
    }
}
