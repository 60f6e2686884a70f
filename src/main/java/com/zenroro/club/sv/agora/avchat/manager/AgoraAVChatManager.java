/*
 * Singleton that runs one audio or video call at a time on an RtcEngine. setCallInfo stores the
 * peer, channel id and pricing, and initEngine creates the engine. checkAndJoin then asks the
 * server through RechargeHelper whether the call may go ahead, and if so joinChannel enters the
 * channel. The engine's event handler moves callState from a ringing state to AUDIO or VIDEO when
 * the peer joins, which starts the call timer, and it hangs up when the peer goes offline. For
 * video, each camera frame passes through beautyRenderer and is pushed to the engine as an
 * external texture frame. hangUp reports cost or refusal and then reset clears all call fields,
 * destroys the engine and removes the overlay windows, so the next call needs setCallInfo and
 * initEngine again. All UI goes through the replaceable uiListener, which a floating overlay can
 * take over.
 */
package com.zenroro.club.sv.agora.avchat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.axiaodiao.huacha.R;
import com.faceunity.beautycontrolview.o.b_2;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.agora.avchat.view.AVChatHuatiFloatView;
import com.zenroro.club.sv.agora.avchat.view.AgoraAVChatFloatingView;
import com.zenroro.club.sv.agora.avchat.view.AvchatRechargeToast;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.CryptoUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import d.h.a.a_2;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class AgoraAVChatManager {
    private String sessionId;
    private CustomizedCameraRenderer cameraRenderer;
    private int callSource;
    private String rtId;
    private AgoraAVChatFloatingView floatView;
    private AVChatHuatiFloatView huatiFloatView;
    private int callType;
    private String peerId;
    private String callId;
    private long startTime;
    private RtcEngine engine;
    /**
     * Any value other than INVALID counts as a call in progress (hasCallState), but only AUDIO and
     * VIDEO count as connected (isCallActive).
     */
    private CallState callState = CallState.INVALID;
    private EmptyCallListener uiListener;
    private SnapshotCallback screenshotCallback;
    /**
     * Both are reapplied or read back when the peer joins; reset clears micMuted but leaves
     * speakerOn as it was.
     */
    boolean speakerOn = true;
    boolean micMuted = false;

    private int price;
    private int income;
    private String hangupMsg;
    /**
     * A value of 1 only has an effect for video calls, through isCallIllegal.
     */
    private int illegal;
    private int illegalSeconds;
    private boolean chargeEnabled;
    /**
     * Blocks a second joinChannel; it is set only after the engine accepts a join and is cleared
     * by reset.
     */
    private boolean joining = false;
    private SpUtil preferences;
    private AvChatControl callTimer;
    private a_2 beautyRenderer;

    /**
     * Posted 5 seconds after an incoming call joins the channel. If the peer has still not joined
     * by then, the state is not AUDIO or VIDEO and the call is ended as if the peer hung up.
     * onUserJoined and reset cancel it.
     */
    private Runnable peerHangupTask = new Runnable() {
        @Override
        public void run() {
            if(!isCallActive()) {
                CommonUtils.showToast("对方已挂断");
                hangUp(true);
            }
        }
    };

    private AgoraAVChatManager(){

    }

    /**
     * Creates the single shared instance on first use, re-checking under the class lock so two
     * threads do not both construct one.
     */
    public static AgoraAVChatManager getInstance() {
        if (instance == null) {
            synchronized (AgoraAVChatManager.class) {
                if (instance == null) {
                    instance = new AgoraAVChatManager();
                }
            }
        }
        return instance;
    }

    private static AgoraAVChatManager instance;

    /**
     * Maps slider modes 1 to 8 to a beautyRenderer setter and a preference key. Unknown modes are
     * ignored, and a value is persisted only when save is true. Changes made while beautyRenderer
     * is null are dropped; preferences is assigned in the same initBeauty call that creates it.
     */
    private BeautyPopupWindow.OnBeautyChangeListener beautyListener = new BeautyPopupWindow.OnBeautyChangeListener() {

        @Override
        public void onBeautyLevelChanged(int mode, int level, boolean save) {
            if (beautyRenderer != null) {
                // Converts a percentage to a fraction, e.g. level 45 gives 0.45; the range is not
                // checked here.
                float value = level * 1.0f / 100;
                if (mode == 1) {
                    beautyRenderer.a(value);
                    if (save) {
                        preferences.put("beauty_grind", value);
                    }
                } else if (mode == 2) {
                    beautyRenderer.b(value);
                    if (save) {
                        preferences.put("beauty_thin_face", value);
                    }
                } else if (mode == 3) {
                    beautyRenderer.d(value);
                    if (save) {
                        preferences.put("beauty_big_eye", value);
                    }
                } else if (mode == 4) {
                    beautyRenderer.c(value);
                    if (save) {
                        preferences.put("beauty_white", value);
                    }
                }else if (mode == 5) {
                    beautyRenderer.e(value);
                    if (save) {
                        preferences.put("beauty_chin", value);
                    }
                }else if (mode == 6) {
                    beautyRenderer.g(value);
                    if (save) {
                        preferences.put("beauty_nose", value);
                    }
                }else if (mode == 7) {
                    beautyRenderer.f(value);
                    if (save) {
                        preferences.put("beauty_mouth", value);
                    }
                }else if (mode == 8) {
                    beautyRenderer.h(value);
                    if (save) {
                        preferences.put("beauty_red", value);
                    }
                }
            }
        }

        @Override
        public void onFilterSelected(b_2 mCheckedFilter) {
            // Unlike the level sliders, the chosen filter name is always persisted.
            if (beautyRenderer != null) {
                beautyRenderer.a(mCheckedFilter.b());
                preferences.put("beauty_filter_name", mCheckedFilter.b());
            }
        }
    };

    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            LogUtil.getInstance().debug("AgoraAVChatManager", "onFirstRemoteAudioFrame");
            // Remote frame callbacks are forwarded to the UI only once the call is connected.
            if (isCallActive()) {
                if (uiListener != null) {
                    uiListener.onVideoSizeChanged(uid, elapsed);
                }
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            LogUtil.getInstance().debug("AgoraAVChatManager", "onFirstRemoteVideoDecoded");
            if (isCallActive()) {
                if (uiListener != null) {
                    uiListener.onVideoLayoutChanged(uid, width, height, elapsed);
                }
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogUtil.getInstance().debug("AgoraAVChatManager", "onUserJoined:" + uid + ",callState=" + callState);
            // uid is an int and peerId a string, so uid 10086 matches peerId "10086". Only a join
            // while not yet connected acts, so a rejoin during a live call changes nothing.
            if (String.valueOf(uid).equals(peerId) && !isCallActive()) {
                ThreadUtils.removeFromMain(peerHangupTask);
                if (AgoraAVChatManager.getInstance().isAudioCallType()) {
                    AgoraAVChatManager.this.setCallState(CallState.AUDIO);
                } else {
                    AgoraAVChatManager.this.setCallState(CallState.VIDEO);
                }
                // Reads back the speaker state the engine chose rather than assuming the default.
                speakerOn = engine.isSpeakerphoneEnabled();
                // Applies any mute chosen before the call connected.
                engine.muteLocalAudioStream(micMuted);
                // STOP silences the call sounds and cancels the ring, no-response and timeout
                // tasks.
                onCallEvent(CallEvent.STOP);
                if (uiListener != null) {
                    uiListener.onCallStateChanged(callState);
                }
                // For video, the local camera pipeline is built only after the peer is present.
                if (isVideoCallType()) {
                    startLocalPreview();
                }
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            if (uiListener != null) {
                uiListener.onRemoteStateChanged(uid, muted);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // Passes false so the cost request records that the local user did not hang up; hangUp
            // is posted to the main thread.
            if (String.valueOf(uid).equals(peerId)) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        hangUp(false);
                    }
                });
            }
        }
    };


    /**
     * Must run before joinChannel or configureVideo, which use engine without a null check.
     * Creation failure is logged and rethrown as a RuntimeException.
     */
    public void initEngine() {
        try {
            engine = RtcEngine.create(NimSessionHelper.getAppContext(), CryptoUtil.decrypt("4EC31565DF0993C8805A09FC55D5ED76C37844D284E7B1CCB4166A6D65A390C531C525D41B9970C3"), rtcEventHandler);
        } catch (Exception e) {
            LogUtil.getInstance().error("AgoraAVChatManager", Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        //set to live broadcasting profile
        engine.setChannelProfile(1);
    }

    public void joinChannel() {
        if (joining) return;

        if (isVideoCallType()) {
            configureVideo();
        }
        //set to broadcaster mode
        engine.setClientRole(1);

        // Joins with no token, using rtId as the channel name, empty extra info and the local user
        // id as uid.
        int res = engine.joinChannel(null, rtId, "", UserManager.getInstance().getUserId());
        LogUtil.getInstance().debug("AgoraAVChatManager", "joinChannel:" + res+",rt_id:"+rtId);
        // The result is handled, and joining is set, only when a UI listener is attached.
        if (uiListener != null) {
            if (res == 0) {
                joining = true;
                uiListener.setLocalAudioMuted(true);
                // Only incoming calls get the 5 second watchdog for the peer to join.
                if (callState == CallState.INCOMING_AUDIO_CALLING || callState == CallState.INCOMING_VIDEO_CALLING) {
                    ThreadUtils.postMainDelayed(peerHangupTask, 5 * 1000);
                }
            } else {
                CommonUtils.showToast("对方已挂断");
                hangUp(true);
            }
        }
    }


    private void leaveChannel() {
        if (engine != null) {
            engine.leaveChannel();
        }
    }


    /**
     * Does nothing when no call is set up. With charging disabled, the call is ended and the pay
     * dialog opens without contacting the server.
     */
    public void checkAndJoin() {
        if(hasCallState()) {
            if (chargeEnabled) {
                RechargeHelper rechargeHelper = new RechargeHelper();

                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        if (response == null) {
                            hangUp(true);
                            CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                            return;
                        }

                        // Result 1 admits the call: the user first leaves any live room, then the
                        // illegal flag is refreshed from the reply and the channel is joined.
                        // Results -5 and -10008 end the call and open recharge. Any other result
                        // ends the call and shows the server message.
                        if (response.getResult() == 1) {
                            if (RoomManager.getInstance().isInRoom()) {
                                RoomManager.getInstance().exitRoom(NimSessionHelper.getAppContext());
                            }
                            // Assumes a result of 1 always arrives as an ImCheckResponse.
                            ImCheckResponse checkResponse = (ImCheckResponse) response;
                            illegal = checkResponse.getData().getIllegal();

                            joinChannel();
                        } else if (response.getResult() == -5) {
                            hangUp(true);
                            gotoRecharge();
                        } else if (response.getResult() == -10008) {
                            hangUp(true);
                            gotoRecharge();
                        } else {
                            hangUp(true);
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });

                // The reply arrives later in the listener above; callType is turned into a
                // MediaType by its code.
                rechargeHelper.receiveAVChat(peerId, MediaType.fromCode(callType), callId, rtId);
            } else {
                hangUp(true);
                gotoRecharge();
            }
        }
    }

    /**
     * Reports elapsed milliseconds since connection to the UI and the timer. For example, if
     * startTime is 1,000,000 and now is 1,065,000, the duration is 65,000. It is skipped before
     * connection and after reset, which sets startTime to -1.
     */
    void updateDuration() {
        if(uiListener != null) {
            if(startTime > 0) {
                long duration = System.currentTimeMillis() - startTime;
                uiListener.onCallTimeChanged(duration);
                if(callTimer != null) {
                    callTimer.onTick(duration);
                }
            }
        }
    }

    /**
     * Requires texture encoding and throws on devices without it. With the external source
     * enabled, the engine takes only frames pushed from createCameraRenderer, encoded at 640x480,
     * 15 fps, bitrate 1000, fixed portrait.
     */
    public void configureVideo() {
        engine.enableVideo();

        if (!engine.isTextureEncodeSupported()) {
            throw new RuntimeException("Can not work on device do not supporting texture "
                    + engine.isTextureEncodeSupported());
        }
        engine.setExternalVideoSource(true, true, true);
        engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x480,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                1000, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * Hands beautyListener to the current UI, if one is attached.
     */
    public void setBeautyCallback() {
        if(uiListener != null) {
            uiListener.setBeautyListener(beautyListener);
        }
    }


    /**
     * The field is nulled even if it was already null, so initBeauty will build a fresh renderer
     * next time.
     */
    private void releaseBeauty() {
        if (beautyRenderer != null) {
            beautyRenderer.b();
        }
        beautyRenderer = null;
    }

    // Intentionally empty.
    void onVolumeChanged(int volume) {
    }

    // Intentionally empty.
    public void onVideoChanged(int volume) {
    }

    /**
     * A pending one-shot snapshot callback takes priority and is cleared after use; otherwise the
     * bitmap goes to the call timer.
     */
    public void onScreenshot(Bitmap bitmap) {
        if(screenshotCallback != null) {
            screenshotCallback.onSnapshot(bitmap);
            screenshotCallback = null;
        }else if(callTimer != null) {
            callTimer.onSnapshotTaken(bitmap);
        }
    }

    /**
     * Each call replaces cameraRenderer with a new renderer and wires its GL callbacks to
     * beautyRenderer and the engine.
     */
    private CustomizedCameraRenderer createCameraRenderer(Context context) {
        LogUtil.getInstance().debug("AgoraAVChatManager", "setupLocalVideo");
        cameraRenderer = new CustomizedCameraRenderer(context);
        cameraRenderer.setOnRendererStatusListener(new CustomizedCameraRenderer.RendererStatusListener() {
            @Override
            public int onDrawFrame(int textureID, EGLContext eglContext, int width, int height, float[] mMatrix) {
                // Relies on beautyRenderer being set, which startLocalPreview ensures by calling
                // initBeauty first; the returned texture id is what gets encoded.
                int mFrameBuffer = beautyRenderer.a(textureID, width, height);
                AgoraVideoFrame vf = new AgoraVideoFrame();
                vf.format = 10;
                vf.timeStamp = System.currentTimeMillis();
                // The frame size is fixed here rather than taken from the width and height passed
                // in.
                vf.stride = 1080;
                vf.height = 1920;
                vf.textureID = mFrameBuffer;
                vf.syncMode = true;
                // The frame carries the renderer's EGL context and transform matrix so the engine
                // can read the texture.
                vf.eglContext11 = eglContext;
                vf.transform = mMatrix;
                // The GL thread may still draw after reset nulls engine; such frames are dropped.
                if(engine != null) {
                    engine.pushExternalVideoFrame(vf);
                }
                return mFrameBuffer;
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                LogUtil.getInstance().debug("AgoraAVChatManager", "onSurfaceChanged");
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                LogUtil.getInstance().debug("AgoraAVChatManager", "onSurfaceCreated");
                // Surface lifecycle and camera changes are forwarded to beautyRenderer only when
                // it exists.
                if(beautyRenderer != null) {
                    beautyRenderer.a();
                }
            }

            @Override
            public void onSurfaceDestroy() {
                LogUtil.getInstance().debug("AgoraAVChatManager", "onSurfaceDestroy");
                if(beautyRenderer != null) {
                    beautyRenderer.b();
                }
            }

            @Override
            public void onCameraChanged(int type, int mOrientation) {
                LogUtil.getInstance().debug("AgoraAVChatManager", "onCameraChange: type:" + type + ". orientation:" + mOrientation);
                if(beautyRenderer != null) {
                    beautyRenderer.a(type, mOrientation);
                }
            }
        });

        cameraRenderer.setOnEGLContextHandler(new CustomizedCameraRenderer.EGLContextHandler() {
            @Override
            public void onEGLContextReady(EGLContext eglContext) {
                LogUtil.getInstance().debug("AgoraAVChatManager", "onEGLContextReady "+eglContext+" ");
            }
        });
        // Layers this surface above other media surfaces in the same window.
        cameraRenderer.setZOrderMediaOverlay(true);

        return cameraRenderer;
    }

    /**
     * Ignored when no engine exists, so speakerOn is then left unchanged.
     */
    public void setSpeakerOn(boolean on) {
        if(engine != null) {
            speakerOn = on;
            engine.setEnableSpeakerphone(speakerOn);
        }
    }


    /**
     * Ignored without an engine; the stored value is applied again when the peer joins.
     */
    public void setMuted(boolean muted) {
        if(engine != null) {
            micMuted = muted;
            engine.muteLocalAudioStream(micMuted);
        }
    }

    public int getPrice() {
        return price;
    }

    public int getIncome() {
        return income;
    }

    public int getIllegalSeconds() {
        return illegalSeconds;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Copies pricing, channel and flag data from check, which must be non-null. It also builds
     * sessionId from the user id, the current date and time strings, and a random suffix from 1 to
     * 100, e.g. user id 123, the date and time text, then 57.
     */
    public void setCallInfo(String peerId, int callType, int callSource, ImCheckResponse.ImCheck check, String callId, boolean chargeEnabled) {
        this.peerId = peerId;
        this.callType = callType;
        this.callSource = callSource;
        price = check.getPrice();
        income = check.getIncome();
        check.get_mycoin();
        this.callId = callId;
        hangupMsg = check.get_hangup_msg();
        rtId = check.getRt_id();
        illegal = check.getIllegal();
        illegalSeconds = check.getIllegal_seconds();
        this.chargeEnabled = chargeEnabled;
        int randomSuffix = new Random().nextInt(100) + 1;
        long now = System.currentTimeMillis();
        String timeText = TimeUtil.getDateString(now) + TimeUtil.getTimeString(now);
        sessionId = UserManager.getInstance().getUserId() + timeText + randomSuffix;
    }

    public void setUiListener(EmptyCallListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * Entering AUDIO or VIDEO stamps startTime and starts the call timer on the main thread,
     * creating AvChatControl once and reusing it afterwards. Setting either state again restarts
     * the timing.
     */
    public void setCallState(CallState callState) {
        this.callState = callState;

        if(callState == CallState.AUDIO || callState == CallState.VIDEO) {
            startTime = System.currentTimeMillis();
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if(callTimer == null) {
                        callTimer = new AvChatControl();
                    }
                    callTimer.start(AgoraAVChatManager.getInstance(), isCallIllegal());
                }
            });
        }
    }

    private Runnable ringTask = new Runnable() {
        @Override
        public void run() {
            onCallEvent(CallEvent.RING);
        }
    };

    private Runnable noResponseTask = new Runnable() {
        @Override
        public void run() {
            onCallEvent(CallEvent.NO_RESPONSE);
        }
    };

    /**
     * Outgoing-call timeline: OUT_TO at t=0 plays the connecting sound, RING follows at 3 s and
     * NO_RESPONSE at 30 s. NO_RESPONSE schedules callTimeoutTask, which hangs up at about 35 s.
     * STOP releases the sound and cancels all three pending tasks.
     */
    public void onCallEvent(CallEvent event) {
        if(event == CallEvent.OUT_TO) {
            CallSoundPlayer.getInstance().play(CallSoundPlayer.CallSound.CONNECTING);
            ThreadUtils.postMainDelayed(ringTask, 3000);
            ThreadUtils.postMainDelayed(noResponseTask, 30 * 1000);
        } else if(event == CallEvent.RING) {
            CallSoundPlayer.getInstance().play(CallSoundPlayer.CallSound.RING);
        } else if(event == CallEvent.NO_RESPONSE) {
            CallSoundPlayer.getInstance().play(CallSoundPlayer.CallSound.NO_RESPONSE);
            ThreadUtils.postMainDelayed(callTimeoutTask, 5 * 1000);
        } else if(event == CallEvent.STOP) {
            CallSoundPlayer.getInstance().release();
            ThreadUtils.removeFromMain(ringTask);
            ThreadUtils.removeFromMain(noResponseTask);
            ThreadUtils.removeFromMain(callTimeoutTask);
        }
    }

    /**
     * Runs 5 seconds after the no-response sound, shows a toast and ends the call as a local
     * hang-up.
     */
    private Runnable callTimeoutTask = new Runnable() {
        @Override
        public void run() {
            CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.avchat_call_no_response));
            hangUp(true);
        }
    };

    // 初始化美颜
    private void initBeauty(Context context) {
        LogUtil.getInstance().debug("AgoraAVChatManager", "initBeauty-->mFURenderer:" + beautyRenderer);
        // Returns early if a renderer already exists, so stored settings are loaded only when a
        // renderer is first built.
        if (beautyRenderer != null) {
            return;
        }

        a_2.a(NimSessionHelper.getAppContext());
        a_2.d_2 builder = new a_2.d_2(NimSessionHelper.getAppContext());
        builder.a(0);
        beautyRenderer = builder.a();

        // Values come from the "beauty_file" store with the defaults shown. The Float casts assume
        // the values were stored as floats, as beautyListener writes them.
        preferences = SpUtil.of(context, "beauty_file");
        String filterName = (String) preferences.get("beauty_filter_name", "origin");
        float gridValue = (Float) preferences.get("beauty_grind", 0.5f);
        float faceLiftValue = (Float) preferences.get("beauty_thin_face", 0.3f);
        float eyeLiftValue = (Float) preferences.get("beauty_big_eye", 0.4f);
        float whiteValue = (Float) preferences.get("beauty_white", 0.6f);
        float chinValue = (Float) preferences.get("beauty_chin", 0.2f);
        float noseValue = (Float) preferences.get("beauty_nose", 0.4f);
        float mouthValue = (Float) preferences.get("beauty_mouth", 0.0f);
        float redValue = (Float) preferences.get("beauty_red", 0.4f);

        beautyRenderer.a(gridValue);
        beautyRenderer.b(faceLiftValue);
        beautyRenderer.d(eyeLiftValue);
        beautyRenderer.c(whiteValue);
        beautyRenderer.e(chinValue);
        beautyRenderer.g(noseValue);
        beautyRenderer.f(mouthValue);
        beautyRenderer.h(redValue);
        beautyRenderer.a(filterName);

    }

    /**
     * Opens the pay dialog only when the activity stack has a top activity; the activity itself is
     * not passed on.
     */
    void gotoRecharge() {
        BaseActivity activity = (BaseActivity) ActivityStack.getTopActivity();
        if (activity != null) {
            JumpHelper.openPayDialog("1");
        }
    }

    public void stopUi() {
        if(uiListener != null) {
            uiListener.onCallCanceled();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public CallState getCallState() {
        return callState;
    }

    public int getCallType() {
        return callType;
    }

    /**
     * Returns the manager to its idle state. Pending tasks are cancelled and the timer stopped
     * first, then every call field is cleared and both overlay windows are removed. The engine and
     * camera renderer are torn down, and the listener and beauty renderer are released.
     */
    public void reset() {
        ThreadUtils.removeFromMain(peerHangupTask);
        onCallEvent(CallEvent.STOP);
        callState = CallState.INVALID;
        if(callTimer != null) {
            callTimer.stop();
        }
        peerId = null;
        callType = 0;
        callId = null;
        price = 0;
        income = 0;
        // -1 makes updateDuration skip reporting until the next connection.
        startTime = (long) -1;
        hangupMsg = null;
        rtId = null;
        illegal = 0;
        illegalSeconds = 0;
        chargeEnabled = false;
        callSource = 0;
        sessionId = null;
        removeFloatViews(true);
        floatView = null;
        huatiFloatView = null;
        joining = false;
        // Leaving must come before engine is nulled, because leaveChannel does nothing without an
        // engine.
        leaveChannel();
        RtcEngine.destroy();
        micMuted = false;
        engine = null;
        if(cameraRenderer != null) {
            cameraRenderer.destroy();
        }
        uiListener = null;
        releaseBeauty();
    }

    /**
     * True only for a video call (callType 2) with illegal equal to 1; a flagged audio call
     * returns false.
     */
    public boolean isCallIllegal() {
        if(isVideoCallType() && illegal == 1) {
            return true;
        }

        return false;
    }


    EmptyCallListener getUiListener() {
        return uiListener;
    }

    /**
     * callType 1 is audio and 2 is video; any other value is neither.
     */
    public boolean isAudioCallType() {
        return callType == 1;
    }

    public boolean isCallActive() {
        return callState == CallState.VIDEO || callState == CallState.AUDIO;
    }


    public boolean isMicMuted() {
        return micMuted;
    }


    public boolean isVideoCallType() {
        return callType == 2;
    }

    /**
     * active is true when the local user hangs up and false when the peer went offline. A
     * connected call has its cost reported; a call still ringing is refused on the server. The UI
     * is notified, then reset always runs.
     */
    public void hangUp(boolean active) {
        if(isCallActive()) {
            requestSessionCost(active);
        } else if(hasCallState()) {
            new RechargeHelper().refuseFastIM(peerId, isVideoCallType() ? MediaType.VIDEO : MediaType.AUDIO, callId, 0, rtId);
        }
        if(uiListener != null) {
            uiListener.onCallStarted();
        }
        reset();
    }

    /**
     * Passing false keeps the huati overlay in place, as cancelCall does.
     */
    private void removeFloatViews(boolean releaseHuatiWindow) {
        WindowManager wm = (WindowManager) NimSessionHelper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if(wm != null) {
            if (floatView != null) {
                wm.removeView(floatView);
                floatView = null;
            }
            if (releaseHuatiWindow && huatiFloatView != null) {
                wm.removeView(huatiFloatView);
                huatiFloatView = null;
            }
        }
    }
    /**
     * Reports the finished call: type 3 for audio, 4 for video, and 1 or 0 for whether the local
     * user hung up. Result 1 shows the server message as a long recharge toast.
     */
    private void requestSessionCost(boolean active) {
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                if (response == null) {
                    CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                    return;
                }
                ImCheckResponse checkResponse = (ImCheckResponse) response;
                if (checkResponse.getResult() == 1) {
                    showToast(checkResponse.getMsg());
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
        rechargeHelper.getSessionCost(peerId, isAudioCallType() ? 3 : 4, active ? 1 : 0, callId, rtId);
    }

    /**
     * Failures while building or showing the toast are only logged.
     */
    private void showToast(String msg){
        try {
            AvchatRechargeToast.showRechargeToast(msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            LogUtil.getInstance().logException(e);
        }

    }
    /**
     * Detaches the current screen's listener first. If the call is connected, it then adds an
     * overlay window whose listener becomes the new uiListener, and for video gives it the camera
     * renderer and the peer uid.
     */
    public void showFloatView() {

        if(uiListener != null) {
            uiListener.onCallTimeout();
            uiListener = null;
        }

        if (isCallActive()) {
            WindowManager wm = (WindowManager) NimSessionHelper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            AgoraAVChatFloatingView floatView = new AgoraAVChatFloatingView(NimSessionHelper.getAppContext());

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Chooses the overlay window type by API level: application overlay from O, phone on
            // N_MR1, system alert below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 窗口之外的触摸事件可以传递给后面的窗口
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 窗口不获取焦点
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED; // 硬件加速
            // 设置Gravity 为左上，以便窗口会基于左上角定位
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // 设置窗口宽高
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // With top-left gravity, an x equal to the screen width asks for the window at the
            // right edge.
            params.x = (int) ScreenMetrics.screenWidth;
            params.y = 0;
            floatView.setWindowParams(params);

            try {
                // If addView or the numeric parse of peerId throws, the error is only logged and
                // the floatView field is not set.
                wm.addView(floatView, params);
                this.floatView = floatView;
                setUiListener(floatView.getAgoraAVChatStateListener());
                if (isVideoCallType()) {
                    if(uiListener != null) {
                        uiListener.setCameraRenderer(cameraRenderer);
                        uiListener.onVideoLayoutChanged(Integer.valueOf(peerId), 0, 0, 0);
                    }
                }
            } catch (Exception e) {
                LogUtil.getInstance().logException(e);
            }
        }
    }

    public boolean hasCallState() {
        return callState != CallState.INVALID;
    }

    public int getCallSource() {
        return callSource;
    }

    public String getHangupMsg() {
        return hangupMsg;
    }

    public RtcEngine getEngine() {
        return engine;
    }

    public String getRtId() {
        return rtId;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getCallId() {
        return callId;
    }

    public AVChatHuatiFloatView getHuatiFloatView() {
        return huatiFloatView;
    }

    public CustomizedCameraRenderer getCameraRenderer(){
        return cameraRenderer;
    }

    public String getSessionId() {
        return sessionId;
    }

    public AgoraAVChatFloatingView getFloatView() {
        return floatView;
    }

    /**
     * Stores a one-shot callback that onScreenshot consumes, and signals the current UI through
     * onCallRejected.
     */
    public void setScreenshotCallback(SnapshotCallback screenshotCallback) {
        this.screenshotCallback = screenshotCallback;

        if(uiListener != null) {
            uiListener.onCallRejected();
        }
    }

    /**
     * On the main thread, builds beautyRenderer if needed, creates a new camera renderer and hands
     * it to the UI.
     */
    public void startLocalPreview() {

        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                initBeauty(NimSessionHelper.getAppContext());
                CustomizedCameraRenderer renderer = createCameraRenderer(NimSessionHelper.getAppContext());
                if(uiListener != null) {
                    uiListener.setCameraRenderer(renderer);
                }
            }
        });
    }

    /**
     * Marks the call source as 3, detaches the UI and removes the call overlay but keeps the huati
     * overlay. It then sends a call message with code 3; call state is not reset here.
     */
    public void cancelCall() {
        callSource = 3;
        if(uiListener != null) {
            uiListener.onCallTimeout();
            uiListener = null;
        }
        removeFloatViews(false);

        AVChatMessageSender.sendCallMessage(peerId, (isVideoCallType() ? MediaType.VIDEO : MediaType.AUDIO).getCode(), 3, null, AgoraAVChatManager.getInstance().getCallId());
    }

    /**
     * Switches the camera with the external video source turned off, then turns it back on.
     * cameraRenderer must already exist.
     */
    public void refreshVideoSource() {
        if(engine == null)return;
        if(engine.isTextureEncodeSupported()) {
            engine.setExternalVideoSource(false, true, true);
        }

        cameraRenderer.switchCamera();

        if(engine.isTextureEncodeSupported()) {
            engine.setExternalVideoSource(true, true, true);
        }
    }

    public void setHuatiFloatView(AVChatHuatiFloatView huatiFloatView) {
        this.huatiFloatView = huatiFloatView;
    }

    /**
     * A null on either side counts as no match.
     */
    public boolean isSameRtId(String rt_id) {
        if(this.rtId != null && rt_id != null && this.rtId.equals(rt_id)) {
            return true;
        }else {
            return false;
        }
    }
}
