/*
 * A Robolectric test that walks a new phone number through registration on the test backend:
 * sign-up with an SMS code, then a profile with photo, nickname and sex, then skills, then
 * follows, ending at home. Each step builds the next activity from the intent the previous one
 * started, with next checking its class. The test keeps one reference to the user record and reads
 * later fields from it, so it relies on the backend updating that object in place.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Waits for a recorded start, consumes it and fails unless it targets the expected class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Drains the plain started entry so a later next does not pick up the picker, then returns the
     * intent recorded for result.
     */
    private static Intent forResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The picker, crop and editor screens each hand back the photo, as they do when the user is done. */
    private static void pickPhoto(PerfectDataActivity profile, File photo) {
        // Answers the picker, crop and editor in that order: the picker with a LocalMedia
        // selection list, the crop screen with "path", the editor with "extra_output" and
        // image_is_edit. Each receiveResult pairs with the intent just started for result.
        profile.findViewById(R.id.perfect_data_photo).performClick();
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(profile).receiveResult(forResult(profile), Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        shadowOf(profile).receiveResult(forResult(profile), Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        shadowOf(profile).receiveResult(forResult(profile), Activity.RESULT_OK,
                new Intent().putExtra("extra_output", photo.getPath()).putExtra("image_is_edit", true));
    }

    @Test
    public void aNewPhoneRegistersWithItsCodeThenFillsProfileSkillsAndFollowsOnTheWayHome() throws Exception {
        Backend backend = TestBackend.start();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The switch puts the screen in register mode, where a code field is used.
        phone.findViewById(R.id.phone_login_switch).performClick();
        type(phone, R.id.phone_login_phone, "13900000001");
        type(phone, R.id.phone_login_pwd, "abc123");
        phone.findViewById(R.id.phone_login_send_code).performClick();
        TestBackend.idleUntil(() -> backend.state.has("sms_codes") && backend.state.getAsJsonObject("sms_codes").has("13900000001"));
        type(phone, R.id.phone_login_code, backend.state.getAsJsonObject("sms_codes").get("13900000001").getAsString());
        phone.findViewById(R.id.phone_login_btn).performClick();
        Intent perfect = next(phone, PerfectDataActivity.class);
        JsonObject user = backend.findUser("phone", "13900000001");
        assertEquals("abc123", user.get("password").getAsString());

        PerfectDataActivity profile = Robolectric.buildActivity(PerfectDataActivity.class, perfect).setup().get();
        // A 2048-byte file in the cache dir stands for the chosen photo.
        File photo = new File(profile.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        pickPhoto(profile, photo);
        type(profile, R.id.nickname_edit, "小明");
        profile.findViewById(R.id.sex_select_man).performClick();
        profile.findViewById(R.id.perfect_data_ok).performClick();
        Intent skills = next(profile, SkillSelectActivity.class);
        assertEquals("小明", user.get("nickname").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        // The appface URL under /imgs/upload/ shows the photo was uploaded.
        assertTrue(user.get("appface").getAsString().startsWith(backend.url() + "/imgs/upload/"));

        SkillSelectActivity skill = Robolectric.buildActivity(SkillSelectActivity.class, skills).setup().get();
        RecyclerView chips = skill.findViewById(R.id.skill_select_list);
        // Waits for all six skill chips.
        TestBackend.idleUntil(() -> chips.getChildCount() == 6);
        chips.getChildAt(0).findViewById(R.id.new_like_top_skill_item_text).performClick();
        // Idling between taps lets the first selection settle before the third chip is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        chips.getChildAt(2).findViewById(R.id.new_like_top_skill_item_text).performClick();
        skill.findViewById(R.id.skill_select_ok).performClick();
        Intent attention = next(skill, AttentionActivity.class);
        // Chips at index 0 and 2 are stored as skills [1,3].
        assertEquals("[1,3]", user.get("skills").toString());

        AttentionActivity follow = Robolectric.buildActivity(AttentionActivity.class, attention).setup().get();
        RecyclerView girls = follow.findViewById(R.id.activity_attention_recycler);
        // Waits for the suggested accounts; OK follows them, and the follows include uid 10001.
        TestBackend.idleUntil(() -> girls.getAdapter().getItemCount() > 0);
        follow.findViewById(R.id.activity_attention_btn_ok).performClick();
        next(follow, HomeActivity.class);
        assertTrue(user.getAsJsonArray("follows").contains(backend.findUser("uid", "10001").get("uid")));
    }
}
