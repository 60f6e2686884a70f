package com.zenroro.club.sv.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import backend.Backend;

/** The app started, the backend stand-in with it, the app pointed at it and signed in as the seed's user 10001 (a girl). */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {

    protected Backend backend;

    @Before
    public void startBackend() {
        signIn(10001, 2);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs in afresh, on a restarted backend stand-in. */
    protected void signIn(int uid, int sex) {
        if (backend != null) {
            backend.stop();
        }
        backend = SignedIn.as(uid);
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
        return SignedIn.toast();
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        tapDialogButton(R.id.dialog_positive_button);
    }

    protected static void tapDialogButton(int id) {
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(id));
    }
}
