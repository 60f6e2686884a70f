/*
 * Runs one shared camera-and-microphone RTMP publishing session: a GLSurfaceView preview, a beauty
 * controller that processes preview textures and frames, and a floating system overlay window for
 * the video match screen. initStreaming must run first. It builds the surface view, the camera,
 * microphone and encoding settings, and the RTC streaming manager, then wires the listeners.
 * Capture begins in resumeStream. startLive can only launch a publish after the state listener has
 * seen READY or SHUTDOWN; the outcome comes back on a worker thread through StartCallback.
 * pauseStream and resumeStream switch a live stream between camera and a still picture, while
 * endMatch, exitMatch and destroyStream stop it, notify the server and remove the overlay.
 */
package com.zenroro.club.sv.live.stream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.mission.activity.GirlVideoMatchActivity;
import com.zenroro.club.sv.mission.view.GirlVideoMatchFloatingView;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingProfile.ENCODING_ORIENTATION;
import com.qiniu.pili.droid.streaming.StreamingProfile.EncoderRCModes;
import com.qiniu.pili.droid.streaming.StreamingProfile.H264Profile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

public class LiveStreamManager {

    /**
     * Class.toString prefixes the name with "class ", so log tags read "class
     * com.zenroro...LiveStreamManager".
     */
    private static final String TAG = LiveStreamManager.class.toString();
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static LiveStreamManager instance;

    private RTCMediaStreamingManager streamingManager;
    private StreamingProfile streamingProfile;
    /**
     * Built in onSurfaceCreated and set back to null by releaseBeauty. The draw, preview and panel
     * callbacks all check it for null before use.
     */
    private com.faceunity.beautycontrolview.b_2 beautyController;
    /**
     * Preference file "beauty_file". applyBeautyParams reads it and the beauty panel writes to it,
     * using the same key names.
     */
    private SpUtil beautyPrefs;
    private GLSurfaceView glSurfaceView;
    /**
     * onSurfaceCreated compares this with the front camera's ordinal to choose the 1 or 0 it
     * passes to the beauty controller.
     */
    private int cameraFacingOrdinal;
    /**
     * Set by pauseStream and cleared by resumeStream. startPublish reads it so that a stream which
     * finishes connecting during a pause is stopped at once. While it is set, the preview callback
     * skips the beauty controller.
     */
    private boolean paused = false;
    /**
     * Both flags are volatile because the worker thread in startLive writes them while other
     * threads read them.
     */
    private volatile boolean streaming = false;
    private volatile boolean starting = false;
    /**
     * True only between resumeStream starting capture and stopCameraCapture, so the library's
     * stopCapture is called only on a running capture.
     */
    private boolean capturing = false;
    /**
     * Flipped only when the library reports that the toggle succeeded, so it follows the library's
     * actual mode.
     */
    private boolean pictureStreaming = false;
    /**
     * Set on READY or SHUTDOWN. No code here sets it back to false, so after the first prepare
     * startLive never waits again.
     */
    private boolean previewReady = false;
    /**
     * Stops onSurfaceCreated from configuring the controller a second time until releaseBeauty
     * resets it.
     */
    private boolean beautyInitialized = false;
    private GirlVideoMatchFloatingView floatingView;
    private BeautyPopupWindow beautyPanel;
    /**
     * The context the current panel was built with. If contentView has a different context,
     * showBeautyPanel builds a new panel.
     */
    private Context beautyPanelContext;
    private StartCallback startCallback;
    private boolean inAvChat;

    /**
     * 停止推流
     */
    public boolean stopPublishing() {
        // 已经停止推流
        if (!streaming) {
            return true;
        }
        // Returns false after stopping a live stream and true when there was nothing to stop, so
        // the result says whether the stream was already down.
        streamingManager.stopStreaming();
        streaming = false;
        LogUtil.getInstance().debug(TAG, "停止直播");
        return false;
    }

