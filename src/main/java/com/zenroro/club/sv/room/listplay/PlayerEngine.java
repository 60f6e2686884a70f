/*
 * Playback backend that ListPlayManager prepares and releases from its player thread.
 */
package com.zenroro.club.sv.room.listplay;

import android.view.Surface;

//播放内核适配层
public interface PlayerEngine {

    void prepare();

    void release();

    void setSurface(Surface surface);
}
