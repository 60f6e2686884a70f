/*
 * Runs the host side of a live broadcast. It builds a streaming manager that either captures
 * camera and microphone for video or, on a restart, microphone only, then publishes to the stored
 * publish URL. GL frames and preview buffers pass through a beauty controller. For PK the manager
 * joins an RTC conference and the screen is split between local and remote video. Setup runs from
 * onViewCreated through bindViews and setupStreaming(true), which ends in startCapture; a READY
 * state sets streamReady, and only then can startLiveAsync run startLive on a worker thread.
 * Library callbacks, the UI thread and worker threads all read and write the shared flags
 * streaming, streamReady, streamStopped, pkMode and conferenceJoined.
 */
package com.zenroro.club.sv.live;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.faceunity.beautycontrolview.b_2;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioLevelCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCRemoteWindowEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCStreamStatsCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCSurfaceView;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the beauty popup listener, so slider and filter changes from that popup reach the
 * live beauty controller and can be saved to the "beauty_file" preferences.
 */
public class StartLiveQiniuFragment extends Fragment implements BeautyPopupWindow.OnBeautyChangeListener{

    /**
     * Holds the ordinal of the active CAMERA_FACING_ID, not a raw camera id. It is compared with
     * the FRONT ordinal to decide encoding mirroring and the camera type handed to the beauty
     * controller.
     */
    private int cameraIndex;

    private GLSurfaceView glView;
    private RTCSurfaceView rtcSurfaceView;
    /**
     * Replaced each time setupStreaming runs. releaseStreaming destroys the current instance but
     * leaves the field pointing at it.
     */
    private RTCMediaStreamingManager streamingManager;
    /**
     * Stays null until setupStreaming has run. layoutForPk uses that null to tell whether a stream
     * exists yet, so the first layout pass made from bindViews does not try to stop a stream.
     */
    private StreamingProfile streamingProfile;
    /**
     * Reused by startLive, which changes the size level for PK or normal mode and pushes the
     * options back into the manager.
     */
    private RTCConferenceOptions conferenceOptions;

    private Bundle arguments = null;
    /**
     * Used in startConference as the fallback third argument when no PK room or user id is
     * supplied.
     */
    private String conferenceParam;
    private String publishUrl;
    /**
     * Set only in the start-conference success callback and cleared in stopConference.
     * joinConference and stopConference both check it.
     */
    private boolean conferenceJoined = false;
    /**
     * True from onStop until the next onResume. While it is set, startLive stops a stream as soon
     * as it starts, and the preview callback skips beauty work.
     */
    private boolean streamStopped = false;
    /**
     * Becomes true only after startStreaming has succeeded. It is cleared by stopStreaming and
     * restartStreaming, and guards togglePlayback, the reconnect handler and startLiveAsync.
     */
    private boolean streaming = false;
    // 推流关闭后是否重新开始推流
    private boolean restartOnShutdown;
    /**
     * Set by the READY and SHUTDOWN streaming states and by the conference READY state. Nothing in
     * this class sets it back to false, and startLiveAsync refuses to start while it is false.
     */
    private boolean streamReady = false;
    /**
     * Starts from the user preference "ears_back" and is flipped by togglePlayback.
     */
    private boolean earBackEnabled = false;
    /**
     * True between startPk and endPk, or until starting the conference fails. It selects the
     * landscape profile in startLive and changes how a leaving remote user is handled.
     */
    private boolean pkMode;
    private String pkRoomId;
    private String pkUserId;
    /**
     * Reset when PK layout starts and set by the first remote frame. pkTimeoutRunnable reads it 30
     * seconds later.
     */
    private boolean remoteFirstFrame;
    /**
     * Counts reconnect attempts that were actually made. A STREAMING state resets it to 0, and an
     * IOERROR that arrives with 3 or more ends the broadcast.
     */
    private int reconnectCount = 0;
    /**
     * Together with lowBitrateCount this is a sliding window over stream-status samples below 250
     * kbps: the time of the first low sample and how many low samples have followed it.
     */
    private long lowBitrateStartTime;
    private SpUtil beautyPrefs;
    private int lowBitrateCount;

    /**
     * Set to null in onDestroy, which is why every later use checks it for null first.
     */
    private Handler mainHandler  = new Handler();
    /**
     * Built lazily in onSurfaceCreated. It is released and set to null on surface destruction,
     * camera switch and fragment destroy.
     */
    private b_2 beautyController;
    /**
     * Stops onSurfaceCreated from re-running camera setup and reapplying saved parameters on a
     * controller that is already initialised. releaseBeauty clears it.
     */
    private boolean beautyInited = false;

    /**
     * Held weakly. postToUi silently drops work once the activity is gone, and the audio-only
     * setup path takes its context from here.
     */
    private WeakReference<Activity> activityRef;

    private SimpleDraweeView audioBackground;
    private LinearLayout parentLayout;
    /**
     * The room view that receives tips, low-bitrate countdowns and hideAll. It may be null, and
     * each use checks for that.
     */
    private RoomView liveCallback;



    /**
     * Posted one second after restartStreaming has destroyed the old manager. It rebuilds an
     * audio-only manager with setupStreaming(false) and then starts publishing again.
     */
    private Runnable restartRunnable= new Runnable() {
        @Override
        public void run() {
            setupStreaming(false);
            startLiveAsync();
        }
    };

