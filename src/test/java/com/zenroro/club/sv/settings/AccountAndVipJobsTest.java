/*
 * Robolectric tests that drive the account-security, chat-background, verification-center,
 * app-update and truth-or-dare screens against a local Backend obtained from SignedIn.as for a
 * given user id. Each test stores that Backend in the shared field, and tearDown stops it. A test
 * may change the stored user JSON before opening a screen, which changes what the backend later
 * answers. The backend replies asynchronously, so tests poll with TestBackend.idleUntil before
 * checking views, started intents, toasts or the user record the backend keeps afterwards.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.dialog.TruthTipsDialog2;
import com.zenroro.club.sv.home.ui.UpdateDialog;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.pay.activity.PayDialogActivity;
import com.zenroro.club.sv.settings.activity.AccountSafetyActivity;
import com.zenroro.club.sv.settings.activity.AppSettingsActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.vip.activity.MsgChatSelectBgActivity;
import com.zenroro.club.sv.vip.activity.MsgChatSelectBgNetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountAndVipJobsTest {

    /**
     * Holds the backend tearDown will stop; a test that swaps users must stop the current one
     * before reassigning, or the earlier backend is never stopped.
     */
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the backend's stored record whose "uid" field matches, so tests can both read
     * results and mutate state the server answers from.
     */
    private JsonObject user(int uid) {
        return backend.findUser("uid", String.valueOf(uid));
    }

    /**
     * Assumes a settings row is a ViewGroup whose third child (index 2) is the TextView holding
     * its tip text.
     */
    private static String rowTips(View row) {
        return ((TextView) ((ViewGroup) row).getChildAt(2)).getText().toString();
    }

    @Test
    public void bindingAPhoneFromAccountSecurityMarksTheAccountBound() {
        backend = SignedIn.as(10002);
        AccountSafetyActivity screen = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        View account = screen.findViewById(R.id.activity_account);
        // Before binding, user 10002's row shows the "not bound" tip.
        assertEquals("未绑定", rowTips(account));

        account.performClick();
        Intent bind = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        BindPhoneActivity binding = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        // The show-password toggle must switch the password field to plain text, which is what
        // HideReturnsTransformationMethod means here.
        TestBackend.tapShown(binding.findViewById(R.id.bind_show_pwd));
        assertTrue(((EditText) binding.findViewById(R.id.bind_pwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Delivering RESULT_OK to the security screen makes it reload the user; level 1 signals
        // the reload finished, after which the row shows the bound number.
        shadowOf(screen).receiveResult(bind, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> UserManager.getInstance().getLevel() == 1);
        assertEquals("13800000002", rowTips(account));
    }

    @Test
    public void aMemberPicksAServerBackgroundForOneChatAndOthersAreRefused() {
        backend = SignedIn.as(10002);
        MsgChatSelectBgNetActivity screen = Robolectric.buildActivity(MsgChatSelectBgNetActivity.class,
                new Intent().putExtra("toUid", "10001")).setup().get();
        RecyclerView tiles = screen.findViewById(R.id.net_bg_list);
        // The server list loads three tiles, and the confirm button stays disabled until one is
        // picked.
        TestBackend.idleUntil(() -> tiles.getChildCount() == 3);
        assertFalse(screen.findViewById(R.id.net_bg_ok).isEnabled());

        // Picks the second tile, which the assertion below pairs with image 2.png.
        tiles.getChildAt(1).performClick();
        TestBackend.idleUntil(() -> screen.findViewById(R.id.net_bg_ok).isEnabled());
        screen.findViewById(R.id.net_bg_ok).performClick();
        SignedIn.awaitToast("聊天背景更换成功");
        assertTrue(screen.isFinishing());
        // The choice is stored under "chatbg" keyed by the toUid extra, so only the chat with
        // 10001 gets this background.
        assertEquals(backend.url() + "/imgs/chatbg/2.png", user(10002).getAsJsonObject("chatbg").get("10001").getAsString());
        // Stopped here because the field is reassigned next and tearDown only stops the latest
        // backend.
        backend.stop();

        backend = SignedIn.as(10001);
        // Opened without a toUid extra; user 10001 passes the same steps but is refused with the
        // members-only toast.
        MsgChatSelectBgNetActivity other = Robolectric.buildActivity(MsgChatSelectBgNetActivity.class).setup().get();
        RecyclerView list = other.findViewById(R.id.net_bg_list);
        TestBackend.idleUntil(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        TestBackend.idleUntil(() -> other.findViewById(R.id.net_bg_ok).isEnabled());
        other.findViewById(R.id.net_bg_ok).performClick();
        SignedIn.awaitToast("该功能仅限会员使用");
    }

    @Test
    public void theVerificationCenterOpensTheFaceResultOnceFaceVerificationIsUnderWay() {
        backend = SignedIn.as(10001);
        // Marks face verification as under way in the stored record before the screen asks for it.
        user(10001).addProperty("realpersonverify", 1);
        VerifyActivity screen = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        // The answer shows the real-name row's tip (its user is not verified), whose tip is hidden until then.
        TestBackend.idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.activity_verify_realname)).getChildAt(2).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.activity_verify_appface).performClick();
        assertEquals(AppfaceAuthResultActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckOffersANewerVersionWhoseDownloadIsFollowedAndGoesToTheInstaller() throws Exception {
        // Type 2 is a non-forced update; the helper has already tapped the download button.
        AppSettingsActivity screen = downloadUpdate(2);

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The started download's id is kept in the "version_sp" preferences under "download_id",
        // with -1 meaning none.
        long id = (Long) SpUtil.of(screen, "version_sp").get("download_id", -1L);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(backend.url() + "/app.apk", request.getUri().toString());
        // Robolectric's download rows give sizes only as longs, which the dialog reads as ints: only the end shows.
        new File(request.getDestination().getPath()).getParentFile().mkdirs();
        // An empty file at the destination gives the finished download something to hand to the
        // installer.
        assertTrue(new File(request.getDestination().getPath()).createNewFile());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Notifying the download's row URI is what prompts the dialog to re-read progress.
        screen.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_download_progress_text);
        TestBackend.idleUntil(() -> "正在下载:100%".contentEquals(progress.getText()));
        // The completion broadcast must carry the same id; the app then starts an intent typed as
        // an Android package archive.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestBackend.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(screen).getNextStartedActivity().getType());
    }

    @Test
    public void anUpdateNotForcedClosesWithoutADownload() {
        backend = SignedIn.as(10001);
        // Type 2 lets the dialog be closed; type 3 in the forced test removes those options.
        backend.state.getAsJsonObject("update").addProperty("updateType", 2);
        AppSettingsActivity screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        screen.findViewById(R.id.settings_version_update).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_close));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Still -1 after closing, so no download was queued.
        assertEquals(-1L, SpUtil.of(screen, "version_sp").get("download_id", -1L));
    }

    /** Signed in, the settings' update check offers an update of this type, and its download is started. */
    private AppSettingsActivity downloadUpdate(int updateType) {
        backend = SignedIn.as(10001);
        backend.state.getAsJsonObject("update").addProperty("updateType", updateType);
        backend.state.getAsJsonObject("update").addProperty("updateUrl", backend.url() + "/app.apk");
        AppSettingsActivity screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        screen.findViewById(R.id.settings_version_update).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // The downloads provider package is registered before the download button is tapped, so
        // any package lookup during the tap finds it.
        shadowOf(screen.getPackageManager()).addPackage("com.android.providers.downloads");
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_btn).performClick();
        return screen;
    }

    @Test
    public void aForcedUpdatesDownloadOffersNeitherCancelNorBackgroundRun() {
        downloadUpdate(3);

        // For a forced update neither the cancel nor the background-run button is visible in the
        // progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_download_cancel_button).isShown());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_download_backrun_button).isShown());
    }

    @Test
    public void truthOrDareCostsEnergyAndAShortBalanceOpensTheQuickRecharge() {
        backend = SignedIn.as(10001);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> coins = new ArrayList<Object>();
        // A dynamic ModuleProxy that records the first argument of each updateEnergyQMDBeanCoin
        // call; other boolean methods answer false, everything else null.
        ModuleProxy proxy = (ModuleProxy) Proxy.newProxyInstance(ModuleProxy.class.getClassLoader(), new Class[]{ModuleProxy.class},
                (self, method, args) -> {
                    if (method.getName().equals("updateEnergyQMDBeanCoin")) {
                        coins.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // The container ties the dialog to chat partner "10002" with the recording proxy as its
        // module callbacks.
        Container container = new Container(chat, "10002", null, proxy);
        int before = user(10001).get("coin").getAsInt();
        TruthTipsDialog2 dialog = new TruthTipsDialog2(container, chat, "10002", "");
        dialog.show();
        dialog.findViewById(R.id.dialog_truth_tips_btn).performClick();
        TestBackend.idleUntil(() -> !coins.isEmpty());
        // Each round costs 20: a starting balance of 100 would be reported as 80 through the
        // proxy.
        assertEquals(before - 20, coins.get(0));

        // A balance of 5 is below the 20 cost, so the next tap must not charge and must open
        // recharge instead.
        user(10001).addProperty("coin", 5);
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The recharge screen is launched from the top of ActivityStack, so the new activity is
        // pushed there and its started intents are inspected.
        com.zenroro.club.sv.ActivityStack.push(top);
        TruthTipsDialog2 again = new TruthTipsDialog2(container, top, "10002", "");
        again.show();
        again.findViewById(R.id.dialog_truth_tips_btn).performClick();
        TestBackend.idleUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent recharge = shadowOf(top).getNextStartedActivity();
        assertEquals(PayDialogActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge intent carries "from" = "2", and the balance stays at 5, proving nothing
        // was deducted.
        assertEquals("2", recharge.getStringExtra("from"));
        assertEquals(5, user(10001).get("coin").getAsInt());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndBecomesTheBackgroundOfEveryChat() throws Exception {
        backend = SignedIn.as(10002);
        // Storage permissions are granted first so tapping "from local" reaches the gallery
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        MsgChatSelectBgActivity screen = Robolectric.buildActivity(MsgChatSelectBgActivity.class).setup().get();
        screen.findViewById(R.id.chat_set_bg_from_local).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;

        File photo = new File(screen.getCacheDir(), "bg.jpg");
        // Four bytes stand in as the picked photo's content; only the upload path is checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        LocalMedia picked = new LocalMedia();
        picked.setPath(photo.getPath());
        // The picker result is a one-element LocalMedia list under PictureConfig's selection key,
        // matching what the screen reads back.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<LocalMedia>(Arrays.asList(picked))));
        SignedIn.awaitToast("聊天背景更换成功");

        // Stored under "all", meaning the background applies to every chat rather than one
        // partner.
        String url = user(10002).getAsJsonObject("chatbg").get("all").getAsString();
        // The stored URL's tail from "upload/" on, e.g. "upload/x.jpg", must be a key among the
        // backend's received files, showing the photo was uploaded.
        assertTrue(backend.files.containsKey(url.substring(url.indexOf("upload/"))));
    }
}
