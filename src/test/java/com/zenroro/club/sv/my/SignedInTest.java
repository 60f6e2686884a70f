package com.zenroro.club.sv.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;

/** The app started, the backend stand-in with it, the app pointed at it and signed in as the seed's user 10001 (a girl). */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = TestBackend.start();
        signIn(10001, 2);
        forgetLastTap();
    }

    @After
    public void stopBackend() {
        backend.stop();
        forgetLastTap();
    }

    /** The app's double-tap guard keeps the last tap time across tests, whose clocks start over. */
    private static void forgetLastTap() {
        try {
            Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on a fresh UserManager, so its prefs are this test's app's. */
    protected void signIn(int uid, int sex) {
        try {
            Field instance = UserManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        UserManager.getInstance().setUserId(uid);
        UserManager.getInstance().setRealName("tok-" + uid);
        UserManager.getInstance().setGender(sex);
    }

    protected JsonObject user(int uid) {
        return backend.findUser("uid", String.valueOf(uid));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras == null ? null : extras.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    protected static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        tapDialogButton(R.id.dialog_positive_button);
    }

    protected static void tapDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
