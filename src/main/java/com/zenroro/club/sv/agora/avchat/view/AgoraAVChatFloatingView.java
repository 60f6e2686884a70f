/*
 * Draggable floating window for an ongoing call. In video mode it hosts the local camera renderer
 * and a remote texture view; in audio mode it shows an elapsed-time label. init builds
 * stateListener, which call events reach through getAgoraAVChatStateListener, and most of its
 * callbacks post to the main thread before touching views. setWindowParams must be given the
 * LayoutParams used to add this view before any drag, because updatePosition writes into them. A
 * tap that moves less than 5 pixels cancels the call.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.EmptyCallListener;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.lang.reflect.Field;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.SurfaceTextureHelper;

public class AgoraAVChatFloatingView extends RelativeLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private AgoraTextureView videoView;
    private SurfaceTextureHelper videoHelper;
    private FrameLayout cameraLayout;
    private ViewGroup audioLayout;
    private TextView audioTimeText;
    /**
     * Latest pointer position on screen. rawY has the status bar height subtracted, so the
     * window's y is measured from below the status bar.
     */
    private float rawX;
    private float rawY;
    /**
     * Finger offset inside this view at ACTION_DOWN. It is subtracted during moves so the view
     * keeps the same point under the finger instead of jumping its corner there.
     */
    private float touchX;
    private float touchY;
    private int statusBarHeight; // 状态栏高度
    /**
     * Pointer position at ACTION_DOWN, compared with the last rawX/rawY on ACTION_UP to tell a tap
     * from a drag.
     */
    private float downRawX;
    private float downRawY;
    private EmptyCallListener stateListener;
    private Context context;

    public AgoraAVChatFloatingView(Context context) {
        super(context);
        init(context);
    }

    public AgoraAVChatFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgoraAVChatFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension by reflection and caches its
     * pixel size. Zero means "not computed yet", so if the lookup fails the method retries on
     * every touch event and returns 0.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                // The field read below is a static constant, so this instance only serves as the
                // receiver that field.get requires.
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public EmptyCallListener getAgoraAVChatStateListener() {
        return stateListener;
    }

    private void init(Context context) {
        // The callbacks dereference cameraLayout, videoView and audioTimeText, which are assigned
        // further down in init. They rely on the listener being invoked only after construction
        // finishes.
        stateListener = new EmptyCallListener() {
            @Override
            public void setCameraRenderer(CustomizedCameraRenderer renderer) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Only one renderer is kept in cameraLayout. Any previous one is removed
                        // before the new one is added, and the renderer leaves the call screen's
                        // container, as a view has one parent.
                        if (cameraLayout.getChildCount() >= 1)
                            cameraLayout.removeAllViews();
                        if (renderer.getParent() != null)
                            ((ViewGroup) renderer.getParent()).removeView(renderer);
                        renderer.setZOrderMediaOverlay(false);
                        cameraLayout.addView(renderer);
                    }
                });
            }

            @Override
            public void onCallStarted() {
                // Runs on the caller's thread, not posted to the main thread. Dropping videoView
                // makes onVideoLayoutChanged and onCallRejected do nothing afterwards, and
                // cameraLayout loses any renderer it held.
                if (AgoraAVChatManager.getInstance().isVideoCallType()) {
                    videoView = null;
                    cameraLayout.removeAllViews();
                }
            }

            @Override
            public void onCallRejected() {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            // When a call is rejected, grabs the remote frame as a 480x640 bitmap
                            // and hands it to the manager. This is skipped once videoView has been
                            // cleared.
                            AgoraAVChatManager.getInstance().onScreenshot(videoView.getBitmap(480, 640));
                        }
                    }
                });

            }

            @Override
            public void onVideoLayoutChanged(final int uid, final int width, final int height, final int rotation) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                            // One SurfaceTextureHelper is created on the first layout change and
                            // reused; this uid's remote stream is bound to videoView as I420
                            // byte-array frames.
                            if (videoView == null)
                                return;
                            if (videoHelper == null)
                                videoHelper = SurfaceTextureHelper.create
                                        ("TexCamThread",null);
                            // Binds the texture view to the helper's EGL context. This runs again
                            // on every layout change, while the helper itself is created only
                            // once.
                            videoView.init(videoHelper.getEglContext());
                        videoView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
                        videoView.setPixelFormat(MediaIO.PixelFormat.I420);
                        AgoraAVChatManager.getInstance().getEngine().setRemoteVideoRenderer(uid, videoView);
                    }
                });
            }

            @Override
            public void onCallTimeChanged(final long time) {
                // Only audio calls update the label; in video mode audioLayout is hidden from init
                // onward.
                if (AgoraAVChatManager.getInstance().isAudioCallType()) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            audioTimeText.setText(TimeUtil.formatTime(time));
                        }
                    });

                }
            }

        };

        this.context = context;

        // updatePosition calls updateViewLayout on this manager, which requires the view to have
        // been added to a window through it.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(R.layout.agora_avchat_floating_window, this);

        cameraLayout = (FrameLayout) findViewById(R.id.agora_avchat_float_window_video_camera_layout);
        videoView = (AgoraTextureView) findViewById(R.id.agora_avchat_float_window_video_view);
        audioLayout = (ViewGroup) findViewById(R.id.agora_avchat_float_window_audio_layout);
        audioTimeText = (TextView) findViewById(R.id.agora_avchat_float_window_audio_time);

        // The call type is read once, at construction; a later change between audio and video does
        // not switch the visible layout.
        if (AgoraAVChatManager.getInstance().isVideoCallType()) {
            cameraLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);

            audioLayout.setVisibility(View.GONE);
        } else {
            cameraLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);

            audioLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions other than down, move and up, such as cancel, fall through without effect but
        // are still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                downRawX = rawX = event.getRawX();
                // Both the down and current positions are set here, so a release with no move
                // events in between compares as zero movement and counts as a tap.
                downRawY = rawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                // Each move repositions the window. Example: touch at (30, 40) inside the view and
                // finger at raw (300, 540) with a 60 px status bar gives rawY 480 and a window
                // position of (270, 440).
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // Release within 5 pixels of the down point on both axes is a tap; larger
                // movements are drags and do nothing on release.
                if (Math.abs(downRawX - rawX) < 5 && Math.abs(downRawY - rawY) < 5) {
                    // DoubleUtils drops rapid repeat taps. The cancel is posted to the main looper
                    // instead of running inside touch dispatch.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AgoraAVChatManager.getInstance().cancelCall();
                            }
                        });
                    }
                }
                break;
        }
        // Returning true for every action keeps this view receiving the move and up events that
        // follow a down.
        return true;
    }

    private void updatePosition() {
        // Throws NullPointerException on the first move if setWindowParams was never called.
        windowParams.x = (int) (rawX - touchX);
        windowParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, windowParams);
    }
}
