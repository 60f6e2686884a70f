/*
 * Robolectric tests of the profile screen, both someone else's and one's own: following,
 * navigation buttons, medals, greetings and the call button, all run against SignedInTest's fake
 * backend. Tests first edit user JSON in the backend (follows, pushsetting, autoreply,
 * verification video) and only then open the profile, so it loads with that data. openProfile
 * waits until the nickname is filled before returning. greetFromProfile builds on it by opening
 * the greet dialog and confirming.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.msg.activity.MsgChatSettingActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.activity.MedalActivity;
import com.zenroro.club.sv.my.activity.UserInfoHuachaActivity;
import com.zenroro.club.sv.my.view.GreetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class ProfilePageTest extends SignedInTest {

    private UserInfoHuachaActivity openProfile(String uid) {
        UserInfoHuachaActivity screen = open(UserInfoHuachaActivity.class, new Intent().putExtra("touid", uid));
        TextView nickname = screen.findViewById(R.id.activity_userinfo_nickname);
        // A non-empty nickname marks the profile response as applied; asserting any earlier would
        // race the request.
        TestBackend.idleUntil(() -> nickname.getText().length() > 0);
        return screen;
    }

    @Test
    public void anotherUsersProfileShowsThemAndFollowingThemIsKept() {
        UserInfoHuachaActivity screen = openProfile("10002");
        assertEquals("阿杰", ((TextView) screen.findViewById(R.id.activity_userinfo_nickname)).getText().toString());
        // Someone else's profile shows the bottom chat bar; the next test expects GONE on one's
        // own.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_userinfo_bottom_menu).getVisibility());

        screen.findViewById(R.id.activity_userinfo_follow_btn).performClick();
        TestBackend.idleUntil(() -> "关注成功".equals(lastToast()));

        // The follow is stored on the backend: 10001's follows array now holds 10002's uid
        // element.
        assertTrue(user(10001).getAsJsonArray("follows").contains(user(10002).get("uid")));
        // The follow button is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.activity_userinfo_follow_btn).getVisibility());
    }

    @Test
    public void onesOwnProfileHasNoChatBar() {
        UserInfoHuachaActivity screen = openProfile("10001");

        assertEquals(View.GONE, screen.findViewById(R.id.activity_userinfo_bottom_menu).getVisibility());
        TestBackend.tapShown(screen.findViewById(R.id.activity_userinfo_edit_btn));
        // The edit button starts EditUserAlbumActivity for a result, so it is read with
        // getNextStartedActivityForResult.
        assertEquals(EditUserAlbumActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theProfilesVerificationVideoMoreAndBackButtonsDoTheirJobs() {
        // Gives 10002 a verification video, so its path reaches the player activity as the "path"
        // extra.
        user(10002).addProperty("verfy_video", "upload/1.mp4");
        UserInfoHuachaActivity screen = openProfile("10002");
        TestBackend.tapShown(screen.findViewById(R.id.activity_userinfo_auth_play_img));
        assertEquals("upload/1.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("path"));

        TestBackend.tapShown(screen.findViewById(R.id.activity_userinfo_more_btn));
        assertEquals(MsgChatSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TestBackend.tapShown(screen.findViewById(R.id.activity_userinfo_back_btn));
        // The back button finishes the profile.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void medalsListTheUsersHonours() {
        // Medals of 10001; the seeded state gives two.
        MedalActivity screen = open(MedalActivity.class, new Intent().putExtra("touid", "10001"));
        ListView medals = screen.findViewById(R.id.activity_medal_list);
        TestBackend.idleUntil(() -> medals.getAdapter() != null && medals.getAdapter().getCount() == 2);

        assertEquals("我的荣誉", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
    }

    /** Opens the profile, taps its greet button and waits for the greetings to load. */
    private UserInfoHuachaActivity greetFromProfile(String uid) {
        UserInfoHuachaActivity screen = openProfile(uid);
        // With no greeting sent yet, this button opens a GreetDialog, which the cast below relies
        // on.
        screen.findViewById(R.id.activity_userinfo_to_im_av).performClick();
        GreetDialog dialog = (GreetDialog) ShadowDialog.getLatestDialog();
        RecyclerView greetings = dialog.findViewById(R.id.dialog_greet_recyclerview);
        // Waits for more than two rows in the greetings list before confirming.
        TestBackend.idleUntil(() -> greetings.getAdapter().getItemCount() > 2);
        dialog.findViewById(R.id.dialog_greet_ok_btn).performClick();
        return screen;
    }

    @Test
    public void aGreetingIsSentOnceAndTold() {
        // Logs 10001 into the IM service, so the greeting can go out as a message that the history
        // check below reads back.
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "im-10001"));
        UserInfoHuachaActivity screen = greetFromProfile("10002");
        TextView button = screen.findViewById(R.id.activity_userinfo_to_im_av_text);
        // contentEquals is used because getText returns a CharSequence, not a String.
        TestBackend.idleUntil(() -> "已打过招呼，TA回复后即可畅聊".contentEquals(button.getText()));
        assertEquals("打招呼成功", lastToast());
        // The first message in the conversation with 10002 is the greeting text.
        assertEquals("你好呀，可以认识一下吗？", NimCloud.history("10002", 0, 10).get(0).getContent());

        assertTrue(user(10001).getAsJsonArray("greeted").contains(user(10002).get("uid")));
        // 10002 is now in the greeted list, so a second tap only shows a toast and opens no
        // dialog.
        screen.findViewById(R.id.activity_userinfo_to_im_av).performClick();
        assertEquals("你和TA打过招呼了", lastToast());
    }

    @Test
    public void aVoiceGreetingPlayingStopsWhenTheGreetDialogCloses() {
        // Adds a voice greeting to 10001's autoreply list, so the dialog has a row with a voice
        // control.
        user(10001).getAsJsonArray("autoreply").add(JsonParser.parseString("{id: 'v1', type: 2, category: 2, msg: 'upload/hi.aac', duration: 5000, state: 1}"));
        // Robolectric's media player shadow needs media info for a source before it can be
        // prepared; here it reports 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow, so the last one created can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openProfile("10002").findViewById(R.id.activity_userinfo_to_im_av).performClick();
        GreetDialog dialog = (GreetDialog) ShadowDialog.getLatestDialog();
        RecyclerView greetings = dialog.findViewById(R.id.dialog_greet_recyclerview);
        TestBackend.idleUntil(() -> greetings.getAdapter().getItemCount() > 2);
        greetings.measure(0, 0);
        // A manual measure and layout at 1080x1920 creates the row views; otherwise getChildCount
        // would find no rows.
        greetings.layout(0, 0, 1080, 1920);
        // Clicks the voice control in every row where it is shown.
        for (int i = 0; i < greetings.getChildCount(); i++) {
            if (greetings.getChildAt(i).findViewById(R.id.dialog_greet_item_voice_layout).isShown()) {
                greetings.getChildAt(i).findViewById(R.id.dialog_greet_item_voice_layout).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(players.size() - 1).isReallyPlaying());

        dialog.findViewById(R.id.dialog_greet_close_btn).performClick();
        // Closing the dialog must release the player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void aFriendsCallButtonOffersTheCallsTheyTakeFromStrangers() {
        // Mutual follows make 10001 and 10002 friends.
        user(10001).add("follows", new Gson().toJsonTree(new int[]{10002}));
        user(10002).add("follows", new Gson().toJsonTree(new int[]{10001}));
        // Sets key "9" of 10002's pushsetting to 1; with it, the button offers voice chat.
        user(10002).getAsJsonObject("pushsetting").addProperty("9", 1);
        UserInfoHuachaActivity screen = openProfile("10002");
        assertEquals("语音聊", ((TextView) screen.findViewById(R.id.activity_userinfo_to_im_av_text)).getText().toString());

        screen.findViewById(R.id.activity_userinfo_to_im_av).performClick();
        // The started call activity gets MediaType.AUDIO under the "type" extra.
        assertEquals(MediaType.AUDIO, shadowOf(screen).getNextStartedActivity().getSerializableExtra("type"));
    }

    @Test
    public void aFriendWhoNeverTurnedHerCallSwitchesOnIsOfferedToCloseFriendsOnly() {
        // Also mutual follows, but 10003's pushsetting stays as seeded, so the button offers video
        // chat only to close friends.
        user(10001).add("follows", new Gson().toJsonTree(new int[]{10003}));
        user(10003).add("follows", new Gson().toJsonTree(new int[]{10001}));
        UserInfoHuachaActivity screen = openProfile("10003");
        assertEquals("仅接受与密友视频聊", ((TextView) screen.findViewById(R.id.activity_userinfo_to_im_av_text)).getText().toString());
    }

    @Test
    public void anUnverifiedUserIsAskedToVerifyBeforeGreeting() {
        // Signs in as 10002 instead of 10001; the test expects this account to be unverified.
        signIn(10002, 1);
        UserInfoHuachaActivity screen = greetFromProfile("10001");
        // Waits until a dialog other than the greet dialog is showing, the prompt to verify.
        TestBackend.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof GreetDialog));
        tapDialogButton(R.id.dialog_negative_button);

        // No greeted entry is written, so no greeting went out.
        assertFalse(user(10002).has("greeted"));
        assertEquals(AppfaceAuthActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
