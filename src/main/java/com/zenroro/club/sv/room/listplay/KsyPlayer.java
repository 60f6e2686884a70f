/*
 * Wraps a KSYMediaPlayer behind PlayerEngine for the list preview. prepare() builds a new player,
 * loads the url held by ListPlayManager and prepares it asynchronously and muted. From there the
 * player's callbacks carry the flow: onPrepared reports the size, sets cropping and starts
 * playback, size changes are reported again, the first rendered frame refreshes the view's
 * background, and completion stops playback on the main thread.
 */
package com.zenroro.club.sv.room.listplay;

import android.view.Surface;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.gift.util.ThreadUtils;

import java.io.IOException;

public class KsyPlayer implements PlayerEngine, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private KSYMediaPlayer player;

    @Override
    public void prepare() {
        // A new player is built on every prepare; the manager always queues a release ahead of it,
        // which frees the previous one.
        player = new KSYMediaPlayer.Builder(NimSessionHelper.getAppContext()).build();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        player.setLogEnabled(false);
        player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
        try {
            player.setDataSource(ListPlayManager.getInstance().getUrl());
        } catch (IOException e) {
            // A bad source is logged and playback stops without preparing.
            LogUtil.getInstance().error(e);
            ThreadUtils.runOnMain(() -> ListPlayManager.getInstance().stop());
            return;
        }
        // prepareAsync returns at once and playback begins later in onPrepared; the volume is set
        // to zero, so previews play silent.
        player.prepareAsync();
        player.setVolume(0,0);
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
        // Nulled so a repeated release does nothing.
        player = null;
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Stop touches views, so it is posted to the main thread.
        ThreadUtils.runOnMain(() -> ListPlayManager.getInstance().stop());
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int infoType, int i2) {
        // Only the first-rendered-frame event is acted on; all other info events are ignored.
        if (infoType == KSYMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if(ListPlayManager.getInstance().getPlayView()!=null) {
                        ListPlayManager.getInstance().getPlayView().updateBackground();
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // The sizes are stored by the resize itself, which applies the transform only when they
        // change.
        ListPlayManager.getInstance().updateVideoSize(iMediaPlayer.getVideoWidth(),iMediaPlayer.getVideoHeight());
        // 2: scale to fit with cropping
        player.setVideoScalingMode(2);
        player.start();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int width1, int height1) {
        ListPlayManager.getInstance().updateVideoSize(width, height);
    }
}
