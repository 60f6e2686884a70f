/*
 * Drives WeChat sign-in under Robolectric, from the login screen's WeChat button through the
 * SendAuth response handed to WXEntryActivity, to what LoginManager and UserManager hold
 * afterwards. The first test leaves WeChat uninstalled, so the button leads to a download dialog,
 * and a cancelled response resets the login state. The second test installs WeChat through
 * TestBackend and signs in twice with the same code. The shared path is signInWithWeChat: it
 * clicks the button, checks the intent targets the WeChat package, feeds the code to a fresh entry
 * activity, then waits for the screen the login starts.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.axiaodiao.huacha.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    @Test
    public void withoutWeChatItsDownloadIsOfferedAndACancelledCallbackEndsTheWait() {
        // TestBackend.installWeChat() is not called here, so the click below takes the branch for
        // a device without WeChat.
        TestBackend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat_btn).performClick();
        // The state reads -1 right after the click and 0 after the cancel further down, so the
        // wait opened by this click is what the callback must end.
        assertEquals(-1, LoginManager.getInstance().getLoginState());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DefaultDialog && dialog.isShowing());
        // The dialog's positive button sends the user to the download page; the data URI of the
        // next started intent shows where it points.
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals("http://weixin.qq.com", shadowOf(login).getNextStartedActivity().getDataString());

        // WeChat calls its entry screen back with the user's cancel; LoginManager ends the wait.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Only errCode is set; a cancel carries no code, so the entry screen must end the wait
        // without asking the backend anything.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals(0, LoginManager.getInstance().getLoginState());
        // The toast uses a custom view, so its text is read from that view's toast_content
        // TextView.
        assertEquals("用户取消", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
    }

    /** The user taps the WeChat button and WeChat hands the entry screen the code of the user's consent. */
    private static Intent signInWithWeChat(String code) {
        // Each call builds a new login activity, so a second sign-in in the same test starts from
        // a fresh screen and its own started-activity queue.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat_btn).performClick();
        // With WeChat installed, the click launches an intent into the com.tencent.mm package
        // instead of showing the download dialog.
        assertEquals("com.tencent.mm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        // Only the code is set, and errCode keeps its int default of 0, the SDK's success code, so
        // the entry screen treats it as consent.
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // Blocks until the login screen starts its next activity and returns that intent; callers
        // read its component to tell a new registration from a returning user.
        return TestBackend.awaitStarted(login);
    }

    @Test
    public void aNewWeChatUserRegistersAndFillsTheProfileThenTheSameWeChatSignsInHome() {
        Backend backend = TestBackend.start();
        TestBackend.installWeChat();
        // A code the backend has not seen before creates a user, and the login leads to
        // PerfectDataActivity to fill the profile.
        assertEquals(PerfectDataActivity.class.getName(), signInWithWeChat("wx-code-1").getComponent().getClassName());
        // The new record is found by the code it was registered with, and its uid must be the one
        // UserManager now holds.
        JsonObject user = backend.findUser("wechat_code", "wx-code-1");
        assertEquals(user.get("uid").getAsInt(), UserManager.getInstance().getUserId());

        // The same code a second time finds the existing user, so the login goes straight to
        // HomeActivity and keeps that uid.
        assertEquals(HomeActivity.class.getName(), signInWithWeChat("wx-code-1").getComponent().getClassName());
        assertEquals(user.get("uid").getAsInt(), UserManager.getInstance().getUserId());
    }
}
