/*
 * Plays voice message attachments one at a time through one shared instance and reports start and
 * end to the current listener. startPlayAudioDelay schedules play on the main looper, and play
 * builds and starts a MediaPlayer. When playback completes, onEnd runs; it stops playback and may
 * chain to the next received voice message in the adapter's list. stopAudio is the single teardown
 * path: it cancels pending plays, releases the player and clears the playing message.
 */
package com.netease.nim.uikit.business.session.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/* Stand-in for the NetEase NIM UIKit's MessageAudioControl (outside code). */
public class MessageAudioControl extends BaseAudioControl {
    private static final MessageAudioControl instance = new MessageAudioControl();
    /**
     * Bound to the main looper, so a delayed play runs on the UI thread and stopAudio can cancel
     * it before it starts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private IMMessage playing;
    private AudioControlListener listener;
    private boolean playNext;
    private MsgAdapter adapter;

    public static MessageAudioControl getInstance() {
        return instance;
    }

    public AudioControlListener getAudioControlListener() {
        return listener;
    }

    public void changeAudioControlListener(AudioControlListener listener) {
        this.listener = listener;
    }

    public IMMessage getPlayingAudio() {
        return playing;
    }

    /** Plays the message's voice after delay ms, through the earpiece in earphone mode; a second tap stops it. */
    public void startPlayAudioDelay(long delay, final IMMessage message, AudioControlListener listener) {
        // Tapping the message that is already playing only stops it; same is computed before
        // stopAudio clears playing.
        boolean same = playing != null && playing.isTheSame(message);
        stopAudio();
        if (same) {
            return;
        }
        this.listener = listener;
        // Set before the delay, so a stop during the wait clears it and play then finds nothing to
        // start.
        playing = message;
        handler.postDelayed(this::play, delay);
    }

    /** After this message ends, go on with the next received voice message of the list. */
    public void setPlayNext(boolean playNext, MsgAdapter adapter, IMMessage message) {
        this.playNext = playNext;
        this.adapter = adapter;
    }

    public void stopAudio() {
        // Drops a queued play that has not started yet.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        IMMessage stopped = playing;
        playing = null;
        if (stopped != null && listener != null) {
            listener.onEndPlay(playable(stopped));
        }
    }

    private void play() {
        final IMMessage message = playing;
        if (message == null) {
            return;
        }
        player = new MediaPlayer();
        // The voice-call stream routes sound to the earpiece; the music stream routes it to the
        // speaker.
        player.setAudioStreamType(UserPreferences.isEarPhoneModeEnable() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(((AudioAttachment) message.getAttachment()).getPath());
            player.prepare();
        } catch (Exception e) {
            stopAudio();
            return;
        }
        player.setOnCompletionListener(mp -> onEnd(message));
        player.start();
        if (listener != null) {
            listener.onAudioControllerReady(playable(message));
        }
    }

    private void onEnd(IMMessage message) {
        stopAudio();
        if (!playNext || adapter == null) {
            return;
        }
        List<IMMessage> list = adapter.getData();
        // indexOf gives -1 when the message is no longer in the list, so i starts at 0 and the i >
        // 0 test ends the loop at once; otherwise the scan runs forward from the next item.
        for (int i = list.indexOf(message) + 1; i > 0 && i < list.size(); i++) {
            IMMessage next = list.get(i);
            // Only an incoming message with the same attachment class and an audio file present
            // locally is played next.
            if (next.getDirect() == MsgDirectionEnum.In && next.getAttachment() != null
                    && next.getAttachment().getClass() == message.getAttachment().getClass()
                    && AttachmentStore.isFileExist(((AudioAttachment) next.getAttachment()).getPath())) {
                // The chained play starts at once with no listener, so it reports neither its
                // start nor its end.
                startPlayAudioDelay(0, next, null);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Adapts a message's audio attachment to Playable; duration and path are read from the
     * attachment on each call.
     */
    private static Playable playable(final IMMessage message) {
        final AudioAttachment audio = (AudioAttachment) message.getAttachment();
        return new Playable() {
            @Override
            public long getDuration() {
                return audio.getDuration();
            }

            @Override
            public String getPath() {
                return audio.getPath();
            }
        };
    }
}
