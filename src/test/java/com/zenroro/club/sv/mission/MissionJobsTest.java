package com.zenroro.club.sv.mission;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.dialog.VideoChatRulesDialog;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.mission.activity.MissionActivity;
import com.zenroro.club.sv.mission.activity.MissionApplyActivity;
import com.zenroro.club.sv.settings.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Random matching against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest {

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Waits as TestBackend does, drawing a frame each turn: the match screen's animations never end, so frames are paused. */
    private static void await(BooleanSupplier done) {
        TestBackend.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return done.getAsBoolean();
        });
    }

    private static Intent awaitStarted(Activity screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aRandomVideoMatchAsksAfterTheRulesAndWaitsForAMatch() {
        backend = SignedIn.as(10002);
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MissionHelper.fetchMissionList(new WeakReference<>(host));
        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, awaitStarted(host)).setup().get();
        mission.findViewById(R.id.mission_start_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof VideoChatRulesDialog);
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(MissionApplyActivity.class.getName(), awaitStarted(mission).getComponent().getClassName());
        JsonObject ask = backend.state.getAsJsonObject("calls").getAsJsonArray("missions").get(0).getAsJsonObject();
        assertEquals("waiting", ask.get("state").getAsString());
        assertEquals(4, ask.get("type").getAsInt());
    }
}
