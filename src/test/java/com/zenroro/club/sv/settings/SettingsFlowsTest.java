/*
 * Runs settings screens end to end under Robolectric against a backend started for each test: the
 * VIP and noble switches, logout, account cancellation, and text and voice greetings. Each test
 * signs a seeded user in with SignedIn.as and works the views. It then waits for the asynchronous
 * round trip with TestBackend.idleUntil or a toast and asserts on the backend user record, app
 * prefs or the next started intent. Tests that compare two users sign in twice and stop the first
 * backend themselves, because tearDown stops only the last one assigned.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechRecognizer;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.settings.activity.AccountLogoutActivity;
import com.zenroro.club.sv.settings.activity.GreetActivity;
import com.zenroro.club.sv.settings.activity.HelpActivity;
import com.zenroro.club.sv.settings.activity.NobleSettingActivity;
import com.zenroro.club.sv.settings.activity.SettingsActivity;
import com.zenroro.club.sv.settings.activity.VipSettingActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlowsTest {

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads the backend's copy of the user by uid as a string, so assertions check what the
     * requests stored.
     */
    private JsonObject user(int uid) {
        return backend.findUser("uid", String.valueOf(uid));
    }

    /**
     * A settings row's switch is its last child, so clicking that child flips the setting; a row
     * that is not a ViewGroup fails the cast.
     */
    private static void toggle(View row) {
        ViewGroup item = (ViewGroup) row;
        item.getChildAt(item.getChildCount() - 1).performClick();
    }

    /**
     * Presses the positive button of the most recent dialog, so call it only once that dialog is
     * shown.
     */
    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void vipInvisibilityIsForMembersAndSavedAfterTheirConfirmation() {
        backend = SignedIn.as(10001);
        VipSettingActivity screen = Robolectric.buildActivity(VipSettingActivity.class).setup().get();
        toggle(screen.findViewById(R.id.settings_vip_invisible));
        // For user 10001, who is not a member, the toggle shows a dialog and sends nothing, so
        // pushsetting has no key 22.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(user(10001).getAsJsonObject("pushsetting").has("22"));
        // Stopped here because the field is reassigned below, and tearDown would stop only the
        // second backend.
        backend.stop();

        backend = SignedIn.as(10002);
        VipSettingActivity member = Robolectric.buildActivity(VipSettingActivity.class).setup().get();
        // Keeps any dialog left from the first half, so the wait below detects a new dialog and
        // not the old one.
        Dialog before = ShadowDialog.getLatestDialog();
        toggle(member.findViewById(R.id.settings_vip_invisible));
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        // For a member the dialog asks for confirmation, and the setting is saved once the
        // positive button is pressed.
        confirmLatestDialog();
        TestBackend.idleUntil(() -> Boolean.TRUE.equals(UserManager.getInstance().getPrefs().get("setting_vip_invisible", false)));
        // The saved state shows as setting_vip_invisible true in prefs, while the backend stores
        // key 22 as 0.
        assertEquals(0, user(10002).getAsJsonObject("pushsetting").get("22").getAsInt());
    }

    @Test
    public void nobleSwitchesAreRefusedToOthersAndSavedForNobles() {
        backend = SignedIn.as(10001);
        NobleSettingActivity screen = Robolectric.buildActivity(NobleSettingActivity.class).setup().get();
        screen.findViewById(R.id.setting_Invisible).performClick();
        // For non-noble user 10001 the click shows a dialog, and showInvisible_Flag stays false.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(false, UserManager.getInstance().getPrefs().get("showInvisible_Flag", false));
        backend.stop();

        backend = SignedIn.as(10002);
        NobleSettingActivity noble = Robolectric.buildActivity(NobleSettingActivity.class).setup().get();
        // For noble user 10002 the click saves with no confirm dialog: the flag becomes true in
        // prefs and key 15 becomes 0 in the backend.
        noble.findViewById(R.id.setting_Invisible).performClick();
        TestBackend.idleUntil(() -> Boolean.TRUE.equals(UserManager.getInstance().getPrefs().get("showInvisible_Flag", false)));
        assertEquals(0, user(10002).getAsJsonObject("pushsetting").get("15").getAsInt());
    }

    @Test
    public void loggingOutWithAPasswordSetEndsTheSessionAtTheLoginScreen() {
        backend = SignedIn.as(10002);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestBackend.tapShown(settings.findViewById(R.id.settings_exit));
        // Logging out goes through a confirm dialog, and the settings screen then finishes and
        // starts the login screen.
        confirmLatestDialog();
        TestBackend.idleUntil(settings::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // UserManager's user id is reset to 0 once the session ends.
        assertEquals(0, UserManager.getInstance().getUserId());
    }

    @Test
    public void theAccountIsCancelledAfterThePasswordAndTheCodeSentToTheBoundPhone() {
        backend = SignedIn.as(10002);
        // The account_logout extra opens the help screen in the mode that holds the cancel button.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("account_logout", true)).setup().get();
        TextView cancelButton = help.findViewById(R.id.account_logout_btn);
        cancelButton.performClick();
        // The first press starts no screen. Only after the main looper moves on 16 seconds does a
        // second press lead to the password step.
        assertEquals(null, shadowOf(help).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        cancelButton.performClick();
        TestBackend.idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null);

        AccountLogoutActivity password = Robolectric.buildActivity(AccountLogoutActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(R.id.activity_account_logout_input)).setText("000000");
        password.findViewById(R.id.activity_account_logout_btn).performClick();
        // A wrong password gives the error toast, and the looper is moved on a second before the
        // retry.
        SignedIn.awaitToast("密码错误");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) password.findViewById(R.id.activity_account_logout_input)).setText("123456");
        password.findViewById(R.id.activity_account_logout_btn).performClick();
        TestBackend.idleUntil(() -> shadowOf(password).peekNextStartedActivity() != null);

        Intent codeStep = shadowOf(password).getNextStartedActivity();
        // The password step starts another AccountLogoutActivity with the bound phone, masked, as
        // the phone extra, and that instance asks for the SMS code.
        assertEquals("138****0002", codeStep.getStringExtra("phone"));
        AccountLogoutActivity code = Robolectric.buildActivity(AccountLogoutActivity.class, codeStep).setup().get();
        // The backend keeps each code it sends under the full phone number in sms_codes, so
        // waiting for it shows the code screen asked for a send.
        TestBackend.idleUntil(() -> backend.state.has("sms_codes") && backend.state.getAsJsonObject("sms_codes").has("13800000002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) code.findViewById(R.id.activity_account_logout_input)).setText(
                backend.state.getAsJsonObject("sms_codes").get("13800000002").getAsString());
        code.findViewById(R.id.activity_account_logout_btn).performClick();
        TestBackend.idleUntil(code::isFinishing);
        // Cancelling sets cancel to 1 on the user record and finishes the code screen.
        assertEquals(1, user(10002).get("cancel").getAsInt());
    }

    @Test
    public void aGreetingTypedInIsAddedForReviewAndALongPressDeletesIt() {
        backend = SignedIn.as(10001);
        GreetActivity screen = Robolectric.buildActivity(GreetActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.greet_list);
        // The seeded user starts with one greeting, so the list waits for one row.
        TestBackend.idleUntil(() -> list.getChildCount() == 1);

        screen.findViewById(R.id.greet_add_btn).performClick();
        screen.findViewById(R.id.greet_input_bottom_icon).performClick();
        screen.findViewById(R.id.greet_input_bottom_text).performClick();
        // The add button and the bottom icon bring up the text input, and submitting it empty is
        // refused with a toast.
        SignedIn.awaitToast("请输入内容");
        ((EditText) screen.findViewById(R.id.greet_input_edit)).setText("很高兴认识你");
        screen.findViewById(R.id.greet_input_bottom_text).performClick();
        TestBackend.idleUntil(() -> list.getChildCount() == 2);
        // The new greeting is appended as the second autoreply entry, with state 0.
        JsonObject added = user(10001).getAsJsonArray("autoreply").get(1).getAsJsonObject();
        assertEquals("很高兴认识你", added.get("msg").getAsString());
        assertEquals(0, added.get("state").getAsInt());

        // A long press on the new row opens a confirm dialog, and confirming removes the greeting
        // from the list and the backend.
        list.getChildAt(1).performLongClick();
        confirmLatestDialog();
        TestBackend.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(1, user(10001).getAsJsonArray("autoreply").size());
        assertTrue(true);
    }

    @Test
    public void aSpokenGreetingIsRecordedReviewedAndUploadedAsAVoiceReply() {
        backend = SignedIn.as(10001);
        // Both permissions are granted first, so recording starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        GreetActivity screen = Robolectric.buildActivity(GreetActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.greet_list);
        TestBackend.idleUntil(() -> list.getChildCount() == 1);
        screen.findViewById(R.id.greet_add_btn).performClick();

        // Runs the work the add click queued, so the input bar is laid out before its position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View talk = screen.findViewById(R.id.greet_input_bottom_text);
        int[] at = new int[2];
        talk.getLocationOnScreen(at);
        SpeechRecognizer.hear("你好呀");
        // Touches land 5 pixels inside the talk view's on-screen origin. SpeechRecognizer.hear is
        // set up before the press starts recording.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The finger is held for two seconds of looper time, with event times 0 and 2000 ms,
        // before the release ends the recording.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // The release leads to a review state in which the save bar becomes visible.
        TestBackend.idleUntil(() -> screen.findViewById(R.id.greet_input_bottom_save).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.greet_input_save_btn).performClick();
        TestBackend.idleUntil(() -> list.getChildCount() == 2);
        JsonObject voice = user(10001).getAsJsonArray("autoreply").get(1).getAsJsonObject();
        assertEquals(2, voice.get("type").getAsInt());
        // The voice entry has type 2, and its audio is stored in the backend files as
        // voice/<id>.wav and is not empty.
        assertTrue(backend.files.get("voice/" + voice.get("id").getAsString() + ".wav").length > 0);
    }
}
