package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    /** The login screen's phone button: one-tap login is not available, so the phone screen opens. */
    private PhoneLoginActivity openPhoneLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone_btn).performClick();
        Intent intent = next(login);
        assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    private static void login(PhoneLoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.phone_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.phone_login_pwd)).setText(password);
        activity.findViewById(R.id.phone_login_btn).performClick();
    }

    @Test
    public void theRightPasswordSignsInAndOpensHome() {
        PhoneLoginActivity activity = openPhoneLogin();
        login(activity, "13800000001", "123456");
        assertEquals(HomeActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(10001, UserManager.getInstance().getUserId());
        assertEquals("tok-10001", UserManager.getInstance().getRealName());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndStaysOnTheScreen() {
        PhoneLoginActivity activity = openPhoneLogin();
        login(activity, "13800000001", "654321");
        TestBackend.idleUntil(() -> "密码错误".equals(toastText()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(false, activity.isFinishing());
    }
}
