/*
 * Walks the app from its launcher activity through at most twelve screens and prints what each one
 * shows, as a run to watch rather than a check. start first brings up the backend through
 * TestBackend and grants the permissions. It then loops: build the activity for the pending
 * intent, let the main looper and the HTTP threads run through settle, and print the decor view
 * tree once. It presses the first visible button of any new dialog and takes the next started
 * activity as the following screen. The seen list is shared by every screen and every wait, so a
 * dialog is pressed only once.
 */
package com.zenroro.club.sv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Starts the app under Robolectric as a new user would (bash build/start.sh): the backend stand-in on a loopback
 * port, the app's custom-domain setting pointed at it, the manifest's launcher activity launched, then each screen
 * the app opens is printed with the texts it shows. A dialog is printed and its button pressed; the permissions the
 * manifest asks for are granted. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs the walk as a plain program: JUnit runs the test, each failure's trace is printed, and
     * the exit code is 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Backend backend = TestBackend.start();
        System.out.println("backend stand-in at " + backend.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // GET_PERMISSIONS fills requestedPermissions, so every permission the manifest requests is
        // granted before the first screen starts.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Dialog> seen = new ArrayList<>();
        // Stops after 12 screens, or when a screen starts no activity within its 8 waits, which is
        // about 20 s of app time (8 × 2.5 s).
        for (int step = 0; step < 12 && next != null; step++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // Cleared so the inner loop keeps waiting until this screen starts something.
            next = null;
            for (int wait = 0; wait < 8 && next == null; wait++) {
                settle();
                // The screen is printed once, after the first settle, so content that arrives
                // within that first 2.5 s is included.
                if (wait == 0) {
                    System.out.println("\n== " + screen.getName());
                    print(activity.getWindow().getDecorView(), "   ");
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // getLatestDialog can return a dialog that was already handled; seen keeps it from
                // being printed and pressed again.
                if (dialog != null && dialog.isShowing() && !seen.contains(dialog)) {
                    seen.add(dialog);
                    System.out.println("  dialog " + dialog.getClass().getName());
                    print(dialog.getWindow().getDecorView(), "     ");
                    Button button = firstButton(dialog.getWindow().getDecorView());
                    if (button != null) {
                        System.out.println("  pressed \"" + button.getText() + "\"");
                        button.performClick();
                    }
                }
                // Takes one started activity per wait, and a non-null result ends this screen's
                // waits.
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        backend.stop();
    }

    /** Runs the main looper over 2.5 s of app time while the HTTP workers answer. */
    private static void settle() throws InterruptedException {
        // 25 rounds of a 20 ms real sleep, which gives the HTTP threads wall time, each followed
        // by 100 ms of looper time: 2.5 s of app time for about 0.5 s of real time.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static Button firstButton(View view) {
        // Depth-first in child order, so the first visible Button in layout order wins; unlike
        // print, it still searches the children of hidden ViewGroups.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
