package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.MedalActivity;
import com.zenroro.club.sv.my.activity.PrivilegeDesActivity;
import com.zenroro.club.sv.my.activity.UserInfoDetailActivity;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

public class ProfileListsTest extends SignedInTest {

    @Test
    public void aUsersVideoShowsListWithTheOnesPastTheFreeOnesLocked() {
        for (String id : new String[]{"v8", "v9"}) {
            JsonObject video = new JsonObject();
            video.addProperty("dynamic_id", id);
            video.addProperty("uid", 10002);
            backend.state.getAsJsonObject("circle").getAsJsonArray("vshows").add(video);
        }
        UserInfoDetailActivity screen = open(UserInfoDetailActivity.class, new Intent().putExtra("touid", "10002").putExtra("type", "video"));
        RecyclerView videos = screen.findViewById(R.id.activity_video_show_recycler_view);
        TestBackend.idleUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 3
                && videos.findViewHolderForAdapterPosition(2) != null);
        videos.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof IntimacyTipsDialog);
    }

    @Test
    public void sendingTheCloseFriendGiftPaysForItAndTells() {
        signIn(10002, 1);
        boolean[] sent = {false};
        MedalActivity host = open(MedalActivity.class, new Intent().putExtra("touid", "10001"));
        IntimacyTipsDialog dialog = new IntimacyTipsDialog(new WeakReference<>(host), "10001", 1, () -> sent[0] = true);
        dialog.show();
        dialog.findViewById(R.id.btn_text).performClick();
        TestBackend.idleUntil(() -> sent[0]);

        assertEquals(5000 - 52, user(10002).get("coin").getAsInt());
    }

    @Test
    public void withoutTheCoinTheCloseFriendGiftSendsToPay() {
        signIn(10002, 1);
        user(10002).addProperty("coin", 10);
        MedalActivity host = open(MedalActivity.class, new Intent().putExtra("touid", "10001"));
        IntimacyTipsDialog dialog = new IntimacyTipsDialog(new WeakReference<>(host), "10001", 1, () -> { });
        dialog.show();
        dialog.findViewById(R.id.btn_text).performClick();
        TestBackend.idleUntil(() -> !dialog.isShowing());

        assertEquals(10, user(10002).get("coin").getAsInt());
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void thePermissionListShowsEachPermission() {
        PrivilegeDesActivity screen = open(PrivilegeDesActivity.class, null);
        RecyclerView rows = screen.findViewById(R.id.privilege_des_list);

        assertEquals(5, rows.getAdapter().getItemCount());
    }
}