    /**
     * Runs on the main looper. Its only message, what == 1, is queued by scheduleReconnect.
     */
    private Handler reconnectHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A retry happens only while the fragment is in the foreground and a stream is
                    // meant to be running. With no network it re-queues itself every 500 ms
                    // without using up the retry budget, because reconnectCount rises only when
                    // startStreaming is actually called.
                    if (!streamStopped && streaming) {
                        if (!NetworkUtils.isNetworkAvailable(activityRef.get())) {
                            scheduleReconnect();
                        } else {
                            LogUtil.getInstance().debug("StartLiveQiniuFragment", "do reconnecting ...");
                            reconnectCount++;
                            streamingManager.startStreaming();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives RTC conference state changes. Besides logging, only READY, USER_JOINED_AGAIN and
     * the two publish failures change anything: READY marks the manager ready, and the other three
     * end the broadcast with a tip.
     */
    private RTCConferenceStateChangedListener conferenceStateListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState rtcConferenceState, int extra) {
            switch (rtcConferenceState) {
                case READY:
                    streamReady = true;
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:ready");
                    break;
                case RECONNECTING:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:reconnecting");
                    break;
                case RECONNECTED:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:reconnected");
                    break;
                case RECONNECT_FAIL:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:reconnect_failed");
                    break;
                case VIDEO_PUBLISH_SUCCESS:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:success_publish_video_to_rtc");
                    break;
                case AUDIO_PUBLISH_SUCCESS:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:success_publish_audio_to_rtc");
                    break;
                case USER_JOINED_AGAIN:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:user_join_other_where");
                    // The same account joined a conference elsewhere, so capture, stream and
                    // conference are torn down and the user is asked to start again.
                    stopLiveWithMessage("您在其他地方进行了连麦，请重新开播");
                    break;
                case USER_KICKOUT_BY_HOST:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:user_kickout_by_host");
                    break;
                case VIDEO_PUBLISH_FAILED:
                case AUDIO_PUBLISH_FAILED:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "mRTCStreamingStateChangedListener:failed_to_publish_av_to_rtc" + extra);

                    // A failure to publish either audio or video ends the whole broadcast, not
                    // just the conference.
                    stopLiveWithMessage("你的网络较差，直播推流失败了，请重新开播");
                    break;
                case OPEN_CAMERA_FAIL:
                    LogUtil.getInstance().error("StartLiveQiniuFragment","mRTCStreamingStateChangedListener:failed_open_camera");
                    break;
                case AUDIO_RECORDING_FAIL:
                    LogUtil.getInstance().error("StartLiveQiniuFragment","mRTCStreamingStateChangedListener:failed_open_microphone");
                    break;
            }
        }
    };

    /**
     * Reacts only to a user leaving. A user joining is just logged.
     */
    private RTCUserEventListener userEventListener = new RTCUserEventListener() {
        @Override
        public void onUserJoinConference(String uid) {
            LogUtil.getInstance().debug("StartLiveQiniuFragment", "onUserJoinConference: " + uid);
        }

        @Override
        public void onUserLeaveConference(String uid) {
            // Acts only when no remote participant remains. In PK the conference is left open: a
            // toast is shown and the server is told with from = 1, on the UI thread. Outside PK
            // the conference is stopped.
            if (streamingManager.getParticipantsCount() <= 0) {
                if (pkMode) {
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast("对方主播已经停止PK");
                            notifyPkOff(1);
                        }
                    });
                } else {
                    stopConference();
                }
            }

            LogUtil.getInstance().debug("StartLiveQiniuFragment", "onUserLeaveConference: " + uid);
        }
    };

    /**
     * Tracks remote video windows. The first remote frame ends the PK timeout, and a detached
     * window resets the local window's position in the mix.
     */
    private RTCRemoteWindowEventListener remoteWindowListener = new RTCRemoteWindowEventListener() {
        @Override
        public void onFirstRemoteFrameArrived(String uid) {
            if (pkMode) {
                // A remote frame proves the other host has joined, so the pending 30-second
                // pkTimeoutRunnable is cancelled.
                remoteFirstFrame = true;
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(pkTimeoutRunnable);
                }
            }
            LogUtil.getInstance().debug("StartLiveQiniuFragment", "onFirstRemoteFrameArrived: " + uid);
        }

        @Override
        public void onRemoteWindowAttached(RTCVideoWindow rtcVideoWindow, String uid) {
            LogUtil.getInstance().debug("StartLiveQiniuFragment", "onRemoteWindowAttached: " + uid);
        }

        @Override
        public void onRemoteWindowDetached(RTCVideoWindow rtcVideoWindow, String uid) {
            LogUtil.getInstance().debug("StartLiveQiniuFragment", "onRemoteWindowDetached: " + uid);
            if (pkMode) {
                // Keeps the local picture on the left half of the landscape mix. For example, a
                // 1280x720 landscape size gives a 640x720 window at 0,0, which matches the remote
                // rectangle that setupStreaming places at x = 640.
                streamingManager.setLocalWindowPosition(0,0,RoomManager.getInstance().getLandscapeWidth()/2,RoomManager.getInstance().getLandscapeHeight());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are bound and streaming is set up in onViewCreated.
        return inflater.inflate(R.layout.fragment_start_live_qiniu_view, container, false);
    }

    @Override
    public void onDestroy() {
        LogUtil.getInstance().debug("StartLiveQiniuFragment", "RoomStartLiveFragment--onDestroy");
        // Queued PK-timeout and restart callbacks are removed before the handler is set to null,
        // so neither can run after the fragment is destroyed. The manager and the beauty
        // controller are released after that.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pkTimeoutRunnable);
            mainHandler.removeCallbacks(restartRunnable);
        }
        mainHandler = null;
        super.onDestroy();
        releaseStreaming();
        releaseBeauty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handing off to onStreamResume undoes what onStreamStop did while the fragment was in the
        // background.
        onStreamResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Handing off to onStreamStop switches a running video stream to picture streaming and
        // mutes the microphone while the fragment is not visible.
        onStreamStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. activityRef must exist before the preferences are read, bindViews
        // must create the surface views before setupStreaming hands glView to the manager, and the
        // arguments must be read first because setupStreaming takes bitrate and height from them.
        activityRef = new WeakReference<>(getActivity());
        beautyPrefs = SpUtil.of(activityRef.get(), "beauty_file");
        earBackEnabled = (boolean)UserManager.getInstance().getPrefs().get("ears_back",false);
        bindViews(view);
        arguments = getArguments();
        setupStreaming(true);
        updateVisibility();
    }

    /**
     * Answers the library's session questions about preview FPS, preview size, audio failure and
     * restart.
     */
    private StreamingSessionListener sessionListener = new StreamingSessionListener() {
        @Override
        public int onPreviewFpsSelected(List<int[]> list) {
            // Answers -1 so the library uses its default range.
            return -1;
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            // Returns the first size in list order whose height is at least 320, or null if none
            // is. For example, with heights 240, 480 and 720 in that order, the 480 entry is
            // chosen.
            for(Camera.Size size : list) {
                if (size.height >= 320) {
                    return size;
                }
            }
            return null;
        }

        @Override
        public boolean onRecordAudioFailedHandled(int i) {
            // Answers false, so this listener does not report the audio-recording failure as
            // handled.
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int i) {
            LogUtil.getInstance().debug("StartLiveQiniuFragment", "onRestartStreamingHandled, reconnect ...");
            // A library-requested restart is met by calling startStreaming again, and its success
            // flag is passed back.
            return streamingManager.startStreaming();
        }
    };


    private RTCStreamStatsCallback streamStatsCallback = new RTCStreamStatsCallback() {
        @Override
        public void onStreamStatsChanged(String s, int i, int i1) {
        }
    };

    private RTCAudioLevelCallback audioLevelCallback = new RTCAudioLevelCallback() {
        @Override
        public void onAudioLevelChanged(String s, int i) {

        }
    };

    private StreamStatusCallback streamStatusCallback = new StreamStatusCallback() {
        @Override
        public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus streamStatus) {
            // The sample is handled on the UI thread because it touches the low-bitrate counters,
            // the handler and the room view.
            postToUi(new Runnable() {
                @Override
                public void run() {
                    final String bitrate = "bitrate: " + streamStatus.totalAVBitrate / 1024 + " kbps"
                            + "\naudio: " + streamStatus.audioFps + " fps"
                            + "\nvideo: " + streamStatus.videoFps + " fps";
                    // While the placeholder picture is being streamed, the bitrate is not a sign
                    // of stalling, so the check is skipped.
                    if (pictureStreaming) {
                        return;
                    }
                    // Integer kbps, so 255999 bps / 1024 = 249 still counts as low. Low samples at
                    // 0, 1 and 2 s reach the third sample after 2 s (at most 5 s), so
                    // showCountdown(1) runs and a reset is queued 6 s later. Elapsed time up to 20
                    // s gives showCountdown(2), and anything longer gives showCountdown(0) and
                    // cancels the reset. The window then restarts with a count of 1 from now, and
                    // any sample of 250 kbps or more clears it.
                    if(streamStatus.totalAVBitrate / 1024 < 250) {
                        //卡顿
                        lowBitrateCount++;
                        if(lowBitrateCount == 1)
                            lowBitrateStartTime = TimeUtil.currentTimeMillis();
                        if(lowBitrateCount >= 3) {
                            if(TimeUtil.currentTimeMillis() - lowBitrateStartTime <= 5000) {
                                if(liveCallback != null && mainHandler != null) {
                                    liveCallback.showCountdown(1);
                                    mainHandler.removeCallbacks(lowBitrateResetRunnable);
                                    mainHandler.postDelayed(lowBitrateResetRunnable, 6000);
                                }
                            } else if(TimeUtil.currentTimeMillis() - lowBitrateStartTime <= 20000){
                                if(liveCallback != null && mainHandler != null) {
                                    liveCallback.showCountdown(2);
                                    mainHandler.removeCallbacks(lowBitrateResetRunnable);
                                    mainHandler.postDelayed(lowBitrateResetRunnable, 6000);
                                }
                            } else {
                                if(liveCallback != null && mainHandler != null) {
                                    liveCallback.showCountdown(0);
                                    mainHandler.removeCallbacks(lowBitrateResetRunnable);
                                }
                            }
                            lowBitrateStartTime = TimeUtil.currentTimeMillis();
                            lowBitrateCount = 1;
                        }
                    } else {
                        lowBitrateStartTime = 0;
                        lowBitrateCount = 0;
                    }
                }
            });
        }
    };

    /**
     * Receives publishing state changes. It marks readiness, resets the retry budget, restarts
     * after a planned shutdown, ends the broadcast on camera or microphone failure, and retries on
     * I/O errors.
     */
    private StreamingStateChangedListener streamingStateListener = new StreamingStateChangedListener() {
        @Override
        public void onStateChanged(StreamingState streamingState, Object extra) {
            switch (streamingState) {
                case PREPARING:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStateChanged state:preparing");
                    break;
                case READY:
                    streamReady = true;
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStateChanged state:ready");
                    break;
                case CONNECTING:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStateChanged state:connecting");
                    break;
                case STREAMING:
                    // A stream that got back to STREAMING earns a fresh retry budget.
                    reconnectCount = 0;
                    break;
                case SHUTDOWN:
                    // SHUTDOWN also marks the manager ready. When layoutForPk asked for a restart,
                    // publishing starts again with a profile chosen by the new pkMode, and the
                    // flag is then cleared so later shutdowns do not restart.
                    streamReady = true;
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStateChanged state:shutdown");
                    if (restartOnShutdown) {
                        startLiveAsync();
                        restartOnShutdown = false;
                    }
                    break;
                case UNKNOWN:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment","onStateChanged state:unknown");
                    break;
                case SENDING_BUFFER_EMPTY:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStateChanged state:sending buffer empty");
                    break;
                case SENDING_BUFFER_FULL:
                    LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStateChanged state:sending buffer full");
                    break;
                case OPEN_CAMERA_FAIL:
                    stopLiveWithMessage("摄像头开启失败，请重启APP，或者关闭其他占用摄像头的应用，重新开播");
                    LogUtil.getInstance().error("StartLiveQiniuFragment", "onStateChanged state:open camera failed");
                    break;
                case AUDIO_RECORDING_FAIL:
                    stopLiveWithMessage("麦克风开启失败，请重启APP，或者关闭其他占用麦克风的应用，重新开播");
                    LogUtil.getInstance().error("StartLiveQiniuFragment", "onStateChanged state:audio recording failed");
                    break;
                case IOERROR:
                    LogUtil.getInstance().error("StartLiveQiniuFragment", "onStateChanged state:io error");
                    // The first IOERROR arrives with a count of 0 and is retried, and each retry
                    // raises the count. After three retries the count is 3, so the fourth
                    // consecutive error ends the broadcast.
                    if (reconnectCount >= 3) {
                        stopLiveWithMessage("你的网络较差，直播推流失败了，请重新开播");
                    } else {
                        scheduleReconnect();
                    }
                    break;
                case DISCONNECTED:
                    LogUtil.getInstance().error("StartLiveQiniuFragment", "onStateChanged state:disconnected");
                    break;
            }
        }
    };

    /**
     * Moves to the next index modulo the number of cameras and keeps recursing until the index
     * equals the BACK or FRONT ordinal. For example, with 3 cameras and index 2, the next is 0; if
     * 0 were neither ordinal, it would move on to 1.
     */
    private int nextCameraIndex() {
        cameraIndex = (cameraIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        LogUtil.getInstance().error("StartLiveQiniuFragment","CameraStreamingSetting.getNumberOfCameras():" + CameraStreamingSetting.getNumberOfCameras());
        LogUtil.getInstance().error("StartLiveQiniuFragment","mCurrentCamFacingIndex:" + cameraIndex);
        LogUtil.getInstance().error("StartLiveQiniuFragment","CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal():" + CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal());
        LogUtil.getInstance().error("StartLiveQiniuFragment","CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal():" + CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal());
        LogUtil.getInstance().error("StartLiveQiniuFragment","===============================================================================================================");
        if(cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal() ||
                cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal())
            return cameraIndex;
        else
            return nextCameraIndex();
    }

    public boolean isConferenceJoined(){
        return conferenceJoined;
    }
    public boolean isEarBackEnabled(){return earBackEnabled;}

    /**
     * Works only while streaming. It stops or starts playback according to the old flag and then
     * flips the flag, so the flag always records which call was made last.
     */
    public void togglePlayback(){
        if(streaming){
            if(earBackEnabled){
                streamingManager.stopPlayback();
                LogUtil.getInstance().debug("StartLiveQiniuFragment", "开启返听");
            } else{
                streamingManager.startPlayback();
                LogUtil.getInstance().error("StartLiveQiniuFragment", "关闭返听");
            }
            earBackEnabled = !earBackEnabled;
        }
        else
            LogUtil.getInstance().error("StartLiveQiniuFragment","请先开始直播！");
    }

    /**
     * A failing stopCapture is logged and swallowed, so destroy still runs after it.
     */
    public void releaseStreaming(){
        try {
            streamingManager.stopCapture();
        } catch (Exception e) {
            LogUtil.getInstance().debug("StartLiveQiniuFragment", e);
        }
        streamingManager.destroy();
    }

    /**
     * Mirrors the manager's picture-streaming toggle. It flips only when togglePictureStreaming
     * reports success.
     */
    private boolean pictureStreaming = false;
    public void onStreamResume(){
        LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStreamResume");
        // Only a video live that was streaming when onStop ran is restored: the microphone is
        // unmuted, front-camera encoding mirroring is turned off again, and picture streaming is
        // toggled back off. streamStopped is cleared in every case.
        if(RoomManager.getInstance().isVideoLive())
            if(streamStopped && streaming) {
                setMicMuted(false);
                if(cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                    streamingManager.setEncodingMirror(false);
                }
                togglePictureStreaming();
            }
        streamStopped = false;
    }

    /**
     * Pairs with onStreamResume, each toggling picture streaming once. The placeholder runs at 25
     * fps in PK and 10 fps otherwise, and the frame rate is set even when nothing is streaming.
     */
    public void onStreamStop(){
        LogUtil.getInstance().debug("StartLiveQiniuFragment", "onStreamStop");
        streamStopped = true;
        if(RoomManager.getInstance().isVideoLive()) {
            if(pkMode) {
                streamingProfile.setPictureStreamingFps(25);
            } else {
                streamingProfile.setPictureStreamingFps(10);
            }
            if(streaming){
                setMicMuted(true);
                // The front camera's encoding is mirrored while hidden, and onStreamResume clears
                // it again.
                if(cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                    streamingManager.setEncodingMirror(true);
                }
                togglePictureStreaming();
            }
        }
    }

    /**
     * Camera switching is refused while the placeholder picture is streaming. Only the BACK
     * ordinal maps to the back camera; any other index asks for the front one.
     */
    public void switchCamera(){
        if(pictureStreaming)
            return;
        cameraIndex = nextCameraIndex();
        CameraStreamingSetting.CAMERA_FACING_ID camera = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        if(cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal())
            camera = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        LogUtil.getInstance().error("StartLiveQiniuFragment","switchCamera:" + camera);
        if(streamingManager.switchCamera(camera)){
            // After a successful switch the beauty controller is released on the GL thread that
            // draws the frames. Frames then pass through unprocessed until onSurfaceCreated builds
            // a new controller.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseBeauty();
                }
            });
        }
    }

    /**
     * Video lives show the camera container and hide the background image, and audio lives do the
     * reverse. Before bindViews both views are null and nothing happens.
     */
    public void updateVisibility() {
        if(parentLayout != null && audioBackground != null) {
            if(RoomManager.getInstance().isVideoLive()) {
                parentLayout.setVisibility(View.VISIBLE);
                audioBackground.setVisibility(View.GONE);
            } else {
                parentLayout.setVisibility(View.GONE);
                audioBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When RoomManager allows a restart, the old manager is destroyed and an audio-only one is
     * built a second later by restartRunnable. Otherwise only a new start is tried, and that does
     * nothing if a stream is still running.
     */
    public void restartStreaming() {
        if(RoomManager.getInstance().isRestartEnabled()) {
            releaseStreaming();
            streaming = false;
            if(mainHandler != null)
                mainHandler.postDelayed(restartRunnable, 1000);
        }else{
            startLiveAsync();
        }
    }

    /**
     * Returns true if a stream is already running or a start has been handed to a new thread, and
     * false while the manager is not yet ready. The real outcome of startLive is not reported
     * back.
     */
    public boolean startLiveAsync() {
        if(streaming)
            return true;
        if(!streamReady) {
            return false;
        }
        LogUtil.getInstance().debug("StartLiveQiniuFragment","正在开启直播 ... ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                startLive();
            }
        }).start();
        return true;
    }

    /**
     * Returns true when nothing was streaming and false after it stopped a running stream. The
     * stop then produces the SHUTDOWN state that the restart logic waits for.
     */
    public boolean stopStreaming() {
        if (!streaming) {
            return true;
        }
        streamingManager.stopStreaming();
        streaming = false;
        LogUtil.getInstance().debug("StartLiveQiniuFragment", "停止直播");

        return false;
    }

    /**
     * Fails early when there is no publish URL. It applies the landscape PK or the portrait normal
     * profile, along with the matching "host left" placeholder image, before calling
     * startStreaming.
     */
    private boolean startLive() {
        if (TextUtils.isEmpty(publishUrl)) {
            LogUtil.getInstance().error("StartLiveQiniuFragment","无法获取房间信息/推流地址 !");
            return false;
        }
        try {
            if(pkMode) {
                conferenceOptions.setVideoEncodingSizeLevel(0);
                streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
                streamingProfile.setPreferredVideoEncodingSize(RoomManager.getInstance().getLandscapeWidth(), RoomManager.getInstance().getLandscapeHeight());
                streamingProfile.setPictureStreamingResourceId(R.drawable.room_master_leave_pk);
                streamingManager.setConferenceOptions(conferenceOptions);
                LogUtil.getInstance().info("StartLiveQiniuFragment","推流分辨率："+RoomManager.getInstance().getLandscapeWidth()+"，"+RoomManager.getInstance().getLandscapeHeight());
            } else {
                conferenceOptions.setVideoEncodingSizeLevel(1);
                streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
                streamingProfile.setPreferredVideoEncodingSize(RoomManager.getInstance().getPortraitWidth(), RoomManager.getInstance().getPortraitHeight());
                streamingProfile.setPictureStreamingResourceId(R.drawable.room_master_leave);
                streamingManager.setConferenceOptions(conferenceOptions);
                LogUtil.getInstance().info("StartLiveQiniuFragment","推流分辨率："+RoomManager.getInstance().getPortraitWidth()+"，"+RoomManager.getInstance().getPortraitHeight());
            }
            streamingProfile.setPublishUrl(publishUrl);
            streamingManager.setStreamingProfile(streamingProfile);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogUtil.getInstance().error("StartLiveQiniuFragment","无效的推流地址 !");
            return false;
        }
        if (!streamingManager.startStreaming()) {
            CommonUtils.showToast("无法成功开启直播，请关闭重试");
            LogUtil.getInstance().error("StartLiveQiniuFragment","无法成功开启直播 ！");
            return false;
        }
        LogUtil.getInstance().debug("StartLiveQiniuFragment","开始直播");
        streaming = true;
        // If the fragment went to the background while this worker thread was starting, the new
        // stream is stopped at once.
        if(streamStopped)
            stopStreaming();
        // In PK the local video takes the left half of the landscape frame, and the conference is
        // joined with the ids saved by startPk. Otherwise the local video fills the portrait
        // frame.
        if(pkMode) {
            streamingManager.setLocalWindowPosition(0,0,RoomManager.getInstance().getLandscapeWidth()/2,RoomManager.getInstance().getLandscapeHeight());
            joinConference(pkRoomId,pkUserId);
        } else
            streamingManager.setLocalWindowPosition(0,0,RoomManager.getInstance().getPortraitWidth(),RoomManager.getInstance().getPortraitHeight());
        return true;
    }

    private void setMicMuted(boolean muted) {
        if (muted) {
            streamingManager.mute(RTCAudioSource.MIC);
        } else {
            streamingManager.unMute(RTCAudioSource.MIC);
        }
    }

    /**
     * Does nothing once joined. The join itself runs on a new thread, and conferenceJoined turns
     * true only in the success callback.
     */
    public void joinConference(final String roomId, final String userId) {
        if (conferenceJoined) {
            return;
        }
        LogUtil.getInstance().debug("StartLiveQiniuFragment","正在加入连麦:"+roomId + "," + userId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                startConference(roomId, userId);
            }
        }).start();
    }

    private void startConference(String roomId, String userId) {
        // If either id is missing, both fall back together: the own user id becomes the room id
        // and conferenceParam becomes the user id. For example, own id 1001 and conferenceParam
        // "p" start the conference as ("1001", "1001", "p"). With no conferenceParam, a toast
        // shows the null ids and nothing is started.
        if (roomId == null || userId == null) {
            if (!TextUtils.isEmpty(conferenceParam)) {
                roomId = "" + UserManager.getInstance().getUserId();
                userId = conferenceParam;
            } else {
                LogUtil.getInstance().error("StartLiveQiniuFragment","无法获取连麦信息:"+roomId + "," + userId);
                final String finalRoomId = roomId;
                final String finalUserId = userId;
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast("无法获取连麦信息:" + finalRoomId + "," + finalUserId);
                    }
                });
                return;
            }
        }
        final String finalRoomId = roomId;
        streamingManager.startConference(""+UserManager.getInstance().getUserId(), finalRoomId, userId, new RTCStartConferenceCallback() {
            @Override
            public void onStartConferenceSuccess() {
                LogUtil.getInstance().debug("StartLiveQiniuFragment","开始连麦："+finalRoomId);
                // Audio-level monitoring and the mixed-frame callback are turned on only once the
                // conference is actually joined.
                conferenceJoined = true;
                streamingManager.setAudioLevelMonitorEnabled(true);
                streamingManager.setMixedFrameCallbackEnabled(true);
            }

            @Override
            public void onStartConferenceFailed(final int errorCode) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // A failed PK start returns to single-host mode: the timeout is cancelled
                        // and the normal layout is restored, which also restarts the stream in
                        // portrait.
                        if(pkMode) {
                            pkMode = false;
                            if(mainHandler != null)
                                mainHandler.removeCallbacks(pkTimeoutRunnable);
                            layoutForPk(false);
                            CommonUtils.showToast("开启PK失败，错误码："+errorCode);
                        } else
                            CommonUtils.showToast("无法成功开启连麦，错误码："+errorCode);
                    }
                });
                LogUtil.getInstance().error("StartLiveQiniuFragment","无法成功开启连麦，错误码："+errorCode);
            }
        });
    }

    /**
     * Sets the image shown in place of video during audio lives.
     */
    public void loadBackground(String url){
        ImageLoader.loadImage(audioBackground, url);
    }

    public void stopLiveWithMessage(String message) {
        // Capture, stream and conference are stopped in that order. The tip is shown only for a
        // non-empty message and when a room view is attached.
        streamingManager.stopCapture();
        stopStreaming();
        stopConference();
        if(!TextUtils.isEmpty(message)&&liveCallback != null)
            liveCallback.showTip(message);
    }

    /**
     * The three ints are stored under the keys that setupStreaming reads back. Missing keys there
     * default to 0, 400 and 1000.
     */
    public static StartLiveQiniuFragment newInstance(int highPx, int bitrateMin, int bitrateMax) {
        Bundle bundle = new Bundle();
        StartLiveQiniuFragment instance = new StartLiveQiniuFragment();
        bundle.putInt("start_live_param_high_px", highPx);
        bundle.putInt("start_live_param_bitrate_min", bitrateMin);
        bundle.putInt("start_live_param_bitrate_max", bitrateMax);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * With create true it builds a full camera-and-microphone manager attached to glView. With
     * false it removes the surface views and builds a microphone-only manager. Both branches
     * register the same listeners, prepare, and start capture.
     */
    private void setupStreaming(boolean create){
        if (create) {
            createSurfaceViews();

            // 照相机设置初始化
            CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId = pickCameraFacing();
            // cameraIndex has to match the camera actually opened, because the mirroring and
            // beauty camera-type checks compare it with ordinals.
            cameraIndex = cameraFacingId.ordinal();
            CameraStreamingSetting cameraSetting = new CameraStreamingSetting();
            cameraSetting.setCameraFacingId(cameraFacingId)
                    .setContinuousFocusModeEnabled(true)
                    .setRecordingHint(false)
                    .setResetTouchFocusDelayInMs(3000)
                    .setFocusMode("continuous-picture")
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                    .setBuiltInFaceBeautyEnabled(false)
                    .setPreviewAdaptToEncodingSize(false);

            // 麦克风设置初始化
            MicrophoneStreamingSetting microphoneSetting = new MicrophoneStreamingSetting();
            microphoneSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            microphoneSetting.setAECEnabled(true);

            // 音视频流管理器初始化
            boolean useSoftEncode = false;
            // The user preference "live_soft_encode" chooses software instead of hardware codecs.
            useSoftEncode = (boolean)UserManager.getInstance().getPrefs().get("live_soft_encode",false);
            if(useSoftEncode)
                streamingManager = new RTCMediaStreamingManager(NimSessionHelper.getAppContext(), glView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            else
                streamingManager = new RTCMediaStreamingManager(NimSessionHelper.getAppContext(), glView, AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC);
            streamingManager.setConferenceStateListener(conferenceStateListener);
            streamingManager.setRemoteWindowEventListener(remoteWindowListener);
            streamingManager.setUserEventListener(userEventListener);
            streamingManager.setDebugLoggingEnabled(false);
            com.qiniu.pili.droid.rtcstreaming.b.c_2.a(6);
            com.qiniu.pili.droid.streaming.c.e_2.a(6);

            streamingManager.setAudioLevelCallback(audioLevelCallback);

            // 连麦混流设置
            conferenceOptions = new RTCConferenceOptions();
            conferenceOptions.setVideoEncodingSizeRatio(RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9);
            // These defaults apply when the fragment was created without arguments.
            int highPx = 0;
            int minBitrate = 400;
            int maxBitrate = 1000;
            if (arguments != null) {
                highPx = this.arguments.getInt("start_live_param_high_px", 0);
                minBitrate = this.arguments.getInt("start_live_param_bitrate_min", 400);
                maxBitrate = this.arguments.getInt("start_live_param_bitrate_max", 1000);
            }
            conferenceOptions.setVideoEncodingSizeLevel(1);
            // The arguments are in kbps and are converted to bps. For example, 400 becomes 409600
            // and 1000 becomes 1024000.
            conferenceOptions.setVideoBitrateRange(minBitrate*1024, maxBitrate*1024);
            conferenceOptions.setVideoEncodingFps(20);
            conferenceOptions.setHWCodecEnabled(true);

            conferenceOptions.setStreamStatsInterval(500);
            streamingManager.setRTCStreamStatsCallback(streamStatsCallback);
            conferenceOptions.setVideoEncodingOrientation(RTCConferenceOptions.VIDEO_ENCODING_ORIENTATION.PORT);
            streamingManager.setConferenceOptions(conferenceOptions);

            // 推流相关初始化
            streamingManager.setStreamStatusCallback(streamStatusCallback);
            streamingManager.setStreamingStateListener(streamingStateListener);
            streamingManager.setStreamingSessionListener(sessionListener);
            streamingProfile = new StreamingProfile();
            streamingProfile.setVideoQuality(11)
                    .setAudioQuality(11)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setFpsControllerEnable(true)
                    .setQuicEnable(false)
                    .setYuvFilterMode(StreamingProfile.YuvFilterMode.None)
                    .setPictureStreamingResourceId(R.drawable.room_master_leave)
                    .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20*1000));
            // Bitrate is adjusted manually, within the same range given to the conference options.
            streamingProfile.setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Manual);
            streamingProfile.setVideoAdaptiveBitrateRange(minBitrate*1024, maxBitrate*1024);
            // Audio is 44100 Hz at 32 * 1024 = 32768 bps. The video bitrate is fixed at 1000 *
            // 1024 = 1024000, whatever the arguments say.
            StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 32 * 1024);
            StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(18, 1000 * 1024, 24, StreamingProfile.H264Profile.BASELINE);
            StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
            streamingProfile.setAVProfile(avProfile);
            streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
            // A highPx of exactly 2 forces 640 x 368 into RoomManager. Any other value stores the
            // encoding size computed by the conference options, and the portrait encoding size is
            // then read back from RoomManager.
            if(highPx == 2) {
                RoomManager.getInstance().setHeight(368);
                RoomManager.getInstance().setWidth(640);
            } else {
                RoomManager.getInstance().setHeight(conferenceOptions.getVideoEncodingHeight());
                RoomManager.getInstance().setWidth(conferenceOptions.getVideoEncodingWidth());
            }
            streamingProfile.setPreferredVideoEncodingSize(RoomManager.getInstance().getPortraitWidth(), RoomManager.getInstance().getPortraitHeight());
            // The remote video is mixed into the right half of the landscape frame. For example,
            // 1280 x 720 gives a rectangle at x = 640, 640 wide and 720 tall.
            RTCVideoWindow remoteWindow = new RTCVideoWindow(rtcSurfaceView);
            remoteWindow.setAbsoluteMixOverlayRect(RoomManager.getInstance().getLandscapeWidth()/2,0,RoomManager.getInstance().getLandscapeWidth()/2,RoomManager.getInstance().getLandscapeHeight());
            //初始化远端窗口
            streamingManager.addRemoteWindow(remoteWindow);

            // prepare must run before startCapture further down. The READY state that follows is
            // what enables startLiveAsync.
            streamingManager.prepare(cameraSetting, microphoneSetting, streamingProfile);
            streamingManager.setSurfaceTextureCallback(new SurfaceTextureCallback() {
                @Override
                public int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix) {
                    // If the texture pass throws, including when the controller has been released
                    // and is null, the untouched texture id is returned so the frame still draws.
                    try {
                        return beautyController.a(texId, texWidth, texHeight, transformMatrix);
                    } catch (Exception e) {
                        LogUtil.getInstance().debug("StartLiveQiniuFragment", e);
                    }
                    return texId;
                }

                @Override
                public void onSurfaceCreated() {
                    LogUtil.getInstance().debug("StartLiveQiniuFragment","setSurfaceTextureCallback:onSurfaceCreated");
                    // The controller is created once per surface lifetime. beautyInited then stops
                    // a repeated call from resetting the camera type and reapplying saved values.
                    if(beautyController == null) {
                        b_2.d_2 builder = new b_2.d_2(NimSessionHelper.getAppContext());
                        builder.a(1);
                        beautyController = builder.a();
                    }
                    if(beautyInited)
                        return;
                    boolean isFront = cameraIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal();
                    // The front camera is passed as 1 and any other camera as 0, based on
                    // cameraIndex.
                    beautyController.a(isFront?1:0);
                    beautyInited = true;
                    applyBeautyParams();
                }

                @Override
                public void onSurfaceChanged(int width, int height) {

                }

                @Override
                public void onSurfaceDestroyed() {
                    LogUtil.getInstance().debug("StartLiveQiniuFragment","setSurfaceTextureCallback:onSurfaceDestroyed");
                    // Releasing here clears beautyInited, so the next onSurfaceCreated builds and
                    // configures a fresh controller.
                    releaseBeauty();
                }
            });
            streamingManager.setStreamingPreviewCallback(new StreamingPreviewCallback() {
                @Override
                public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
                    try {
                        if(beautyController != null){
                            // While the fragment is stopped the buffer is not processed and true
                            // is returned. With no controller, or after an exception, true is
                            // returned as well.
                            return streamStopped || beautyController.a(data, width, height, rotatedDegrees, fmt, tsInNanoTime);
                        }
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                    }
                    return true;
                }
            });

            // Capture starts immediately. Publishing waits for startLive.
            streamingManager.startCapture();
        } else {
            if(glView != null) {
                // The audio-only path clears the container and drops both surfaces. A later
                // createSurfaceViews would recreate them because the fields are null.
                parentLayout.removeView(glView);
                glView = null;
            }
            if(rtcSurfaceView != null) {
                parentLayout.removeView(rtcSurfaceView);
                rtcSurfaceView = null;
            }
            parentLayout.removeAllViews();

            // 麦克风设置初始化
            MicrophoneStreamingSetting microphoneSetting = new MicrophoneStreamingSetting();
            microphoneSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            microphoneSetting.setAECEnabled(true);

            // 音视频流管理器初始化
            boolean useSoftEncode = false;
            useSoftEncode = (boolean)UserManager.getInstance().getPrefs().get("live_soft_encode",false);
            if(useSoftEncode)
                streamingManager = new RTCMediaStreamingManager(activityRef.get(), AVCodecType.SW_AUDIO_CODEC);
            else
                streamingManager = new RTCMediaStreamingManager(activityRef.get(), AVCodecType.HW_AUDIO_CODEC);
            streamingManager.setConferenceStateListener(conferenceStateListener);
            streamingManager.setRemoteWindowEventListener(remoteWindowListener);
            streamingManager.setUserEventListener(userEventListener);
            streamingManager.setDebugLoggingEnabled(false);
            com.qiniu.pili.droid.rtcstreaming.b.c_2.a(6);
            com.qiniu.pili.droid.streaming.c.e_2.a(6);
            streamingManager.setAudioLevelCallback(audioLevelCallback);

            // 连麦混流设置
            conferenceOptions = new RTCConferenceOptions();
            conferenceOptions.setHWCodecEnabled(true);

            conferenceOptions.setStreamStatsInterval(500);
            streamingManager.setRTCStreamStatsCallback(streamStatsCallback);
            conferenceOptions.setVideoEncodingOrientation(RTCConferenceOptions.VIDEO_ENCODING_ORIENTATION.PORT);
            streamingManager.setConferenceOptions(conferenceOptions);

            // 推流相关初始化
            streamingManager.setStreamStatusCallback(streamStatusCallback);
            streamingManager.setStreamingStateListener(streamingStateListener);
            streamingManager.setStreamingSessionListener(sessionListener);
            streamingProfile = new StreamingProfile();
            streamingProfile.setAudioQuality(11)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
            streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);

            // This prepare overload takes only microphone settings and a profile, so no camera is
            // opened.
            streamingManager.prepare(microphoneSetting, streamingProfile);
            streamingManager.startCapture();
        }

    }

    private void applyBeautyParams() {
        // Each saved key goes to the same controller method that onBeautyLevelChanged uses for
        // that key, with fixed defaults when nothing is saved. The filter name defaults to
        // "origin".
        beautyController.d((float)beautyPrefs.get("beauty_grind", 0.5f));
        beautyController.i((float)beautyPrefs.get("beauty_thin_face", 0.3f));
        beautyController.a((float)beautyPrefs.get("beauty_big_eye", 0.4f));
        beautyController.l((float)beautyPrefs.get("beauty_white", 0.6f));
        beautyController.k((float)beautyPrefs.get("beauty_chin", 0.2f));
        beautyController.n((float)beautyPrefs.get("beauty_nose", 0.4f));
        beautyController.g((float)beautyPrefs.get("beauty_mouth", 0.0f));
        beautyController.f((float)beautyPrefs.get("beauty_red", 0.4f));
        String filterName = (String)beautyPrefs.get("beauty_filter_name", "origin");
        beautyController.a(filterName);
    }

    private void createSurfaceViews() {
        // Safe to call more than once: each surface is created only if missing. Both get weight 1
        // inside parentLayout, and the remote one stays hidden until PK.
        if(glView == null) {
            glView = new GLSurfaceView(NimSessionHelper.getAppContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            glView.setLayoutParams(lp);
            parentLayout.addView(glView);
        }
        if(rtcSurfaceView == null) {
            rtcSurfaceView = new RTCSurfaceView(NimSessionHelper.getAppContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            rtcSurfaceView.setLayoutParams(lp);
            rtcSurfaceView.setVisibility(View.GONE);
            parentLayout.addView(rtcSurfaceView);
        }
    }

    /**
     * Resetting beautyInited alongside the null controller lets the next onSurfaceCreated do a
     * full initialisation.
     */
    private void releaseBeauty() {
        if(beautyController != null)
            beautyController.b();
        beautyController = null;
        beautyInited = false;
    }

    private void scheduleReconnect() {
        LogUtil.getInstance().debug("StartLiveQiniuFragment","正在重连...");
        // Any queued retry is dropped first, so at most one reconnect message is pending. It fires
        // after 500 ms.
        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.sendMessageDelayed(reconnectHandler.obtainMessage(1), 500);
    }

    /**
     * Clears the low-bitrate countdown. It runs 6 s after the latest warning, unless a newer
     * warning reposted it or the over-20 s case removed it.
     */
    private Runnable lowBitrateResetRunnable = new Runnable() {
        @Override
        public void run() {
            if(liveCallback != null)
                liveCallback.showCountdown(0);
        }
    };

    private void bindViews(View view) {
        audioBackground = (SimpleDraweeView) view.findViewById(R.id.start_live_audio_bg);
        parentLayout = (LinearLayout) view.findViewById(R.id.start_live_parent);
        // The surfaces must exist before layoutForPk casts and resizes their layout params. At
        // this point streamingProfile is still null, so no stream is stopped.
        createSurfaceViews();
        layoutForPk(false);
    }

    private void layoutForPk(boolean pk) {
        // For PK the container spans the screen width, takes RoomManager's PK height and sits 136
        // dp from the top, and each surface gets half the width. For example, a 1080 px screen
        // gives two 540 px halves.
        if(pk) {
            RelativeLayout.LayoutParams paramsViews = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
            paramsViews.width = (int) ScreenMetrics.screenWidth;
            paramsViews.height = RoomManager.getInstance().getPkHeight();
            paramsViews.topMargin = ScreenUtil.dip2px(136);
            parentLayout.setLayoutParams(paramsViews);

            LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams)glView.getLayoutParams();
            paramsLeft.width = (int) (ScreenMetrics.screenWidth / 2);
            paramsLeft.height = paramsViews.height;
            glView.setLayoutParams(paramsLeft);

            rtcSurfaceView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams)rtcSurfaceView.getLayoutParams();
            paramsRight.width = (int)(ScreenMetrics.screenWidth/2);
            paramsRight.height = paramsViews.height;
            rtcSurfaceView.setLayoutParams(paramsRight);

            // If a stream exists, it is stopped with restartOnShutdown set, so the SHUTDOWN state
            // restarts it with the landscape PK profile. The 30-second timeout starts here.
            if(streamingProfile != null) {
                restartOnShutdown = true;
                remoteFirstFrame = false;
                stopStreaming();
                if(mainHandler != null)
                    mainHandler.postDelayed(pkTimeoutRunnable,30000);
            }
        } else {
            rtcSurfaceView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams paramsViews = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
            // The container is 40 dp taller than the screen, and its width keeps a 400:695 ratio.
            // For example, 1920 px plus 120 px is 2040 px high, and 2040 * 400 / 695 = 1174 px
            // wide. The remote surface shrinks to 0 x 0.
            paramsViews.height = (int)(ScreenMetrics.screenHeight + ScreenUtil.dip2px(40));
            paramsViews.width = paramsViews.height * 400 / 695;
            paramsViews.topMargin = 0;
            parentLayout.setLayoutParams(paramsViews);

            LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams)glView.getLayoutParams();
            paramsLeft.width = paramsViews.width;
            paramsLeft.height = paramsViews.height;
            glView.setLayoutParams(paramsLeft);

            LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams)rtcSurfaceView.getLayoutParams();
            paramsRight.width = 0;
            paramsRight.height = 0;
            rtcSurfaceView.setLayoutParams(paramsRight);

            // Leaving PK also restarts the stream on SHUTDOWN, so startLive switches back to the
            // portrait profile.
            if(streamingProfile != null) {
                restartOnShutdown = true;
                stopStreaming();
            }
        }
    }

    private Runnable pkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only when no remote frame arrived within 30 seconds of entering PK is the server
            // told, with from = 2. PK mode itself is not changed locally here.
            if(!remoteFirstFrame) {
                CommonUtils.showToast("由于对方主播长时间未进入PK，自动退出PK");
                notifyPkOff(2);
            }
        }
    };

    public void setLiveCallback(RoomView callback) {
        liveCallback = callback;
    }

    /**
     * Prefers the front camera, then the CAMERA_FACING_3RD one if present, and falls back to the
     * back camera.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID pickCameraFacing() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    public void setPublishInfo(String publish, String conferencePublishParam) {
        // An empty value keeps whatever was stored before, so a partial update never clears either
        // field.
        if(!TextUtils.isEmpty(publish))
            publishUrl = publish;
        if(!TextUtils.isEmpty(conferencePublishParam))
            conferenceParam = conferencePublishParam;
    }

    private void stopConference() {
        LogUtil.getInstance().debug("StartLiveQiniuFragment","结束连麦:" + conferenceJoined);
        // Calling it when no conference is joined only logs, so it is safe to repeat.
        if (!conferenceJoined) {
            return;
        }
        streamingManager.stopConference();
        conferenceJoined = false;
    }

    public void endPk() {
        // pkMode is cleared before layoutForPk(false) because the restart that follows runs
        // startLive, which reads pkMode to pick the portrait profile.
        if (pkMode) {
            pkMode = false;
            stopConference();
            layoutForPk(false);
        }
    }

    @Override
    public void onBeautyLevelChanged(int levelType, int value, boolean autoApply) {
        // Nothing happens without a live controller. The value is a percentage, so 45 becomes
        // 0.45f. Types 1 to 8 each map to one controller method and one preference key, and other
        // types are ignored. autoApply decides whether the value is saved for applyBeautyParams.
        if (beautyController != null) {
            float newValue = value * 1.0f / 100;
            if (levelType == 1) {
                beautyController.d(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_grind", newValue);
            } else if (levelType == 2) {
                beautyController.i(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_thin_face", newValue);
            } else if (levelType == 3) {
                beautyController.a(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_big_eye", newValue);
            } else if (levelType == 4) {
                beautyController.l(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_white", newValue);
            } else if (levelType == 5) {
                beautyController.k(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_chin", newValue);
            } else if (levelType == 6) {
                beautyController.n(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_nose", newValue);
            } else if (levelType == 7) {
                beautyController.g(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_mouth", newValue);
            } else if (levelType == 8) {
                beautyController.f(newValue);
                if (autoApply)
                    beautyPrefs.put("beauty_red", newValue);
            }
        }
    }

    @Override
    public void onFilterSelected(com.faceunity.beautycontrolview.o.b_2 filterItem) {
        // Unlike level changes, a selected filter is always saved, but only when a controller
        // exists to apply it.
        if (beautyController != null) {
            beautyController.a(filterItem.b());
            beautyPrefs.put("beauty_filter_name", filterItem.b());
        }
    }

    private void togglePictureStreaming() {
        // The local flag flips only when the manager reports a successful toggle, so a failure
        // leaves both sides unchanged.
        if (streamingManager.togglePictureStreaming()) {
            pictureStreaming = !pictureStreaming;
        } else {
            LogUtil.getInstance().error("StartLiveQiniuFragment","toggle picture streaming failed!");
        }
    }

    private void postToUi(Runnable runnable) {
        // Work is dropped when the activity reference is unset or cleared, so callers get no error
        // and no callback.
        if(activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(runnable);
    }

    private void notifyPkOff(int from) {
        // Sends the authenticated room id and the reason code (1 when the remote host left, 2 on
        // timeout) to the PK-off endpoint. Only a result of 1 hides the room view's UI.
        HashMap<String,String> params = CommonUtils.getAuthParams();
        params.put("roomid",RoomManager.getInstance().getRoomId());
        params.put("from",String.valueOf(from));
        String url = DomainConfig.getApiUrl("/live/pk/off");
        HttpApiClient.postRequest(url,new RequestParams(params),new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1) {
                    if(liveCallback != null)
                        liveCallback.hideAll();
                }
            }
        });
    }

    public void startPk(String roomId, String userId) {
        // A toast reports empty ids, but the start still goes ahead.
        if(TextUtils.isEmpty(roomId)||TextUtils.isEmpty(userId)) {
            CommonUtils.showToast("pk信息获取失败:"+roomId+","+userId);
        }
        // Only the first call while not in PK stores the ids and switches the layout. The stop and
        // restart that follow carry these ids into startLive, which joins the conference.
        if(!pkMode) {
            pkMode = true;
            pkRoomId = roomId;
            pkUserId = userId;
            layoutForPk(true);
        }
    }
}
