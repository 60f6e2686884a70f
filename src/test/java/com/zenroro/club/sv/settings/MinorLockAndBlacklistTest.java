/*
 * Drives the minor-lock and blacklist screens under Robolectric against a backend started for each
 * test, checking both the backend's user record and the app's prefs. Each test signs a seeded user
 * in through SignedIn.as, which fills the backend field that tearDown stops. Screens are chained
 * by taking the intent the previous activity started and building the next activity from it.
 * Backend replies come asynchronously, so every check first waits with TestBackend.idleUntil or
 * SignedIn.awaitToast.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.settings.activity.BlackListActivity;
import com.zenroro.club.sv.settings.activity.MinorLockActivity;
import com.zenroro.club.sv.settings.activity.MinorLockSetPwdActivity;
import com.zenroro.club.sv.settings.activity.MinorLockStartActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MinorLockAndBlacklistTest {

    /**
     * Assigned at the start of every test, so tearDown needs each test to get that far before
     * failing.
     */
    private Backend backend;

    @After
    public void tearDown() {
        // JUnit runs this after a failed test as well, so the backend that SignedIn.as started is
        // stopped either way.
        backend.stop();
    }

    /**
     * Reads the user from the backend's own data by uid as a string, so assertions see what the
     * app's requests changed and not what the app cached.
     */
    private JsonObject user(int uid) {
        return backend.findUser("uid", String.valueOf(uid));
    }

    /**
     * Builds the activity with the given intent, usually one the previous screen started, so the
     * extras it put there reach the next screen.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the whole code at once, and the steps below advance after typing alone, with no button
     * press.
     */
    private static void typeCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.activity_minor_lock_set_pwd_codeLayout)).setText(code);
    }

    @Test
    public void theMinorLockIsSetWithThePasswordTypedTwiceAndUnlockedWithIt() {
        backend = SignedIn.as(10002);
        MinorLockActivity intro = Robolectric.buildActivity(MinorLockActivity.class).setup().get();
        // The intro's ok button starts the code screen, and getNextStartedActivity takes that
        // intent off the shadow's queue.
        intro.findViewById(R.id.ok_btn).performClick();
        MinorLockSetPwdActivity first = open(MinorLockSetPwdActivity.class, shadowOf(intro).getNextStartedActivity());
        typeCode(first, "1234");
        // Typing four digits on the first code screen starts a second instance of the same
        // activity, which asks for the code again.
        MinorLockSetPwdActivity confirm = open(MinorLockSetPwdActivity.class, shadowOf(first).getNextStartedActivity());

        // A different code on the confirm screen must bring the mismatch toast before the matching
        // code is typed.
        typeCode(confirm, "4321");
        SignedIn.awaitToast("密码不一致");
        typeCode(confirm, "1234");
        // Peeks instead of getting, so the intent stays queued for the next line to take.
        TestBackend.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent locked = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MinorLockStartActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals(1, user(10002).get("lock").getAsInt());
        // The default is the opposite of the expected value, so a missing key fails the check. The
        // same holds for the unlock check at the end.
        assertEquals(true, UserManager.getInstance().getPrefs().get("minor_lock_start", false));

        MinorLockStartActivity lockScreen = open(MinorLockStartActivity.class, locked);
        lockScreen.findViewById(R.id.ok_btn).performClick();
        // While locked, the start screen's ok button leads to the same code screen, which now
        // checks the code instead of setting it.
        MinorLockSetPwdActivity unlock = open(MinorLockSetPwdActivity.class, shadowOf(lockScreen).getNextStartedActivity());
        typeCode(unlock, "0000");
        SignedIn.awaitToast("密码错误");
        typeCode(unlock, "1234");
        // The right code finishes the screen and opens home, and the lock goes back to 0 in the
        // backend and false in prefs.
        TestBackend.idleUntil(unlock::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, user(10002).get("lock").getAsInt());
        assertEquals(false, UserManager.getInstance().getPrefs().get("minor_lock_start", true));
    }

    @Test
    public void aBlacklistedUserIsRemovedAfterTheLongPressAndConfirmation() {
        backend = SignedIn.as(10002);
        // Seeds the blacklist with the other user's uid before the screen is built, so its first
        // load returns one row.
        user(10002).add("blacklist", Backend.gson.toJsonTree(Arrays.asList(10001)));
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_black_list);
        TestBackend.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("小花", ((TextView) list.getChildAt(0).findViewById(R.id.follow_and_fans_item_nickname)).getText().toString());

        // Calls the listener directly instead of simulating a touch. It opens a popup menu whose
        // pull-back item leads to a confirm dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popu_long_click_item_pullback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The success toast after the positive button marks the end of the removal request.
        SignedIn.awaitToast("操作成功");

        // Removing the only entry leaves an empty array in the backend, and the screen switches to
        // its empty view with the list hidden.
        assertEquals(0, user(10002).getAsJsonArray("blacklist").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
        assertTrue(list.getVisibility() != View.VISIBLE);
    }
}
