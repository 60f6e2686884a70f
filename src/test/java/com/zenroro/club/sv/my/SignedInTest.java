package com.zenroro.club.sv.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The backend stand-in started, the app pointed at it and signed in as the seed's user 10001 (a girl). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SignedInTest {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = TestBackend.start();
        ToastDialog.createToastConfig().setContext(RuntimeEnvironment.getApplication());
        signIn(10001, 2);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void signIn(int uid, int sex) {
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