    /**
     * Each stored value is read by key, falling back to the literal shown (for example 0.5 for
     * beauty_grind when nothing is saved), and passed to the controller. The cast needs Float
     * values; the panel listener stores boxed floats, and any other stored type throws
     * ClassCastException. beautyController must already be non-null, which onSurfaceCreated
     * ensures before calling this.
     */
    private void applyBeautyParams() {
        this.beautyController.d((Float) beautyPrefs.get("beauty_grind", 0.5f));
        this.beautyController.i((Float) beautyPrefs.get("beauty_thin_face", 0.3f));
        this.beautyController.a(((Float) beautyPrefs.get("beauty_big_eye", 0.4f)).floatValue());
        this.beautyController.l((Float) beautyPrefs.get("beauty_white", 0.6f));
        this.beautyController.k((Float) beautyPrefs.get("beauty_chin", 0.2f));
        this.beautyController.n((Float) beautyPrefs.get("beauty_nose", 0.4f));
        this.beautyController.g((Float) beautyPrefs.get("beauty_mouth", 0f));
        this.beautyController.f((Float) beautyPrefs.get("beauty_red", 0.4f));
        // Falls back to "origin" when no filter has been chosen yet.
        String filterName = (String) beautyPrefs.get("beauty_filter_name", "origin");
        this.beautyController.a(filterName);
    }

