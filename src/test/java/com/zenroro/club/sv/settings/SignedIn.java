package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.user.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;

/** Starts the backend stand-in and signs a seeded user in, on a fresh UserManager (its prefs in this test's app). */
public final class SignedIn {

    public static Backend as(int uid) {
        Backend backend = TestBackend.start();
        ToastDialog.createToastConfig().setContext(RuntimeEnvironment.getApplication());
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        try {
            Field instance = UserManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        JsonObject user = backend.findUser("uid", String.valueOf(uid));
        UserManager.getInstance().setUserId(uid);
        UserManager.getInstance().setRealName(user.get("token").getAsString());
        // The login keeps the session under the phone it signed in with.
        UserManager.getInstance().setPhone(user.get("phone").getAsString());
        return backend;
    }

    /** Waits for the app to show a toast with that text. */
    public static void awaitToast(String text) {
        try {
            TestBackend.idleUntil(() -> text.equals(toast()));
        } catch (AssertionError e) {
            assertEquals(text, toast());
        }
    }

    /** The text of the last toast the app showed, or null. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null
                ? ShadowToast.getTextOfLatestToast()
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }
}
