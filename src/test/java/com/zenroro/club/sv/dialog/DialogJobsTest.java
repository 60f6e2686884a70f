/*
 * Robolectric tests open the app's dialogs on a bare Activity after signing in as a given uid with
 * SignedIn.as, which also returns the backend. Each test taps the dialog's views and checks the
 * effect: on backend state, on saved preferences, on the next started activity, or on whether the
 * dialog still shows. Asynchronous results are awaited with TestBackend.idleUntil,
 * SignedIn.awaitToast or TestBackend.awaitStarted, and the Robolectric main looper is advanced to
 * test timing. tearDown stops the current backend. Tests that switch users stop the first backend
 * themselves before calling screen again, because screen replaces the field.
 */
package com.zenroro.club.sv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.view.dialog.UpdateHeadDialog;
import com.zenroro.club.sv.bean.UpgradeGirlFunction;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.birthday.BirthdayPickerDialog;
import com.zenroro.club.sv.dialog.award.VipLoginAwardDialog;
import com.zenroro.club.sv.dialog.award.WheelSurfAwardDialog;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    /**
     * This is set by screen or by a direct call to SignedIn.as, and it always holds the backend
     * that tearDown will stop.
     */
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Signs in first and keeps the returned backend in the field for user() and tearDown, then
     * builds and fully sets up a plain Activity to host the dialogs.
     */
    private Activity screen(int uid) {
        backend = SignedIn.as(uid);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the backend's stored record for the uid, and tests add properties to it to set up
     * conditions before acting.
     */
    private JsonObject user(int uid) {
        return backend.findUser("uid", String.valueOf(uid));
    }

    /**
     * Searches depth-first, visiting children in index order, and returns the first TextView whose
     * whole text equals the given string, or null if there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTopicPickedFromTheListIsSentToTheOtherUser() {
        Activity activity = screen(10002);
        TopicSelectDialog dialog = new TopicSelectDialog(activity, "10001", true);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.dialog_avchat_huati_recyclerview);
        // The topic list fills asynchronously from the backend, so the test waits for its three
        // rows before tapping one.
        TestBackend.idleUntil(() -> list.getChildCount() == 3);

        withText(list, "周末最想去哪里玩？").performClick();
        TestBackend.idleUntil(() -> !dialog.isShowing());
        // The backend records a sent topic as receiver uid and topic id, so "10001:2" means the
        // tapped text is topic 2 sent to user 10001.
        assertEquals("10001:2", user(10002).getAsJsonArray("topics_sent").get(0).getAsString());
    }

    @Test
    public void aTopicToSomeoneWhoBlacklistedTheSenderShowsTheRefusal() {
        Activity activity = screen(10002);
        // User 10001 blacklists sender 10002 before the dialog opens, so sending a topic must be
        // refused.
        user(10001).add("blacklist", Backend.gson.toJsonTree(Arrays.asList(10002)));
        TopicSelectDialog dialog = new TopicSelectDialog(activity, "10001", true);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.dialog_avchat_huati_recyclerview);
        TestBackend.idleUntil(() -> list.getChildCount() == 3);

        list.getChildAt(0).findViewById(R.id.avchat_huati_item_text).performClick();
        // The refusal arrives as a ForbiddenTopicDialog that replaces the list dialog, and the
        // sender's record gains no topics_sent.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ForbiddenTopicDialog);
        assertFalse(dialog.isShowing());
        assertFalse(user(10002).has("topics_sent"));
    }

    @Test
    public void aCallRatingNeedsAChoiceAndSendsTheScoreAndTags() {
        Activity activity = screen(10002);
        JudgeDialog dialog = new JudgeDialog(activity, 10001, "7", Arrays.asList("有趣", "温柔"));
        dialog.show();
        // Pressing OK before choosing a rating only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.dialog_judge_ok_btn).performClick();
        SignedIn.awaitToast("请选择评价");
        assertTrue(dialog.isShowing());

        // Choosing the kaixin rating loads the two tags passed to the constructor into the list.
        dialog.findViewById(R.id.dialog_judge_kaixin_layout).performClick();
        RecyclerView tags = dialog.findViewById(R.id.dialog_judge_recyclerview);
        TestBackend.idleUntil(() -> tags.getChildCount() == 2);
        // The tap goes to the second tag, "温柔".
        tags.getChildAt(1).findViewById(R.id.avchat_judge_item_layout).performClick();
        dialog.findViewById(R.id.dialog_judge_ok_btn).performClick();
        TestBackend.idleUntil(() -> !dialog.isShowing());

        // The kaixin choice is saved as score "5", the tapped tag as rate, and the constructor's
        // "7" as rt_id.
        JsonObject rating = backend.state.getAsJsonObject("settings").getAsJsonArray("ratings").get(0).getAsJsonObject();
        assertEquals("5", rating.get("score").getAsString());
        assertEquals("温柔", rating.get("rate").getAsString());
        assertEquals("7", rating.get("rt_id").getAsString());
    }

    @Test
    public void aMemberTakesTheDailyAwardOnceAndOthersAreRefused() {
        Activity activity = screen(10002);
        VipLoginAwardDialog dialog = new VipLoginAwardDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.dialog_vip_login_award_get_btn).performClick();
        // A successful first claim opens a WheelSurfAwardDialog.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WheelSurfAwardDialog);

        // A second tap on the same day is refused with a toast.
        dialog.findViewById(R.id.dialog_vip_login_award_get_btn).performClick();
        SignedIn.awaitToast("今日奖励已领取");
        // The first backend is stopped here because screen is about to replace the field with a
        // new one.
        backend.stop();

        activity = screen(10001);
        new VipLoginAwardDialog(activity).show();
        // This dialog was never kept in a variable, so it is reached as the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_login_award_get_btn).performClick();
        // User 10001 gets the prompt to become a member instead of an award.
        SignedIn.awaitToast("开通会员，每日登录可领取奖励");
    }

    @Test
    public void theVoiceCodeSentToTheBoundPhoneVerifiesTheUser() {
        Activity activity = screen(10002);
        // Marking the user as needing verification lets the backend accept a verify request.
        user(10002).addProperty("need_verify", 1);
        VerifyCodeDialog dialog = new VerifyCodeDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.dialog_verify_code_tips).performClick();
        SignedIn.awaitToast("验证码已语音发送，注意接收");
        // The backend keeps the code it sent for each phone, here under the number bound to user
        // 10002.
        String code = backend.state.getAsJsonObject("sms_codes").get("13800000002").getAsString();

        EditText input = dialog.findViewById(R.id.dialog_verify_code);
        // A wrong code is chosen that always differs from the real one: 1111 if the real code is
        // 0000, otherwise 0000.
        input.setText("0000".equals(code) ? "1111" : "0000");
        dialog.findViewById(R.id.dialog_verify_btn).performClick();
        SignedIn.awaitToast("验证码错误");
        assertTrue(dialog.isShowing());

        input.setText(code);
        dialog.findViewById(R.id.dialog_verify_btn).performClick();
        TestBackend.idleUntil(() -> !dialog.isShowing());
        // A correct code closes the dialog and resets need_verify to 0.
        assertEquals(0, user(10002).get("need_verify").getAsInt());
    }

    @Test
    public void dontShowAgainOnTheVideoRulesIsRemembered() {
        Activity activity = screen(10002);
        VideoChatRulesDialog dialog = new VideoChatRulesDialog(activity);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.dialog_she_huang_checkbox)).setChecked(true);
        // tapShown taps the confirm button, and the dialog must close with the don't-show-again
        // choice kept.
        TestBackend.tapShown(dialog.findViewById(R.id.dialog_she_huang_btn));

        assertFalse(dialog.isShowing());
        // The stored value is read with a default of true, so the assertion passes only if false
        // was actually written.
        assertEquals(false, UserManager.getInstance().getPrefs().get("video_she_huang", true));
    }

    @Test
    public void theBirthdayPickerHandsBackTheChosenDayInsideTheAgeRange() {
        Activity activity = screen(10002);
        List<String> picked = new ArrayList<String>();
        // The picker starts at 1990/5/6 and hands the chosen date string to the list.
        new BirthdayPickerDialog(activity, "1990/5/6", picked::add).show();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);

        // Confirming without scrolling returns the starting day, formatted with two-digit month
        // and day.
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        int maxYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
        // maxYear is the current year minus 18. If 1990 falls below maxYear − 35 the expected year
        // is maxYear, otherwise it is 1990, giving 1990/05/06.
        String expected = 1990 < maxYear - 35 ? maxYear + "/05/06" : "1990/05/06";
        assertEquals(Arrays.asList(expected), picked);
    }

    @Test
    public void aGirlsLevelUpOffersFastChatAndRemembersTheTip() {
        // Signed in as 10001 for the girl's upgrade path.
        Activity activity = screen(10001);
        UpgradeGirlFunction fastChat = new UpgradeGirlFunction();
        fastChat.setContent("快速聊天");
        // The url app_fastchat is what makes the first button start EasyChatActivity.
        fastChat.setUrl("app_fastchat");
        UpgradeTipsDialog dialog = new UpgradeTipsDialog(activity);
        dialog.showGirlUpgrade(3, fastChat, "");
        dialog.show();

        TestBackend.tapShown(dialog.findViewById(R.id.dialog_user_upgrade_girl_btn1));
        assertEquals(EasyChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The girl_fast_chat_tips flag is read with a default of false, so true proves the tip was
        // recorded.
        assertEquals(true, UserManager.getInstance().getPrefs().get("girl_fast_chat_tips", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBoysLevelUpLeadsToTheMemberPage() {
        Activity activity = screen(10002);
        UpgradeTipsDialog dialog = new UpgradeTipsDialog(activity);
        dialog.showBoyUpgrade(3, "私信免费", "专属标识", "");
        dialog.show();

        TestBackend.tapShown(dialog.findViewById(R.id.dialog_user_upgrade_help));
        // The member page is opened as a URL passed in the hall_master_data extra, ending in
        // /event/jump/member.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("hall_master_data").endsWith("/event/jump/member"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAskToChangeTheAvatarClosesOrOpensTheAlbum() {
        Activity activity = screen(10002);
        UpdateHeadDialog later = new UpdateHeadDialog(activity);
        later.show();
        // The left button only closes the dialog, while the right one, tapped below, opens the
        // album editor.
        TestBackend.tapShown(later.findViewById(R.id.left_btn));
        assertFalse(later.isShowing());

        UpdateHeadDialog change = new UpdateHeadDialog(activity);
        change.show();
        TestBackend.tapShown(change.findViewById(R.id.right_btn));
        assertEquals(EditUserAlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(change.isShowing());
    }

    @Test
    public void theTruthOrDareNoticeClosesFromItsButton() {
        TruthTipsDialog dialog = new TruthTipsDialog(screen(10002));
        dialog.show();
        TestBackend.tapShown(dialog.findViewById(R.id.dialog_truth_tips_forbidden_btn));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFriendsOnlyCallTipClosesFromItsIconForAManAndItsButtonForAWoman() {
        Activity activity = screen(10002);
        // Gender is set before the dialog is built so it shows the man's layout for type 3.
        UserManager.getInstance().setGender(1);
        GiftTipsDialog man = new GiftTipsDialog(null, activity, 3);
        man.show();
        TextView gift = man.findViewById(R.id.left_giftext);
        // The gift text loads asynchronously, and the test waits until it names the 密友卡.
        TestBackend.idleUntil(() -> gift.getText().toString().contains("密友卡"));
        // The button is shown for a man too, but this case closes the dialog through the
        // close_menu icon.
        TestBackend.assertShown(man.findViewById(R.id.bar_tips_dialog_btn));
        TestBackend.tapShown(man.findViewById(R.id.close_menu));
        assertFalse(man.isShowing());
        // The first backend is stopped before switching to the second user.
        backend.stop();

        activity = screen(10001);
        UserManager.getInstance().setGender(2);
        GiftTipsDialog woman = new GiftTipsDialog(null, activity, 4);
        woman.show();
        TextView tips = woman.findViewById(R.id.bar_tips_dialog_text1);
        // The woman's tips text loads asynchronously, and the test waits for it before tapping the
        // button.
        TestBackend.idleUntil(() -> tips.getText().length() > 0);
        TestBackend.tapShown(woman.findViewById(R.id.bar_tips_dialog_btn));
        assertFalse(woman.isShowing());
    }

    @Test
    public void theIncomeGuideTurnsItselfOffWhenAskedAndOpensTheGuide() {
        Activity activity = screen(10001);
        IncomeGirlDialog dialog = new IncomeGirlDialog(activity);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.dialog_income_girl_checkbox)).setChecked(true);
        // With the box checked, one tap both opens the guide page and saves the push setting that
        // turns the dialog off.
        dialog.findViewById(R.id.dialog_income_girl_btn).performClick();

        assertEquals(H5WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The setting reaches the backend asynchronously, so the test waits for key "21" before
        // checking that its value is 1.
        TestBackend.idleUntil(() -> user(10001).getAsJsonObject("pushsetting").has("21"));
        assertEquals(1, user(10001).getAsJsonObject("pushsetting").get("21").getAsInt());
    }

    @Test
    public void theCallSheetHandsOnTheChosenKindOfCall() {
        Activity activity = screen(10002);
        List<MediaType> chosen = new ArrayList<MediaType>();
        // The callback receives the chosen MediaType, and the dialog closes after the choice.
        AvChatDialog dialog = new AvChatDialog(activity, chosen::add, "20", "60");
        dialog.show();
        dialog.findViewById(R.id.dialog_avchat_video).performClick();

        assertEquals(Arrays.asList(MediaType.VIDEO), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBurnAfterReadingImageShowsWhileHeldAndTheDialogClosesWhenTimeRunsOut() throws Exception {
        Activity activity = screen(10002);
        IMMessage message = burnMessage(activity);
        BarWatchDialog dialog = new BarWatchDialog(activity, message, 5);
        dialog.show();
        View hint = dialog.findViewById(R.id.bar_watch_long_click_layout);

        // A press starts at (50, 50) and is held while the looper is advanced.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Advancing the main looper by 500 ms runs the dialog's delayed work during the hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(350); // the dialog measures the hold on the wall clock
        // While the press is held, the hint is hidden and the progress layout shows.
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bar_watch_progress_layout).getVisibility());
        // Releasing the press restores the hint but keeps the dialog open.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Seven seconds is more than the five-second time plus the added second, so by then the
        // dialog has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(dialog.isShowing());
    }

    /** A received burn-after-reading image of 5 seconds, its file already downloaded. */
    private static IMMessage burnMessage(Activity activity) throws Exception {
        // A small file is written to the cache directory so the attachment points at an existing
        // image.
        java.io.File image = new java.io.File(activity.getCacheDir(), "burn.jpg");
        java.nio.file.Files.write(image.toPath(), new byte[]{1, 2, 3});
        CustomFileAttachment attachment = new CustomFileAttachment();
        attachment.setPath(image.getPath());
        attachment.setTime(5);
        IMMessage message = MessageBuilder.createCustomMessage("10001", SessionTypeEnum.P2P, attachment);
        // The transferred status marks the attachment as already downloaded.
        message.setAttachStatus(AttachStatusEnum.transferred);
        return message;
    }

    @Test
    public void aBurnAfterReadingImagePressedJustBeforeTimeRunsOutClosesQuietly() throws Exception {
        Activity activity = screen(10002);
        IMMessage message = burnMessage(activity);
        // A time of 1 second leaves about two seconds once the added second is included.
        BarWatchDialog dialog = new BarWatchDialog(activity, message, 1);
        dialog.show();

        // One second left plus the added one: the press comes 300 ms before the end and is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        // The press comes at 1700 ms, and the next 500 ms pass the end at 2000 ms while the press
        // is still held.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPagesDownloadAsksFirstAndHandsTheDownloadedFileToTheInstaller() throws Exception {
        // The test signs in directly because the host here is H5WebViewActivity, not the bare
        // Activity that screen builds.
        backend = SignedIn.as(10002);
        // The backend serves app.apk with the three bytes "apk" so the installed file can be
        // compared.
        backend.files.put("app.apk", "apk".getBytes(StandardCharsets.UTF_8));
        // The storage permission is granted up front, before the download starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class,
                new Intent().putExtra("title", "").putExtra("hall_master_data", backend.url() + "/h5/event")).setup().get();
        // The WebView's download listener is called directly, as if the page had started a 3-byte
        // APK download from the backend.
        shadowOf((WebView) page.findViewById(R.id.activity_webview)).getDownloadListener()
                .onDownloadStart(backend.url() + "/imgs/app.apk", "", "", "application/vnd.android.package-archive", 3);
        // The download first asks for confirmation, and the positive button accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        // Waits for the page to start the installer intent.
        Intent install = TestBackend.awaitStarted(page);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent's data path must point at a file holding the downloaded bytes.
        assertEquals("apk", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
        // The finished download is installed, not downloaded again from its own file.
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("JUMP_DOWNLOAD_FILE:")).count());
    }
}
