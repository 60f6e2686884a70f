/*
 * Plays one of three raw sounds through a single shared MediaPlayer. Any sound still playing is
 * released before a new one starts, and each player is released again when its sound completes.
 * playMusic and release synchronize on the singleton.
 */
package com.zenroro.club.sv.liveroom.manager;

import android.media.MediaPlayer;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;

/**
 * Plays the live room's gift sounds, one at a time.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();

    public enum MusicType {
        CASTLE_MUSIC, SHOUHU_MUSIC, FLY_MUSIC
    }

    private MediaPlayer player;

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void playMusic(MusicType type) {
        release();
        // CASTLE_MUSIC and SHOUHU_MUSIC map to their own sounds; every other value, FLY_MUSIC and
        // also null, gets the fly sound.
        int sound = type == MusicType.CASTLE_MUSIC ? R.raw.castle_music
                : type == MusicType.SHOUHU_MUSIC ? R.raw.shouhu_music : R.raw.fly_music;
        try {
            // release() has just set player to null, so if create throws, or returns null, nothing
            // is started.
            player = MediaPlayer.create(NimSessionHelper.getAppContext(), sound);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                }
            });
            player.start();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Nothing of the last room plays on. */
    public void reset() {
        release();
    }
}
