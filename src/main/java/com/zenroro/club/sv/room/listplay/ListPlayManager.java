/*
 * Singleton that drives one shared preview player for a list of rows. Prepare and release requests
 * go as messages to a dedicated HandlerThread, and every prepare is preceded by a release and by
 * dropping queued messages. The row that last called play() is kept as playView, and engine
 * callbacks reach back through updateVideoSize and stop. The texture transform is recomputed
 * whenever the reported video size differs from the stored one.
 */
package com.zenroro.club.sv.room.listplay;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.gift.util.ThreadUtils;

//播放器管理 单例
public class ListPlayManager implements TextureView.SurfaceTextureListener {
    private PlayerHandler handler;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private PlayerEngine engine;
    private int videoWidth, videoHeight;
    private String url;
    private int position;
    private ListPlayView playView;
    private int viewWidth;
    private int viewHeight;
    private TextureView textureView;
    private static ListPlayManager instance;
    private static final String threadName = ListPlayManager.class.toString();

    private class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the background looper: what 0 prepares the engine and attaches a surface,
            // what 1 releases the engine.
            switch (msg.what) {
                case 0:
                    // Zeroed before each prepare so the next reported size always differs from the
                    // stored one and the transform is reapplied, even for a video the same size as
                    // the last.
                    videoWidth = 0;
                    videoHeight = 0;
                    engine.prepare();
                    if (surfaceTexture != null) {
                        if (surface != null) {
                            surface.release();
                        }
                        // Each prepare wraps the saved texture in a fresh Surface after releasing
                        // the previous one; with no saved texture the engine gets no surface.
                        surface = new Surface(surfaceTexture);
                        engine.setSurface(surface);
                    }

                    break;
                case 1:
                    engine.release();
                    break;
            }
        }
    }

    private ListPlayManager() {
        HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.start();
        handler = new PlayerHandler(handlerThread.getLooper());
        if (engine == null) {
            engine = new KsyPlayer();
        }
    }

    private void preparePlayer() {
        // The release message is queued ahead of the prepare, so the old engine is freed before a
        // new one is built.
        releasePlayer();
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    private void releasePlayer() {
        // Clearing pending messages first means a prepare queued by an earlier call can no longer
        // run after this release.
        handler.removeCallbacksAndMessages(null);
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // ListPlayView clears the kept texture before each new TextureView, so every play() takes
        // this branch and starts the player.
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            preparePlayer();
        } else {
            // A texture already kept is put back into the view in place of the new one, so the
            // surface built from it stays on screen.
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        if (playView != null) {
            playView.setVisibility(View.GONE);
        }
        setPlayView(null);
        // Returning true lets the system release the texture; while the manager still holds it,
        // false keeps it alive for reuse.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public static ListPlayManager getInstance() {
        if (instance == null) {
            synchronized (ListPlayManager.class) {
                if (instance == null) {
                    instance = new ListPlayManager();
                }
            }
        }
        return instance;
    }

    public String getUrl() {
        return url;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void stop() {
        releasePlayer();
        if (playView != null) {
            playView.hide();
            playView = null;
        }
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getPosition() {
        return position;
    }

    void updateVideoSize(final int videoWidth, final int videoHeight) {
        LogUtil.getInstance().debug("videoWidth:" + videoWidth + ",videoHeight:" + videoHeight);
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The comparison and transform run on the main thread, and only a changed size
                // recomputes the transform.
                if (ListPlayManager.this.videoWidth != videoWidth || ListPlayManager.this.videoHeight != videoHeight) {
                    ListPlayManager.this.videoWidth = videoWidth;
                    ListPlayManager.this.videoHeight = videoHeight;
                    // The view size is read from the TextureView only while a cached value is 0,
                    // then kept.
                    if (viewWidth == 0 || viewHeight == 0) {
                        viewWidth = textureView.getWidth();
                        viewHeight = textureView.getHeight();
                    }

                    RectF viewRect;
                    // Portrait video is scaled to cover the view from its top-left corner: a
                    // 300x400 view with 720x1280 video gives factor max(0.417, 0.3125) = 0.417 and
                    // a 300x533 rect, cropped at the bottom.
                    if (videoWidth < videoHeight) {
                        float factor = Math.max(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
                        viewRect = new RectF(0, 0, videoWidth * factor, videoHeight * factor);
                    } else {
                        // Landscape or square video is fitted to the width and centred: a 300x400
                        // view with 1280x720 video gives factor 0.234, height 168.75 and top
                        // 115.6.
                        float factor = viewWidth / (float) videoWidth;
                        float videoH = videoHeight * factor;
                        float videoTop = (viewHeight - videoH) / 2;
                        viewRect = new RectF(0, videoTop, videoWidth * factor, videoH + videoTop);
                    }

                    RectF drawingArea = new RectF(0, 0, viewWidth, viewHeight);
                    Matrix matrix = new Matrix();
                    // TextureView stretches the frame over the whole view, so mapping the view
                    // rect onto viewRect restores the video's aspect ratio.
                    matrix.setRectToRect(drawingArea, viewRect, Matrix.ScaleToFit.FILL);
                    textureView.setTransform(matrix);
                }

                // The background is refreshed on every report, changed or not.
                if (getInstance().getPlayView() != null) {
                    getInstance().getPlayView().updateBackground();
                }
            }
        });

    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ListPlayView getPlayView() {
        return playView;
    }

    public void setPlayView(ListPlayView playView) {
        this.playView = playView;
    }
}
