/*
 * Robolectric tests that drive the phone login, password reset, password change and server-switch
 * screens against the test backend. Each test builds activities, types into their fields and
 * clicks buttons. It then waits with TestBackend.idleUntil for the asynchronous replies before
 * asserting on started intents, toasts, dialogs, the UserManager singleton or the backend's JSON
 * state. Screens are chained by taking the intent one activity started and building the next
 * activity from it. Tests seed or change backend records (gift_log, init_cfg, user flags) before
 * or between logins to pick the server's answer.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.dialog.ChangeDomainDialog;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.gift.download.GiftDownloadService;
import com.zenroro.club.sv.gift.util.GiftResources;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.settings.activity.MinorLockStartActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    /**
     * Backend whose state and user records the tests read and change directly; a change made here
     * is what the next request from the app sees.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Assigned before every test method, so each test works with whatever TestBackend.start
        // returns at that point.
        backend = TestBackend.start();
    }

    /** The login screen's phone button: one-tap login is not available, so the phone screen opens. */
    private PhoneLoginActivity openPhoneLogin() {
        // setup() runs the lifecycle up to resume so the views exist before the click; the intent
        // LoginActivity started is handed to the new PhoneLoginActivity so it gets the same extras
        // real navigation would carry.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone_btn).performClick();
        Intent intent = next(login);
        assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
    }

    /**
     * Waits until a start is recorded, because it may only follow an asynchronous reply; peek
     * leaves the entry in place and get consumes it, so repeated calls return successive starts in
     * order.
     */
    private static Intent next(Activity activity) {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns null while no toast has been shown, so idleUntil conditions can keep polling instead
     * of throwing; the text is read from the custom toast_content view.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /**
     * Fills both fields before the click so the handler reads them; it does not wait, so callers
     * wait through next or idleUntil.
     */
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
        // The login reply fills UserManager: id 10001 and the token tok-10001, kept through
        // setRealName.
        assertEquals(10001, UserManager.getInstance().getUserId());
        assertEquals("tok-10001", UserManager.getInstance().getRealName());
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The login screen finishes once home starts.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInTheRankButtonOpensThisWeeksAnchorsByTheGiftsGivenThem() throws Exception {
        // Seeds one gift of value 700 from 10002 to 10003, stamped with the current time in
        // seconds, so it counts toward this week's ranking.
        JsonObject gift = new JsonObject();
        gift.addProperty("from", 10002);
        gift.addProperty("to", 10003);
        gift.addProperty("value", 700);
        gift.addProperty("time", System.currentTimeMillis() / 1000);
        backend.list("gift_log").add(gift);
        PhoneLoginActivity activity = openPhoneLogin();
        login(activity, "13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(activity)).setup().get();
        home.findViewById(R.id.home_top_rank).performClick();
        // The rank button passes the page URL in the hall_master_data extra; the test fetches that
        // URL itself to check the rendered list shows the receiver with 700.
        String page = next(home).getStringExtra("hall_master_data");
        assertEquals(backend.url() + "/h5/rank/anchor", page);
        assertTrue(TestBackend.webPage(page).contains("<li>小美 700</li>"));
    }

    @Test
    public void signingInFetchesTheBigGiftsTheConfigOffersAndTheRoomsPlayTheFile() {
        // Serves a 6000-byte body so the saved file's length can be compared at the end.
        backend.route("/gift/35.svga", request -> new byte[6000]);
        JsonObject gift = new JsonObject();
        gift.addProperty("giftid", "35");
        gift.addProperty("version", 2);
        gift.addProperty("url", backend.url() + "/gift/35.svga");
        // Adds gift 35 at version 2 to the biggift list of the init config the app fetches.
        backend.state.getAsJsonObject("init_cfg").getAsJsonArray("biggift").add(gift);
        PhoneLoginActivity activity = openPhoneLogin();
        login(activity, "13800000001", "123456");
        // Consumes the home start; only services are checked after this.
        next(activity);

        Context app = RuntimeEnvironment.getApplication();
        // One-element array so the lambda can hand back the intent it found.
        Intent[] start = new Intent[1];
        // The config that offers the gifts may answer after home has opened.
        TestBackend.idleUntil(() -> (start[0] = shadowOf((Application) app).getNextStartedService()) != null
                && GiftDownloadService.class.getName().equals(start[0].getComponent().getClassName()));
        // Robolectric records a started service without running it, so the test builds the service
        // from the recorded intent and delivers one start command (start id 1).
        Robolectric.buildService(GiftDownloadService.class, start[0]).create().startCommand(0, 1);
        TestBackend.idleUntil(() -> GiftResources.getGiftUri(35, app) != null);
        // The stored file must hold all 6000 served bytes.
        assertEquals(6000, new File(GiftResources.getGiftUri(35, app).getPath()).length());
    }

    @Test
    public void aWrongPasswordStaysAnAccountBeingCancelledMayWithdrawItAndALockedOneOpensTheMinorLock() {
        PhoneLoginActivity activity = openPhoneLogin();
        login(activity, "13800000001", "654321");
        // A wrong password shows the 密码错误 toast, starts no screen and leaves the login screen
        // open.
        TestBackend.idleUntil(() -> "密码错误".equals(toastText()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(false, activity.isFinishing());

        JsonObject user = backend.findUser("uid", "10001");
        // With the cancel flag set, the right password brings a DefaultDialog; its positive button
        // withdraws the request, the backend sets cancel back to 0 and the toast asks for a new
        // login, still without starting a screen.
        user.addProperty("cancel", 1);
        login(activity, "13800000001", "123456");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        TestBackend.idleUntil(() -> "已撤销注销申请，请重新登录".equals(toastText()));
        assertEquals(0, user.get("cancel").getAsInt());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // With the lock flag set, login goes to MinorLockStartActivity and stores minor_lock_start
        // as true.
        user.addProperty("lock", 1);
        login(activity, "13800000001", "123456");
        assertEquals(MinorLockStartActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(true, UserManager.getInstance().getPrefs().get("minor_lock_start", false));
    }

    @Test
    public void fiveTapsOnTheNetworkRowOpenTheServerSwitchWhoseOkTakesACustomAddressWithThePassword() {
        // Five taps on the network row open ChangeDomainDialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.activity_login_checkout_network).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeDomainDialog);
        // Idling the main looper lets the RecyclerView lay out its rows before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.findViewById(R.id.dialog_change_domain_listview);
        // The fifth row, index 4, is the 自定义 (custom) entry.
        assertEquals("自定义", ((TextView) rows.getChildAt(4).findViewById(R.id.dialog_change_domain_item_name)).getText().toString());

        // The custom address differs from backend.url() only in its host name, and the saved value
        // must equal it as typed.
        String custom = backend.url().replace("127.0.0.1", "localhost");
        ((EditText) dialog.findViewById(R.id.dialog_change_domain_item_custom)).setText(custom);
        ((EditText) dialog.findViewById(R.id.dialog_change_domain_pwd)).setText("3021");
        // OK with the password 3021 shows 切好了！ and saves the address under domain_custom_save in
        // the version_sp prefs.
        dialog.findViewById(R.id.dialog_change_domain_ok).performClick();
        assertEquals("切好了！", toastText());
        assertEquals(custom, SpUtil.of(RuntimeEnvironment.getApplication(), "version_sp").get("domain_custom_save", ""));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToTheChosenAreaAndPhone() {
        // Built without an intent, directly rather than through LoginActivity.
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phone.findViewById(R.id.phone_login_forget).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next(phone)).setup().get();
        forget.findViewById(R.id.area_code_view).performClick();
        // The area picker is started for a result, so the test must later hand that result back
        // itself with receiveResult.
        Intent pick = shadowOf(forget).getNextStartedActivityForResult().intent;
        AreaCodeActivity areas = Robolectric.buildActivity(AreaCodeActivity.class, pick).setup().get();
        EditText search = areas.findViewById(R.id.activity_areacode_input);
        // The search 澳大 shows exactly one match; clearing the text hides the search list.
        search.setText("澳大");
        TestBackend.assertShown(search);
        RecyclerView found = areas.findViewById(R.id.activity_areacode_search_recycler_view);
        TestBackend.assertShown(found.getChildAt(0));
        assertEquals(1, found.getChildCount());
        search.setText("");
        assertFalse(found.isShown());
        RecyclerView list = areas.findViewById(R.id.activity_areacode_recycler_view);
        // Tapping the second row of the full list finishes the picker with its result, which
        // forwarded to the form shows +852.
        TestBackend.tapShown(list.getChildAt(1));
        assertTrue(areas.isFinishing());
        shadowOf(forget).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("+852", ((TextView) forget.findViewById(R.id.area_code_text)).getText().toString());

        // The second password newpw2 deliberately differs from newpw1, which fillResetForm typed.
        fillResetForm(forget);
        ((EditText) forget.findViewById(R.id.forget_pwd_two)).setText("newpw2");
        forget.findViewById(R.id.forget_pwd_btn).performClick();
        // Two passwords that differ are refused; the code still serves the corrected pair.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        ViewGroup message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_main);
        // The message is the last child of dialog_content_main.
        assertEquals("两次输入的密码不一致", ((TextView) message.getChildAt(message.getChildCount() - 1)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) forget.findViewById(R.id.forget_pwd_two)).setText("newpw1");
        forget.findViewById(R.id.forget_pwd_btn).performClick();
        // Waiting for the stored password first means the dialog found next belongs to the reset
        // reply rather than to the earlier mismatch.
        TestBackend.idleUntil(() -> "newpw1".equals(backend.findUser("phone", "13800000001").get("password").getAsString()));
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        // One button given: no 取消 beside it.
        assertFalse(done.findViewById(R.id.dialog_negative_button).isShown());
        TestBackend.tapShown(done.findViewById(R.id.dialog_positive_button));
        assertTrue(forget.isFinishing());
    }

    /** Fills the reset form for 13800000001 with the code the backend kept and the new password newpw1. */
    private void fillResetForm(ForgetPasswordActivity forget) {
        ((EditText) forget.findViewById(R.id.forget_pwd_phone)).setText("13800000001");
        // Tapping the tip asks the backend to send a code; the test polls sms_codes until the
        // phone has an entry and types that code, never reading an SMS.
        forget.findViewById(R.id.forget_pwd_verification_code_tips).performClick();
        TestBackend.idleUntil(() -> backend.state.has("sms_codes") && backend.state.getAsJsonObject("sms_codes").has("13800000001"));
        ((EditText) forget.findViewById(R.id.forget_pwd_verification_code)).setText(
                backend.state.getAsJsonObject("sms_codes").get("13800000001").getAsString());
        ((EditText) forget.findViewById(R.id.forget_pwd)).setText("newpw1");
    }

    @Test
    public void theKeyboardsSendKeyOnTheRepeatedPasswordResetsIt() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        fillResetForm(forget);
        EditText again = forget.findViewById(R.id.forget_pwd_two);
        again.setText("newpw1");
        // The soft keyboard's action key sends the field's action with no key event.
        again.onEditorAction(again.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // The reset succeeds once the backend stores newpw1 for the phone.
        TestBackend.idleUntil(() -> "newpw1".equals(backend.findUser("phone", "13800000001").get("password").getAsString()));
    }

    @Test
    public void aChangedPasswordIsSavedAndSignsTheUserOut() {
        // Signs in by setting UserManager's id and token from the backend record rather than by
        // logging in.
        UserManager.getInstance().setUserId(10001);
        UserManager.getInstance().setRealName(backend.findUser("uid", "10001").get("token").getAsString());
        UpdatePasswordActivity change = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.update_pwd_old)).setText("123456");
        ((EditText) change.findViewById(R.id.update_pwd_new)).setText("abc789");
        ((EditText) change.findViewById(R.id.update_pwd_new_two)).setText("abc789");
        change.findViewById(R.id.update_pwd_btn).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        // The backend holds the new password by the time the confirmation dialog shows.
        assertEquals("abc789", backend.findUser("uid", "10001").get("password").getAsString());
        // Confirming returns to LoginActivity with the user signed out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
        assertEquals(false, UserManager.getInstance().isLoggedIn());
    }
}
