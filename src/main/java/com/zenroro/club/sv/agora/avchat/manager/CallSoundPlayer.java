/*
 * Plays one call sound at a time on the ring stream through a shared instance. play picks the
 * resource and whether it loops. loadSound then rebuilds the playback state, starts an
 * asynchronous load, and the load listener starts playback once loading ends. A receiver
 * registered during that setup watches ringer-mode changes and replays the current sound type.
 * Sounds load and play only while the ringer mode is normal.
 */
package com.zenroro.club.sv.agora.avchat.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;

public class CallSoundPlayer {

    // data
    private static CallSoundPlayer instance;

    // context
    private Context context;

    private SoundPool soundPool;
    private AudioManager audioManager;
    private RingerModeReceiver receiver;
    /**
     * Lets release unregister the receiver only when it is registered, so the receiver is never
     * unregistered twice.
     */
    private boolean receiverRegistered = false;
    /**
     * Stays -1 until the pool exists; until then the receiver ignores every broadcast.
     */
    private int lastRingerMode = -1;

    // data
    private int soundId;
    /**
     * Stream returned by SoundPool.play; 0 means nothing is playing, and release stops any
     * non-zero stream.
     */
    private int streamId;
    private boolean looping;
    private CallSound currentType;

    /**
     * The load completes asynchronously. If release ran in between, soundId is back to 0 and the
     * stale load does not play.
     */
    SoundPool.OnLoadCompleteListener loadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Plays only when a sound was requested (soundId non-zero), the load succeeded (status
            // 0) and the ringer mode is normal. The volume is the raw ring stream
            // level, passed unscaled. Loop -1 repeats until stopped; 0 plays once.
            if (CallSoundPlayer.this.soundId != 0 && status == 0 && CallSoundPlayer.this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                int max = CallSoundPlayer.this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                CallSoundPlayer.this.streamId = soundPool.play(CallSoundPlayer.this.soundId, (float) max, (float) max, 1, CallSoundPlayer.this.looping ? -1 : 0, 1.0F);
            }

        }
    };

    public enum CallSound {
        CONNECTING,
        NO_RESPONSE,
        PEER_BUSY,
        PEER_REJECT,
        RING,
        CASTLE_MUSIC
        ;
    }

    // get instance
    public static CallSoundPlayer getInstance() {
        // Created lazily on first use and shared afterwards.
        if (instance == null) {
            synchronized (CallSoundPlayer.class) {
                if (instance == null) {
                    instance = new CallSoundPlayer();
                }
            }
        }
        return instance;
    }

    // constructor
    public CallSoundPlayer() {
        context = NimSessionHelper.getAppContext();
    }

    private void initSoundPool() {
        // Releasing first stops and unloads the previous sound and unregisters the receiver before
        // it is registered again. The pool itself is created once and kept.
        release();
        if (soundPool == null) {
            // At most one stream at a time, on the ring stream.
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            soundPool.setOnLoadCompleteListener(loadListener);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            lastRingerMode = audioManager.getRingerMode();
        }

        setRingerReceiverEnabled(true);
    }

    /**
     * Example: RING loops until the next release or play, while CONNECTING plays once. currentType
     * is kept so the ringer receiver can replay it.
     */
    public synchronized void play(CallSound type) {
        int sound = 0;
        currentType = type;
        switch (type) {
            case CONNECTING:
                sound = R.raw.avchat_connecting;
                looping = false;
                break;
            case NO_RESPONSE:
                sound = R.raw.avchat_no_response;
                looping = false;
                break;
            case PEER_BUSY:
                sound = R.raw.avchat_peer_busy;
                looping = false;
                break;
            case PEER_REJECT:
                sound = R.raw.avchat_peer_reject;
                looping = false;
                break;
            case RING:
                sound = R.raw.avchat_ring;
                looping = true;
                break;
            case CASTLE_MUSIC:
                sound = R.raw.castle_music;
                looping = false;
                break;
        }

        if (sound != 0) {
            loadSound(sound);
        }
    }

    public void release() {
        if (soundPool != null) {
            if (streamId != 0) {
                soundPool.stop(streamId);
                streamId = 0;
            }

            if (soundId != 0) {
                soundPool.unload(soundId);
                soundId = 0;
            }
        }

        if (receiverRegistered) {
            setRingerReceiverEnabled(false);
        }
    }

    private void loadSound(int id) {
        initSoundPool();
        // Outside normal ringer mode nothing loads and soundId stays 0 from release, so the
        // earlier sound is stopped and nothing new plays.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundId = this.soundPool.load(context, id, 1);
        }
    }

    private void setRingerReceiverEnabled(boolean value) {
        if (receiver == null) {
            receiver = new RingerModeReceiver();
        }

        if (value) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        } else {
            try {
                // Unregistering a receiver that is not registered throws, so the exception is
                // logged, not raised.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }

            receiverRegistered = false;
        }
    }

    private class RingerModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a real change from the recorded mode replays. Switching to silent stops the
            // sound through release, and switching back to normal plays currentType again.
            if (lastRingerMode != -1 && lastRingerMode != audioManager.getRingerMode()) {
                if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                    lastRingerMode = audioManager.getRingerMode();
                    play(currentType);
                }
            }
        }
    }
}