    /**
     * Runs on the worker thread started by startLive. The empty-URL and URISyntaxException returns
     * only log; onStartFailed is called only when startStreaming itself fails.
     */
    private boolean startPublish(String rtmpUrl) {
        if (TextUtils.isEmpty(rtmpUrl)) {
            LogUtil.getInstance().error(TAG, "无法获取房间信息/推流地址 !");
            return false;
        }
        try {
            streamingProfile.setPublishUrl(rtmpUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogUtil.getInstance().error(TAG, "无效的推流地址 !");
            return false;
        }
        // Encoding mirror is turned off before each start. pauseStream turns it on for the picture
        // stream and resumeStream turns it off again.
        streamingManager.setEncodingMirror(false);
        streamingManager.setStreamingProfile(streamingProfile);
        // The toast and exitMatch(false) are posted to the main thread because they touch UI and
        // activities. onStartFailed runs right here on the worker thread.
        if (!streamingManager.startStreaming()) {
            LogUtil.getInstance().error(TAG, "无法成功开启直播 ！");
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast("开启失败，请稍后重试");
                    exitMatch(false);
                }
            });
            if (startCallback!=null)startCallback.onStartFailed();
            return false;
        }
        // onStartSuccess runs on the worker thread and before streaming becomes true, so
        // isStreaming still reads false inside the callback.
        if (startCallback!=null)startCallback.onStartSuccess();
        LogUtil.getInstance().debug(TAG, "开始直播");
        streaming = true;
        // If pauseStream ran while the start was in flight, streaming was false at that moment and
        // the pause only stopped capture. The new stream is therefore stopped here.
        if (paused) stopPublishing();
        return true;
    }

    /**
     * Double-checked lock: the null test outside the lock avoids synchronizing on every call, and
     * the test inside stops two threads from both creating an instance.
     */
    public static LiveStreamManager getInstance() {
        if (instance == null) {
            synchronized (LiveStreamManager.class) {
                if (instance == null) {
                    instance = new LiveStreamManager();
                }
            }
        }
        return instance;
    }

    private LiveStreamManager() {
    }

    /**
     * Returns true when already streaming, when an attempt is already in progress, or when an
     * attempt was launched on a new thread. The
     * real outcome arrives later through StartCallback. Returns false only when the preview has
     * not yet reported READY or SHUTDOWN.
     */
    public synchronized boolean startLive(final String rtmpUrl) {
        LogUtil.getInstance().debug(TAG, "Rtmp:" + rtmpUrl);
        if (streaming || starting) return true;
        if (!previewReady) return false;
        // Set under the method lock before the thread starts, so a second call that arrives
        // meanwhile returns true instead of launching a second publish.
        starting = true;
        LogUtil.getInstance().debug(TAG, "正在开启直播 ... ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startPublish(rtmpUrl);
                } finally {
                    // Cleared in finally, so a runtime exception in startPublish still lets later
                    // startLive calls try again.
                    starting = false;
                }
            }
        }).start();
        return true;
    }

    /**
     * The library is called only when capture is running. capturing is cleared either way, so a
     * repeated call makes no library call.
     */
    private void stopCameraCapture() {
        if (streamingManager != null && capturing) {
            streamingManager.stopCapture();
        }
        capturing = false;
    }

    /**
     * The library swaps between camera frames and the still image set with
     * setPictureStreamingResourceId. On failure only the log happens and the flag keeps its old
     * value.
     */
    private void togglePictureMode() {
        if (!streamingManager.togglePictureStreaming()) {
            LogUtil.getInstance().error("toggle picture streaming failed!");
            return;
        }
        pictureStreaming = !pictureStreaming;
    }

    /**
     * Only READY and SHUTDOWN change any state, and both open the previewReady gate for startLive.
     * Every other state is only logged.
     */
    private StreamingStateChangedListener stateListener = new StreamingStateChangedListener() {

        @Override
        public void onStateChanged(StreamingState streamingState, Object extra) {
            switch (streamingState) {
                case PREPARING:
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:preparing");
                    break;
                case READY:
                    previewReady = true;
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:ready");
                    break;
                case CONNECTING:
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:connecting");
                    break;
                case SHUTDOWN:
                    previewReady = true;
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:shutdown");
                    break;
                case UNKNOWN:
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:unknown");
                    break;
                case SENDING_BUFFER_EMPTY:
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:sending buffer empty");
                    break;
                case SENDING_BUFFER_FULL:
                    LogUtil.getInstance().debug(TAG, "onStateChanged state:sending buffer full");
                    break;
                case IOERROR:
                    LogUtil.getInstance().error(TAG, "onStateChanged state:io error");
                    break;
                case DISCONNECTED:
                    LogUtil.getInstance().error(TAG, "onStateChanged state:disconnected");
                    break;
                default:
                    break;
            }
        }
    };

    private StreamingSessionListener sessionListener = new StreamingSessionListener() {
        @Override
        public boolean onRecordAudioFailedHandled(int i) {
            // Returning false reports the audio recording failure as not handled by this code.
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int i) {
            LogUtil.getInstance().debug(TAG, "onRestartStreamingHandled, reconnect ...");
            // Reconnects by starting the stream again and reports the library's success as the
            // handled result.
            return streamingManager.startStreaming();
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            // Takes the first size in the library's list order with a height of at least 320. For
            // example, heights 240, 360, 480 give the 360 size; if none qualifies, null is
            // returned.
            for (Camera.Size size : list) {
                if (size.height >= 320) {
                    return size;
                }
            }
            return null;
        }

        @Override
        public int onPreviewFpsSelected(List<int[]> list) {
            // Answers -1 so the library uses its default range.
            return -1;
        }
    };

    /**
     * Tries the front camera first, then the third facing. Back is the fallback and its presence
     * is not checked.
     */
    private CAMERA_FACING_ID pickCameraFacing() {
        if (CameraStreamingSetting.hasCameraFacing(CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
        if (CameraStreamingSetting.hasCameraFacing(CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    public void pauseStream() {
        LogUtil.getInstance().debug(TAG, "onStreamStop");
        // paused is set before the branch so that a start still in flight on the worker thread
        // sees it in startPublish.
        paused = true;
        if (streaming) {
            // While live, the connection stays open and sends the still picture at 10 fps with
            // mirroring on. When not live, the camera capture is simply stopped.
            streamingProfile.setPictureStreamingFps(10);
            streamingManager.setEncodingMirror(true);
            togglePictureMode();
        } else {
            stopCameraCapture();
        }
    }

    public void resumeStream() {
        LogUtil.getInstance().debug(TAG, "onStreamResume");
        // A pause during a live stream is undone by switching back from the picture. Every other
        // case starts camera capture, and this is the only place in the class that calls
        // startCapture.
        if (paused && streaming) {
            streamingManager.setEncodingMirror(false);
            togglePictureMode();
        } else {
            streamingManager.startCapture();
            capturing = true;
        }
        paused = false;
    }

    public void destroyStream() {
        LogUtil.getInstance().debug(TAG, "onStreamDestroy");
        // Stopping, capture shutdown and beauty release sit inside the try, so an exception is
        // logged and streamingManager.destroy still runs.
        try {
            stopPublishing();
            stopCameraCapture();
            releaseBeauty();
        } catch (Exception e) {
            LogUtil.getInstance().error(TAG, e);
        }
        streamingManager.destroy();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** A call taken from the match keeps the match screen from refreshing its state. */
    public void setInAvChat(boolean inAvChat) {
        this.inAvChat = inAvChat;
    }

    public boolean isBusy() {
        return inAvChat;
    }

    /** Takes the preview out of its screen, so another one can show it. */
    public void detachPreview() {
        // Does nothing when the view has no ViewGroup parent, so it can be called before any
        // screen has attached the preview.
        if (glSurfaceView != null && glSurfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) glSurfaceView.getParent()).removeView(glSurfaceView);
        }
    }

    /**
     * Each call builds a new GLSurfaceView and streaming manager from the application context,
     * replacing the references held before. The order is settings, manager, profile, listeners,
     * prepare, then the surface and preview callbacks.
     */
    public void initStreaming() {
        beautyPrefs = SpUtil.of(NimSessionHelper.getAppContext(), "beauty_file");
        glSurfaceView = new GLSurfaceView(NimSessionHelper.getAppContext());
        CAMERA_FACING_ID facing = pickCameraFacing();
        cameraFacingOrdinal = facing.ordinal();
        CameraStreamingSetting cameraSetting = new CameraStreamingSetting();
        cameraSetting.setCameraFacingId(facing)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setFocusMode("continuous-picture")
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setBuiltInFaceBeautyEnabled(false)
                .setPreviewAdaptToEncodingSize(false);

        MicrophoneStreamingSetting microphoneSetting = new MicrophoneStreamingSetting();
        // Records from the voice-communication source with echo cancellation on.
        microphoneSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);//VOICE_COMMUNICATION
        microphoneSetting.setAECEnabled(true);
        streamingManager = new RTCMediaStreamingManager(NimSessionHelper.getAppContext(), glSurfaceView, AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC);
        streamingManager.setDebugLoggingEnabled(false);
        streamingProfile = new StreamingProfile();

        streamingProfile.setVideoQuality(11)
                .setAudioQuality(10)
                .setEncoderRCMode(EncoderRCModes.QUALITY_PRIORITY)
                .setFpsControllerEnable(true)
                .setQuicEnable(false)
                .setYuvFilterMode(StreamingProfile.YuvFilterMode.None)
                .setPictureStreamingResourceId(R.drawable.room_master_leave)
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000))
                .setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Manual)
                .setVideoAdaptiveBitrateRange(600 * 1024, 800 * 1024);

        streamingManager.setStreamingStateListener(stateListener);
        streamingManager.setStreamingSessionListener(sessionListener);

        StreamingProfile.AudioProfile audioProfile = new StreamingProfile.AudioProfile(
                44100, 32 * 1024);

        StreamingProfile.VideoProfile videoProfile = new StreamingProfile.VideoProfile(
                18, 1000 * 1024, 24, H264Profile.BASELINE);
        StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(videoProfile, audioProfile);
        streamingProfile.setAVProfile(avProfile);
        streamingProfile.setEncodingOrientation(ENCODING_ORIENTATION.PORT);
        // Portrait encoding at 368x640, close to the 16:9 preview ratio turned upright (360x640
        // would be exact).
        streamingProfile.setPreferredVideoEncodingSize(368, 640);

        // prepare receives the camera, microphone and profile settings built above. The texture
        // and preview callbacks are attached after it.
        streamingManager.prepare(cameraSetting, microphoneSetting, streamingProfile);

        streamingManager.setSurfaceTextureCallback(new SurfaceTextureCallback() {
            @Override
            public void onSurfaceCreated() {
                LogUtil.getInstance().debug(TAG, "setSurfaceTextureCallback:onSurfaceCreated");
                // The controller is built through its builder only when none exists, which happens
                // on the first surface or after releaseBeauty.
                if (beautyController == null) {
                    com.faceunity.beautycontrolview.b_2.d_2 builder =
                            new com.faceunity.beautycontrolview.b_2.d_2(NimSessionHelper.getAppContext());
                    builder.a(1);
                    beautyController = builder.a();
                }
                if (beautyInitialized) return;
                // Passes 1 for the front camera and 0 for any other facing.
                beautyController.a(cameraFacingOrdinal == CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal() ? 1 : 0);
                beautyInitialized = true;
                applyBeautyParams();
            }

            @Override
            public void onSurfaceChanged(int w, int h) {
                LogUtil.getInstance().debug(TAG, "onSurfaceChanged:" + w + "," + h);
            }

            @Override
            public void onSurfaceDestroyed() {
                LogUtil.getInstance().debug(TAG, "setSurfaceTextureCallback:onSurfaceDestroyed");
                // Releasing here means the next onSurfaceCreated builds and configures a fresh
                // controller.
                releaseBeauty();
            }

            @Override
            public int onDrawFrame(int textureId, int w, int h, float[] floats) {
                try {
                    // Falls back to the untouched texture id when there is no controller or it
                    // throws, so the preview keeps drawing.
                    return beautyController != null ? beautyController.a(textureId, w, h, floats) : textureId;
                } catch (Exception e) {
                    LogUtil.getInstance().error(TAG, e);
                }
                return textureId;
            }
        });
        streamingManager.setStreamingPreviewCallback(new StreamingPreviewCallback() {
            @Override
            public boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long timestamp) {
                // Short-circuits to true without touching the controller when none exists or the
                // stream is paused. Otherwise the controller's result is returned.
                return beautyController == null || paused || beautyController.a(data, width, height, rotation, fmt, timestamp);
            }
        });
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public void releaseBeauty() {
        LogUtil.getInstance().debug(TAG, "onFURelease");
        // Repeated calls only reset the fields. Callers include surface destruction, destroyStream
        // and dismissFloatingView.
        if (beautyController != null) {
            beautyController.b();
        }
        beautyController = null;
        beautyInitialized = false;
    }

    private void requestPermissionAndOpen(boolean fromWindow) {
        final Activity activity = ActivityStack.getTopActivity();
        // With no top activity nothing happens. Camera and audio permissions are requested with
        // request code 100.
        if (activity != null) {
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    // When opened from the floating window, the overlay is removed first. The
                    // match activity then receives that origin in the "from_window" extra.
                    if (fromWindow) dismissFloatingView();
                    Intent intent = new Intent(activity, GirlVideoMatchActivity.class);
                    intent.putExtra("from_window", fromWindow);
                    activity.startActivity(intent);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    // On denial, the permission library's settings dialog is shown instead of
                    // opening the match screen.
                    com.yanzhenjie.permission.AndPermission.defaultSettingDialog(activity).show();
                }
            }).checkPermission(activity, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }

    public void showBeautyPanel(View contentView) {
        // The panel and its listener are built per context of contentView and reused on later
        // calls while that context stays the same.
        if (beautyPanel == null || beautyPanelContext != contentView.getContext()) {
            beautyPanel = new BeautyPopupWindow(contentView.getContext());
            beautyPanelContext = contentView.getContext();
            beautyPanel.setListener(new BeautyPopupWindow.OnBeautyChangeListener() {
                @Override
                public void onBeautyLevelChanged(int type, int level, boolean userDragging) {
                    if (beautyController != null) {
                        // Converts the panel level to a fraction, e.g. level 45 gives 0.45. Types
                        // 1 to 8 use the same preference keys as applyBeautyParams; any other type
                        // is ignored.
                        float value = level * 1f / 100f;
                        if (type == 1) {
                            beautyController.d(value);
                            // Only changes made by dragging are saved, so values the panel sets on
                            // its own reach the controller but are not stored. Without a
                            // controller nothing is applied or stored.
                            if (userDragging) {
                                beautyPrefs.put("beauty_grind", value);
                            }
                        } else if (type == 2) {
                            beautyController.i(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_thin_face", value);
                            }
                        } else if (type == 3) {
                            beautyController.a(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_big_eye", value);
                            }
                        } else if (type == 4) {
                            beautyController.l(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_white", value);
                            }
                        } else if (type == 5) {
                            beautyController.k(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_chin", value);
                            }
                        } else if (type == 6) {
                            beautyController.n(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_nose", value);
                            }
                        } else if (type == 7) {
                            beautyController.g(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_mouth", value);
                            }
                        } else if (type == 8) {
                            beautyController.f(value);
                            if (userDragging) {
                                beautyPrefs.put("beauty_red", value);
                            }
                        }
                    }
                }

                @Override
                public void onFilterSelected(com.faceunity.beautycontrolview.o.b_2 filterItem) {
                    if (beautyController != null) {
                        // The filter is applied and saved only while a controller exists.
                        beautyController.a(filterItem.b());
                        beautyPrefs.put("beauty_filter_name", filterItem.b());
                    }
                }
            });
        }
        // The panel shows at the bottom of contentView's window, whether it was newly built or
        // reused.
        beautyPanel.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void dismissFloatingView() {
        if (floatingView != null) {
            // With an overlay present, the stream is paused (picture mode if live, otherwise
            // capture stops) and the beauty controller is released before the window is removed.
            // With none, nothing happens.
            pauseStream();
            releaseBeauty();
            WindowManager windowManager = (WindowManager) NimSessionHelper.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            floatingView.clearFloatingViews();
            if (windowManager != null) windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    public void showFloatingView() {
        WindowManager windowManager = (WindowManager) NimSessionHelper.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        GirlVideoMatchFloatingView lFloatingView = new GirlVideoMatchFloatingView(NimSessionHelper.getAppContext());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Window type depends on the API level: application overlay from O on, phone on 7.1,
        // system alert on every other version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                params.type = LayoutParams.TYPE_PHONE;
            } else {
                params.type = LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the overlay reach
        // the windows below it.
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;

        // x is the full screen width and gravity is top-left, placing the overlay's start at the
        // right edge, top of the screen.
        params.x = screenWidth;
        params.y = 0;
        lFloatingView.setWindowParams(params);
        try {
            // floatingView is set only after addView succeeds. If adding fails, the exception is
            // logged and the field keeps its previous value.
            windowManager.addView(lFloatingView, params);
            floatingView = lFloatingView;
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    public GirlVideoMatchFloatingView getFloatingView() {
        return floatingView;
    }

    public void toggleFloatingView() {
        // Returns early when JumpHelper.canAccessFeature(3) is false. Otherwise whether an overlay
        // exists is passed on as the "opened from window" flag.
        if (!JumpHelper.canAccessFeature(3)) return;
        requestPermissionAndOpen(floatingView != null);
    }

    public void endMatch(boolean pauseStream) {
        // While live, the auth parameters are posted to the on_wheat endpoint, whose success
        // handler is empty. Publishing stops right away without waiting for the reply.
        if (isStreaming()) {
            HashMap<String, String> map = CommonUtils.getAuthParams();
            HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/videopa/on_wheat"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                }
            });
            stopPublishing();
        }
        dismissFloatingView();
        // The overlay is always dismissed. With pauseStream true, the session is also destroyed;
        // destroyStream repeats stopCameraCapture, which by then makes no library call.
        if (pauseStream) {
            stopCameraCapture();
            destroyStream();
        }
    }

    public void exitMatch(boolean needFinishActivity) {
        // The activity is looked up by its class toString, the same form used for TAG.
        Activity activity = ActivityStack.findActivity(GirlVideoMatchActivity.class.toString());
        if (activity != null) {
            ((GirlVideoMatchActivity) activity).resetLiveState();
            if (needFinishActivity) activity.finish();
        } else {
            // Without the match activity, only a live stream is ended, and the session is
            // destroyed only when the overlay exists.
            if (!isStreaming()) return;
            endMatch(floatingView != null);
        }
    }

    public void setStartCallback(StartCallback startCallback) {
        // Kept until replaced. Both callbacks are invoked from startPublish on its worker thread,
        // not on the main thread.
        this.startCallback = startCallback;
    }

    public interface StartCallback{
        void onStartSuccess();

        void onStartFailed();
    }
}
