package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Agora's RtcEngine (a device and media cloud, not served). Calls succeed and what is
 * set reads back. Channels are kept in memory: the other side of a call is this machine's
 * {@link #remoteUserJoined} / {@link #remoteUserLeft}. Once this engine and a remote user share a
 * channel, the handler hears onUserJoined, then (video on) onFirstRemoteVideoDecoded and
 * onFirstRemoteAudioFrame; a remote user leaving gives onUserOffline. Callbacks arrive on the main
 * thread after the call that caused them has returned.
 */
public class RtcEngine {
    private static final Map<String, Set<Integer>> remoteUsers = new HashMap<>();
    private static RtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler events;
    private String channel;
    private long joinTime;
    private boolean videoEnabled;
    private boolean speakerphone;
    private VideoEncoderConfiguration encoderConfiguration;

    private RtcEngine(IRtcEngineEventHandler events) {
        this.events = events;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null) {
            throw new IllegalArgumentException("context and appId are required");
        }
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    /** The other side of a call joins channel: the local engine in it hears of the user. */
    public static synchronized void remoteUserJoined(String channel, int uid) {
        Set<Integer> users = remoteUsers.get(channel);
        if (users == null) {
            users = new LinkedHashSet<>();
            remoteUsers.put(channel, users);
        }
        if (users.add(uid) && instance != null && channel.equals(instance.channel)) {
            instance.announce(uid);
        }
    }

    /** The other side of a call leaves channel. */
    public static synchronized void remoteUserLeft(String channel, final int uid) {
        Set<Integer> users = remoteUsers.get(channel);
        if (users != null && users.remove(uid) && instance != null && channel.equals(instance.channel)) {
            final RtcEngine engine = instance;
            engine.handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.events.onUserOffline(uid, 0);
                }
            });
        }
    }

    private void announce(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int elapsed = (int) (SystemClock.elapsedRealtime() - joinTime);
                events.onUserJoined(uid, elapsed);
                if (videoEnabled) {
                    int width = encoderConfiguration != null ? encoderConfiguration.dimensions.width : 640;
                    int height = encoderConfiguration != null ? encoderConfiguration.dimensions.height : 480;
                    events.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }
                events.onFirstRemoteAudioFrame(uid, elapsed);
            }
        });
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        synchronized (RtcEngine.class) {
            channel = channelName;
            joinTime = SystemClock.elapsedRealtime();
            Set<Integer> users = remoteUsers.get(channelName);
            if (users != null) {
                for (int uid : users) {
                    announce(uid);
                }
            }
        }
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public boolean isTextureEncodeSupported() {
        return true;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        if (channel == null || frame == null) {
            return false;
        }
        return true;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int setRemoteVideoRenderer(int uid, AgoraTextureView view) {
        return view == null ? -2 : 0;
    }
}
