/*
 * Records a voice introduction as user 10002 and checks that the backend keeps it with state 1.
 * The test signs in again as 10002 and grants the audio and storage permissions. It makes every
 * media source report a 3000 ms duration and sets the text the speech recognizer will hear. It
 * then holds the record button down through five seconds of looper time and submits.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.iflytek.cloud.SpeechRecognizer;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.VoiceShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class VoiceIntroTest extends SignedInTest {

    @Test
    public void aRecordedIntroductionIsSentForReview() {
        signIn(10002, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Any media the screen loads reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceShowActivity screen = open(VoiceShowActivity.class, null);
        View tips = screen.findViewById(R.id.activity_voice_show_tips_layout);
        TestBackend.idleUntil(tips::isShown);
        View record = screen.findViewById(R.id.activity_voice_show_bottom_record_btn);
        SpeechRecognizer.hear("大家好，我是阿杰");
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The up event keeps the down time, so the press spans the five seconds the looper was
        // advanced by.
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.activity_voice_show_bottom_right_btn).performClick();
        TestBackend.idleUntil(() -> user(10002).has("voiceintro"));

        assertEquals(1, user(10002).getAsJsonObject("voiceintro").get("state").getAsInt());
    }
}
