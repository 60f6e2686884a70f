/*
 * Checks two start-up paths of StartActivity, each against a fresh backend from setUp with
 * phone-state, storage and location permissions granted. With nobody signed in, ProtocolDialog
 * must show and nothing may start until its agree button is clicked. Agreeing stores
 * start_protocol_permission in version_sp and opens GuideActivity, whose third page shows a way on
 * to LoginActivity. With a session saved by a real phone login, consent and version code preset,
 * and an init_cfg carrying focus_tabs and an ad image, the splash ad must show. Its skip button
 * then leads through NotificationHandlerActivity to a five-tab HomeActivity on tab 1.
 */
package com.zenroro.club.sv.start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.GuideActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.login.activity.PhoneLoginActivity;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.login.view.ProtocolDialog;
import com.zenroro.club.sv.push.activity.NotificationHandlerActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = TestBackend.start();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Builds StartActivity from the app's own launcher intent, as a tap on its icon would, and
     * runs it through setup (create, start, resume).
     */
    private StartActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    /**
     * Waits with peek so nothing is consumed early, then takes the intent off the shadow's queue,
     * so a second call returns the one started after it.
     */
    private static Intent next(Activity activity) {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFreshInstallShowsThePrivacyDialogThenTheGuideWhoseLastPageLeadsToLogin() {
        UserManager.getInstance().reset(); // nobody signed in, whatever an earlier test left
        StartActivity start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProtocolDialog);
        assertTrue(dialog.isShowing());
        // Nothing may start while the dialog waits for consent.
        assertEquals(null, shadowOf(start).peekNextStartedActivity());

        dialog.findViewById(R.id.dialog_protocol_btn_agree).performClick();
        Intent guide = next(start);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // Agreeing must persist the flag; the second test sets this same key before launching.
        assertEquals(true, SpUtil.of(app, "version_sp").get("start_protocol_permission", false));

        GuideActivity pages = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ((ViewPager) pages.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
        // setCurrentItem(2) moves the pager to its third page, where go_to_hall must be visible.
        View hall = pages.findViewById(R.id.go_to_hall);
        assertEquals(View.VISIBLE, hall.getVisibility());
        hall.performClick();
        assertEquals(LoginActivity.class.getName(), next(pages).getComponent().getClassName());
    }

    @Test
    public void aSavedUserGetsTheInitConfigItsAdAndTheHomeScreenWithFiveTabs() throws Exception {
        // Signed in once: LoginManager saves the session, and restores it as on the next start.
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_login_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.phone_login_pwd)).setText("123456");
        // Phone 13800000002 with this password must sign in as uid 10002, which getUserId checks
        // below.
        login.findViewById(R.id.phone_login_btn).performClick();
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // reset empties the in-memory user, so isLoggedIn can only be true again if init reads the
        // saved session back.
        UserManager.getInstance().reset();
        LoginManager.getInstance().init(app, LoginManager.getInstance().getChannelId());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(10002, UserManager.getInstance().getUserId());

        SpUtil versionPrefs = SpUtil.of(app, "version_sp");
        // With consent stored and versioncode equal to the app's current one, the launch is
        // expected to reach the ad rather than the dialog or the guide.
        versionPrefs.put("start_protocol_permission", true);
        versionPrefs.put("versioncode", LoginManager.getInstance().getVersionCode());
        // focus_tabs 1 must come out as in_home_focus_tab 1 in the user's prefs and as the home
        // pager's current item.
        backend.state.getAsJsonObject("init_cfg").addProperty("focus_tabs", 1);
        JsonObject ad = new JsonObject();
        // The backend answers /imgs/<name> with backend.files.get(name), so this URL serves the
        // bytes stored as ad.png just below.
        ad.addProperty("img", backend.url() + "/imgs/ad.png");
        backend.state.getAsJsonObject("init_cfg").add("adx", ad);
        // Any real PNG serves as the ad; the path is resolved against the test's working
        // directory.
        backend.files.put("ad.png", Files.readAllBytes(Paths.get("src/main/res/drawable/appface_auth_none.png")));
        StartActivity start = launch();
        // The splash ad shows with its skip button, which leads on at once.
        View skip = start.findViewById(R.id.jump_start);
        // The skip button becomes visible only later, so the test idles until it is.
        TestBackend.idleUntil(() -> skip.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) start.findViewById(R.id.startimg)).getDrawable());
        skip.performClick();
        // Skipping must lead first to NotificationHandlerActivity, which in turn must start
        // HomeActivity.
        Intent notification = next(start);
        assertEquals(NotificationHandlerActivity.class.getName(), notification.getComponent().getClassName());
        assertEquals(1, UserManager.getInstance().getPrefs().get("in_home_focus_tab", 0));

        NotificationHandlerActivity handler = Robolectric.buildActivity(NotificationHandlerActivity.class, notification).setup().get();
        Intent home = next(handler);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ViewPager pager = homeActivity.findViewById(R.id.vp_tab_widget);
        // Five pages, with page 1 selected because of focus_tabs.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        for (int id : new int[]{R.id.home_like, R.id.home_live, R.id.home_video_show, R.id.home_msg, R.id.home_my}) {
            assertEquals(View.VISIBLE, homeActivity.findViewById(id).getVisibility());
        }
    }
}
