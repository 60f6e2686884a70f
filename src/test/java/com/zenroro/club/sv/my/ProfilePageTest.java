package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.MedalActivity;
import com.zenroro.club.sv.my.activity.UserInfoHuachaActivity;
import com.zenroro.club.sv.my.view.GreetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfilePageTest extends SignedInTest {

    private UserInfoHuachaActivity openProfile(String uid) {
        UserInfoHuachaActivity screen = open(UserInfoHuachaActivity.class, new Intent().putExtra("touid", uid));
        TextView nickname = screen.findViewById(R.id.activity_userinfo_nickname);
        TestBackend.idleUntil(() -> nickname.getText().length() > 0);
        return screen;
    }

    @Test
    public void anotherUsersProfileShowsThemAndFollowingThemIsKept() {
        UserInfoHuachaActivity screen = openProfile("10002");
        assertEquals("阿杰", ((TextView) screen.findViewById(R.id.activity_userinfo_nickname)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_userinfo_bottom_menu).getVisibility());

        screen.findViewById(R.id.activity_userinfo_follow_btn).performClick();
        TestBackend.idleUntil(() -> "关注成功".equals(lastToast()));

        assertTrue(user(10001).getAsJsonArray("follows").contains(user(10002).get("uid")));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.activity_userinfo_follow_btn).getVisibility());
    }

    @Test
    public void onesOwnProfileHasNoChatBar() {
        UserInfoHuachaActivity screen = openProfile("10001");

        assertEquals(View.GONE, screen.findViewById(R.id.activity_userinfo_bottom_menu).getVisibility());
    }

    @Test
    public void medalsListTheUsersHonours() {
        MedalActivity screen = open(MedalActivity.class, new Intent().putExtra("touid", "10001"));
        ListView medals = screen.findViewById(R.id.activity_medal_list);
        TestBackend.idleUntil(() -> medals.getAdapter() != null && medals.getAdapter().getCount() == 2);

        assertEquals("我的荣誉", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
    }

    private static void showLoaded(GreetDialog dialog) {
        dialog.show();
        RecyclerView greetings = dialog.findViewById(R.id.dialog_greet_recyclerview);
        TestBackend.idleUntil(() -> greetings.getAdapter().getItemCount() > 2);
    }

    @Test
    public void aGreetingIsSentOnceAndTold() {
        boolean[] sent = {false};
        GreetDialog dialog = new GreetDialog(open(MedalActivity.class, new Intent().putExtra("touid", "10002")), "10002");
        dialog.setOnGreetSuccessListener(() -> sent[0] = true);
        showLoaded(dialog);
        dialog.findViewById(R.id.dialog_greet_ok_btn).performClick();
        TestBackend.idleUntil(() -> sent[0]);

        assertTrue(user(10001).getAsJsonArray("greeted").contains(user(10002).get("uid")));
    }

    @Test
    public void anUnverifiedUserIsAskedToVerifyBeforeGreeting() {
        signIn(10002, 1);
        MedalActivity host = open(MedalActivity.class, new Intent().putExtra("touid", "10001"));
        GreetDialog dialog = new GreetDialog(host, "10001");
        dialog.setOnGreetSuccessListener(() -> { });
        showLoaded(dialog);
        dialog.findViewById(R.id.dialog_greet_ok_btn).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        tapDialogButton(R.id.dialog_negative_button);

        assertFalse(user(10002).has("greeted"));
        assertEquals(AppfaceAuthActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
