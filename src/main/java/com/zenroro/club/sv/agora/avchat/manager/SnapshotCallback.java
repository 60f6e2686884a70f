package com.zenroro.club.sv.agora.avchat.manager;

import android.graphics.Bitmap;

/**
 * One-shot receiver of the next frame captured from the remote video.
 */
public interface SnapshotCallback {
    void onSnapshot(Bitmap bitmap);
}
