/*
 * Several listener setters and the conference options are accepted and dropped in this stub, so
 * conference state, session, stream status, stats and audio level callbacks never fire. Mute,
 * mirroring, playback and local window position do nothing. A room token is checked only for being
 * non-null.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Qiniu Pili's RTMP push and RTC conference manager (a device and media cloud, not
 * served). Calls succeed; callbacks arrive on the main thread in the order the real push gives
 * them: prepare gives PREPARING; startCapture builds the (camera-less) surface, hands one blank
 * preview frame through the preview and surface callbacks and gives READY; startStreaming gives
 * CONNECTING then STREAMING; stopStreaming gives SHUTDOWN. Nothing is sent anywhere.
 * Conferences are kept in memory by room name: managers in one room hear of each other, and
 * {@link #remoteUserJoined} / {@link #remoteUserLeft} stand for users on other machines. A user
 * joining gives onUserJoinConference, a free remote window attached and its first frame; leaving
 * gives the window detached and onUserLeaveConference.
 */
public class RTCMediaStreamingManager {
    private static final Map<String, Map<String, RTCMediaStreamingManager>> rooms = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean video;
    private final List<RTCVideoWindow> freeWindows = new ArrayList<>();
    private final Map<String, RTCVideoWindow> remoteWindows = new LinkedHashMap<>();
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private SurfaceTextureCallback surfaceCallback;
    private StreamingPreviewCallback previewCallback;
    private RTCUserEventListener userListener;
    private RTCRemoteWindowEventListener windowListener;
    private boolean prepared;
    private boolean capturing;
    private boolean streaming;
    private String userId;
    private String room;

    public RTCMediaStreamingManager(Context context, GLSurfaceView view, AVCodecType codecType) {
        video = true;
    }

    public RTCMediaStreamingManager(Context context, AVCodecType codecType) {
        video = false;
    }

    public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting, StreamingProfile profile) {
        this.profile = profile;
        prepared = true;
        state(StreamingState.PREPARING);
        return true;
    }

    public boolean prepare(MicrophoneStreamingSetting microphoneSetting) {
        return prepare(null, microphoneSetting, null);
    }

    /** Audio only, pushing with profile. */
    public boolean prepare(MicrophoneStreamingSetting microphoneSetting, StreamingProfile profile) {
        return prepare(null, microphoneSetting, profile);
    }

    private void state(final StreamingState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(state, null);
                }
            }
        });
    }

    public boolean startCapture() {
        if (!prepared) {
            return false;
        }
        if (!capturing) {
            capturing = true;
            if (video) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a profile, the surface and the blank frame use 368x640. The
                        // blank buffer is sized as a YUV 4:2:0 frame, width*height*3/2, so 368x640
                        // gives 353280 zero bytes.
                        int width = profile != null ? profile.getEncodingWidth() : 368;
                        int height = profile != null ? profile.getEncodingHeight() : 640;
                        if (surfaceCallback != null) {
                            surfaceCallback.onSurfaceCreated();
                            surfaceCallback.onSurfaceChanged(width, height);
                        }
                        if (previewCallback != null) {
                            previewCallback.onPreviewFrame(new byte[width * height * 3 / 2], width, height, 0, 0, System.nanoTime());
                        }
                        if (surfaceCallback != null) {
                            surfaceCallback.onDrawFrame(0, width, height, new float[16]);
                        }
                    }
                });
            }
            state(StreamingState.READY);
        }
        return true;
    }

    public void stopCapture() {
        if (capturing) {
            capturing = false;
            if (video) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceCallback != null) {
                            surfaceCallback.onSurfaceDestroyed();
                        }
                    }
                });
            }
        }
    }

    /** Needs a prepared manager and a publish URL in the profile. */
    public boolean startStreaming() {
        if (!prepared || profile == null || profile.getPublishUrl() == null) {
            return false;
        }
        if (!streaming) {
            streaming = true;
            state(StreamingState.CONNECTING);
            state(StreamingState.STREAMING);
        }
        return true;
    }

    public boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        state(StreamingState.SHUTDOWN);
        return true;
    }

    public void destroy() {
        stopConference();
        stopStreaming();
        stopCapture();
        prepared = false;
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    /** Pushes the still picture in place of the camera, or back; false while not streaming. */
    public boolean togglePictureStreaming() {
        // Nothing is switched in this stub; the result only reports whether streaming is on.
        return streaming;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facing) {
        // No camera exists here: the result is just whether capture is on.
        return capturing;
    }

    public void setEncodingMirror(boolean mirror) {
    }

    public void setLocalWindowPosition(int x, int y, int width, int height) {
    }

    public boolean mute(RTCAudioSource source) {
        return true;
    }

    public boolean unMute(RTCAudioSource source) {
        return true;
    }

    public void startPlayback() {
    }

    public void stopPlayback() {
    }

    public void addRemoteWindow(RTCVideoWindow window) {
        freeWindows.add(window);
    }

    public void startConference(String userId, String roomName, String roomToken, final RTCStartConferenceCallback callback) {
        if (roomName == null || roomName.isEmpty() || userId == null || roomToken == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStartConferenceFailed(-1);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success is posted before the room is joined. The join events posted below still
                // reach listeners after it, because the main-thread handler runs posts in order.
                callback.onStartConferenceSuccess();
            }
        });
        synchronized (rooms) {
            Map<String, RTCMediaStreamingManager> users = rooms.get(roomName);
            if (users == null) {
                users = new LinkedHashMap<>();
                rooms.put(roomName, users);
            }
            for (Map.Entry<String, RTCMediaStreamingManager> user : users.entrySet()) {
                userJoined(user.getKey());
                if (user.getValue() != null) {
                    user.getValue().userJoined(userId);
                }
            }
            users.put(userId, this);
            this.userId = userId;
            room = roomName;
        }
    }

    public void stopConference() {
        synchronized (rooms) {
            if (room == null) {
                return;
            }
            Map<String, RTCMediaStreamingManager> users = rooms.get(room);
            users.remove(userId);
            for (Map.Entry<String, RTCMediaStreamingManager> user : users.entrySet()) {
                userLeft(user.getKey());
                if (user.getValue() != null) {
                    user.getValue().userLeft(userId);
                }
            }
            room = null;
        }
    }

    /** A user on another machine joins roomName. */
    public static void remoteUserJoined(String roomName, String userId) {
        synchronized (rooms) {
            Map<String, RTCMediaStreamingManager> users = rooms.get(roomName);
            if (users == null) {
                users = new LinkedHashMap<>();
                rooms.put(roomName, users);
            }
            for (RTCMediaStreamingManager manager : users.values()) {
                if (manager != null) {
                    manager.userJoined(userId);
                }
            }
            users.put(userId, null);
        }
    }

    /** A user on another machine leaves roomName. */
    public static void remoteUserLeft(String roomName, String userId) {
        synchronized (rooms) {
            Map<String, RTCMediaStreamingManager> users = rooms.get(roomName);
            if (users != null && users.containsKey(userId)) {
                users.remove(userId);
                for (RTCMediaStreamingManager manager : users.values()) {
                    if (manager != null) {
                        manager.userLeft(userId);
                    }
                }
            }
        }
    }

    private void userJoined(final String remoteUserId) {
        final RTCVideoWindow window = freeWindows.isEmpty() ? null : freeWindows.remove(0);
        remoteWindows.put(remoteUserId, window);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.onUserJoinConference(remoteUserId);
                }
                if (window != null && windowListener != null) {
                    windowListener.onRemoteWindowAttached(window, remoteUserId);
                    windowListener.onFirstRemoteFrameArrived(remoteUserId);
                }
            }
        });
    }

    private void userLeft(final String remoteUserId) {
        final RTCVideoWindow window = remoteWindows.remove(remoteUserId);
        if (window != null) {
            freeWindows.add(window);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (window != null && windowListener != null) {
                    windowListener.onRemoteWindowDetached(window, remoteUserId);
                }
                if (userListener != null) {
                    userListener.onUserLeaveConference(remoteUserId);
                }
            }
        });
    }

    /** Remote users in the conference. */
    public int getParticipantsCount() {
        // Counts every remote user, including any who joined when no free window was left and who
        // are mapped to null.
        return remoteWindows.size();
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceCallback = callback;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        previewCallback = callback;
    }

    public void setUserEventListener(RTCUserEventListener listener) {
        userListener = listener;
    }

    public void setRemoteWindowEventListener(RTCRemoteWindowEventListener listener) {
        windowListener = listener;
    }

    public void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setRTCStreamStatsCallback(RTCStreamStatsCallback callback) {
    }

    public void setAudioLevelCallback(RTCAudioLevelCallback callback) {
    }

    public void setConferenceOptions(RTCConferenceOptions options) {
    }

    public void setDebugLoggingEnabled(boolean enabled) {
    }

    public void setAudioLevelMonitorEnabled(boolean enabled) {
    }

    public void setMixedFrameCallbackEnabled(boolean enabled) {
    }
}
