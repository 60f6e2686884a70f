/*
 * Hosts the live-room video: a TextureView added to a frame shows the pulled stream from the
 * shared KSYFloatingPlayer singleton, while an RTCMediaStreamingManager captures the microphone
 * and joins an RTC conference whose remote video renders in anchorView. initPlayerView has to run
 * before startRoom, pausePlayback and stopPlaybackAndExit, because it creates the streaming
 * manager and the handler and looks up anchorView. When the texture first becomes available,
 * playback starts and a Surface is handed to the player; the player's callbacks then size the
 * texture view to the video and hide the loading overlay. Host lifecycle calls mute or unmute the
 * mic and notify the player, and RTC stats callbacks drive a countdown on the controller RoomView.
 */
package com.zenroro.club.sv.room.view.main;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCStreamStatsCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCSurfaceView;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;

public class RoomPlayerLayout extends RelativeLayout implements KSYFloatingPlayer.PlayerListener {

	private View rootView;
	private Context context;
	private FrameLayout textureViewParent;
	private TextureView textureView = null;
	private SurfaceTexture surfaceTexture;
	private ImageView loadingAnim;
	private LinearLayout loadingLayout;
	private SimpleDraweeView coverImage;

	private Surface surface;
	/**
	 * Keeps setVideoViewScale from applying layout params more than once; onPrepared and
	 * onVideoSizeChanged clear it so a new or resized stream is measured again.
	 */
	private boolean videoScaled;
	private RoomView controller;
	private Handler handler;
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * The same flag is the return value of onSurfaceTextureDestroyed, so when it is false the
	 * SurfaceTexture is kept and onResume can put it back into the TextureView.
	 */
	private boolean manualExit; // 为true时，surface被销毁之后一并释放surfaceTexture
	private boolean autoPlay;

	// 七牛视频连麦
	private RTCMediaStreamingManager streamingManager;
	/**
	 * True by default and after onPauseView, false after onResumeView; it is read when a
	 * conference start succeeds and, while true, makes that conference stop again at once.
	 */
	private boolean resumeMicOnStart = true;
	/**
	 * Set true from the conference start callback and false only in stopConference; it gates
	 * stopConference, pausePlayback's teardown and the mute calls.
	 */
	private boolean conferenceStarted = false;
	private RTCSurfaceView anchorView;
	private String roomId;

	public RoomPlayerLayout(Context context) {
		this(context, null);
	}

	public RoomPlayerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoomPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	/**
	 * 开始播放并初始化房间
	 * 
	 * @param roomId
	 */
	public void startRoom(String roomId) {
		// Stored before joinConferenceAsync because the background thread reads it in
		// joinConference; a null id there only logs an error and no conference is started.
		this.roomId = roomId;
		// 开始捕获音频并推送
		streamingManager.startCapture();
		// 开始异步连麦
		joinConferenceAsync();
		KSYFloatingPlayer.getInstance().onVideoPlayEnd();
		// 判断是否为主播，决定连麦使用哪个RenderView
		if (RoomManager.getInstance().isAnchor()) {
			anchorView.setVisibility(View.INVISIBLE);
		} else {
			anchorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显隐loading状态
	 * 
	 * @param show
	 */
	public void showLoading(boolean show) {
		if (show) {
			// Comparing the current visibility makes repeated calls no-ops, so the animation is
			// started or stopped only on a real change; the drawable must implement Animatable or
			// the cast throws.
			if (loadingLayout.getVisibility() != View.VISIBLE) {
				coverImage.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				((Animatable) loadingAnim.getDrawable()).start();
			}
		} else {
			if (loadingLayout.getVisibility() != View.GONE) {
				loadingLayout.setVisibility(View.GONE);
				((Animatable) loadingAnim.getDrawable()).stop();
			}
		}
	}

	private void initViews(Context context) {
		this.context = context;
		// With this view passed as root the layout's children are attached to this RelativeLayout
		// and inflate returns this view, so rootView is the layout itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.room_player_layout, this);
		textureViewParent = (FrameLayout) rootView.findViewById(R.id.room_player_texture_view_parent);
		coverImage = (SimpleDraweeView) rootView.findViewById(R.id.room_video_loading_img);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.room_video_loading_img_anim_layout);
		loadingAnim = (ImageView) rootView.findViewById(R.id.room_video_loading_img_anim);
	}

	/**
	 * 初始化拉流的TextureView和连麦的SurfaceView
	 */
	public void initPlayerView(boolean autoPlay) {
		LogUtil.getInstance().debug("-->initPlayerView");
		this.autoPlay = autoPlay;
		// The handler is bound to the calling thread's looper and later runs checkPlayingRunnable
		// and statsTimeoutRunnable; destroyPlayerView clears and nulls it.
		handler = new Handler();
		textureView = new TextureView(context);
		// setVideoViewScale replaces this size later.
		textureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Playback is not started here: the listener's first onSurfaceTextureAvailable calls
		// startPlayback once the texture exists.
		textureView.setSurfaceTextureListener(surfaceTextureListener);
		textureView.setKeepScreenOn(true);
		textureViewParent.addView(textureView);
		// 初始化连麦
		initStreamingManager();
	}

	/**
	 * 释放拉流View内存
	 */
	public void destroyPlayerView() {
		LogUtil.getInstance().debug("RoomPlayerLayout", "destroyPlayerView");
		// The shared player is released only when the controller is not playing and RoomManager
		// does not ask to keep the player; otherwise it survives this view.
		if (!controller.isPlaying()) {
			if (!RoomManager.getInstance().isKeepPlayer()) {
				KSYFloatingPlayer.getInstance().releasePlayer();
			}
		}
		if (streamingManager != null) {
			streamingManager.destroy();
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// References are dropped and the TextureView removed so a later initPlayerView builds a
		// fresh one.
		surfaceTexture = null;
		textureViewParent.removeAllViews();
		textureView = null;
		if (handler != null) {
			handler.removeCallbacks(checkPlayingRunnable);
			handler = null;
		}
		// Resetting the cover and showing the loading overlay leaves the view in its initial state
		// for the next room.
		coverImage.setImageResource(R.drawable.room_bg);
		this.showLoading(true);
	}

	/**
	 * 展示背景图
	 * 
	 * @param coverUrl
	 */
	public void showCover(String coverUrl) {
		// Anchors see their own cover image with both video surfaces hidden; viewers get the
		// stream frame over the default background.
		if (RoomManager.getInstance().isAnchor()) {
			ImageLoader.loadImage(coverImage, coverUrl);
			textureViewParent.setVisibility(View.GONE);
			anchorView.setVisibility(View.GONE);
		} else {
			textureViewParent.setVisibility(View.VISIBLE);
			anchorView.setVisibility(View.GONE);
			coverImage.setImageResource(R.drawable.room_bg);
		}
	}

	/**
	 * {@link TextureView.SurfaceTextureListener}
	 */
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			LogUtil.getInstance().debug("-->onSurfaceTextureAvailable");
			surfaceTexture = st;
			surfaceWidth = width;
			surfaceHeight = height;
			// A null surface means this is the first availability, so playback starts; otherwise
			// the old Surface is released before a new one wraps the new texture.
			if (surface == null) {
				startPlayback();
			} else {
				surface.release();
				surface = null;
			}
			surface = new Surface(surfaceTexture);
			LogUtil.getInstance().debug("-->onSurfaceTextureAvailable--" + KSYFloatingPlayer.getInstance().getPlayer());
			// The Surface is handed over only when the singleton already holds a player; otherwise
			// onRenderStart and reattachSurface bind it later.
			if (KSYFloatingPlayer.getInstance().getPlayer() != null) {
				KSYFloatingPlayer.getInstance().getPlayer().setSurface(surface);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			LogUtil.getInstance().debug("-->onSurfaceTextureDestroyed");
			if (manualExit) {
				if (surface != null) {
					surface.release();
					surface = null;
				}
				surfaceTexture = null;
			}
			// Returning false leaves the SurfaceTexture alive and owned by this class instead of
			// released by the TextureView, which is what onResume relies on.
			return manualExit;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}
	};

	/**
	 * Posted 800 ms after an autoplay start; it hides the overlay only if the player is already
	 * playing, otherwise onRenderStart hides it later.
	 */
	private Runnable checkPlayingRunnable = new Runnable() {
		@Override
		public void run() {
			if (KSYFloatingPlayer.getInstance().getPlayer() != null && KSYFloatingPlayer.getInstance().getPlayer().isPlaying()) {
				showLoading(false);
			}
		}
	};

	/**
	 * If init with autoPlay throws, the player is initialised again with autoPlay false; the
	 * finally block registers this view as listener in both paths so callbacks arrive.
	 */
	private void startPlayback() {
		try {
			showLoading(true);
			KSYFloatingPlayer.getInstance().init(NimSessionHelper.getAppContext(), autoPlay);
			if (autoPlay) {
				// With autoPlay the player's stored video size is applied immediately instead of
				// waiting for onPrepared.
				setVideoViewScale(KSYFloatingPlayer.getInstance().getVideoWidth2(), KSYFloatingPlayer.getInstance().getVideoHeight2());
				if (handler != null) {
					handler.postDelayed(checkPlayingRunnable, 800);
				}
			}
		} catch (Exception e) {
			showLoading(true);
			KSYFloatingPlayer.getInstance().init(NimSessionHelper.getAppContext(), false);
		} finally {
			KSYFloatingPlayer.getInstance().setPlayerListener(this);
		}
	}

	/**
	 * Portrait video (width < height) is scaled by the larger of the two screen/video ratios so it
	 * covers the whole screen: screen 1080x1920, video 540x960 gives scale 2 and a 1080x1920 view.
	 * Otherwise it is fitted to screen width and pushed down by 136dp: video 540x300 gives scale 2
	 * and a 1080x600 view, and the controller is told the video is landscape. Zero or negative
	 * sizes are ignored.
	 */
	private void setVideoViewScale(int videoWidth, int videoHeight) {
		// 非重复设置大小
		LogUtil.getInstance().debug("RoomPlayerLayout", "setVideoViewScale-->mVideoScaled:" + videoScaled);
		LogUtil.getInstance().debug("RoomPlayerLayout", "setVideoViewScale-->videoWidth:" + videoWidth + ",videoHeight:" + videoHeight);
		LogUtil.getInstance().debug("RoomPlayerLayout", "setVideoViewScale-->ScreenUtils.pixelWidth:" + ScreenMetrics.screenWidth + ",ScreenUtils.pixelHeight:" + ScreenMetrics.screenHeight);
		if (!videoScaled && videoWidth > 0 && videoHeight > 0) {
			if (videoWidth < videoHeight) {
				float scale = Math.max(ScreenMetrics.screenWidth / videoWidth, ScreenMetrics.screenHeight / videoHeight);
				float width = videoWidth * scale;

				float height = videoHeight * scale;
				// The TextureView is null after destroyPlayerView; returning before videoScaled is
				// set lets a later call still apply the size.
				if (textureView == null) {
					return;
				}
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
				params.width = (int) width;
				params.height = (int) height;
				params.topMargin = 0;
				textureView.setLayoutParams(params);
				videoScaled = true;
			} else {
				float scale = ScreenMetrics.screenWidth / videoWidth;
				float topMargin = ScreenUtil.dip2px(136);
				if (textureView == null) {
					return;
				}
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
				params.width = (int) ScreenMetrics.screenWidth;
				params.height = (int) (scale * videoHeight);
				params.topMargin = (int) topMargin;
				textureView.setLayoutParams(params);
				videoScaled = true;
				if (controller != null) {
					controller.onLandscapeVideo();
				}
			}
		}
	}

	@Override
	public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
		switch (i) {
		case 50001:
			LogUtil.getInstance().debug("RoomPlayerLayout", "-->Succeed to mPlayerReload video.");
			if (textureView != null) {
				textureView.setVisibility(View.INVISIBLE);
			}
			break;

		// Visibility is restored only when video rendering starts, undoing the hide on code 50001
		// above; both cases return false.
		case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			LogUtil.getInstance().debug("RoomPlayerLayout", "-->MEDIA_INFO_VIDEO_RENDERING_START");
			if (textureView != null) {
				textureView.setVisibility(View.VISIBLE);
			}
			break;
		}
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		if (iMediaPlayer != null) {
			int videoWidth = iMediaPlayer.getVideoWidth();
			int videoHeight = iMediaPlayer.getVideoHeight();
			// Cleared so each newly prepared stream is measured even if an earlier stream already
			// set the size.
			videoScaled = false;
			setVideoViewScale(videoWidth, videoHeight);
		}
	}

	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int i2, int i3) {
		// The flag is cleared only when the new size differs from the singleton's stored size; an
		// equal size keeps the current layout and the call below does nothing if it is already
		// scaled.
		if (width != KSYFloatingPlayer.getInstance().getVideoWidth2() || height != KSYFloatingPlayer.getInstance().getVideoHeight2()) {
			videoScaled = false; // 视频宽高发生变化时需要重设textureView大小
		}
		setVideoViewScale(width, height);
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

	}

	public void setManualExit(boolean manualExit) {
		this.manualExit = manualExit;
	}

	public void setOnProxyListener(RoomView controller) {
		this.controller = controller;
	}

	/**
	 * 离开房间
	 */
	public void stopPlaybackAndExit() {
		// 销毁所有音视频采集
		streamingManager.stopCapture();
		// Capture stops and the conference is left before the player is initialised again without
		// autoplay and this view is registered as its listener.
		stopConference();
		KSYFloatingPlayer.getInstance().init(NimSessionHelper.getAppContext(), false);
		KSYFloatingPlayer.getInstance().setPlayerListener(this);

	}

	/**
	 * 暂停拉流
	 */
	public void pausePlayback() {
		KSYFloatingPlayer.getInstance().releasePlayer();

		// The player is always released, but capture and the conference are stopped only if a
		// conference actually started.
		if (conferenceStarted) {
			streamingManager.stopCapture();
			stopConference();
		}
	}

	public boolean isConferenceStarted() {
		return conferenceStarted;
	}

	// 视频连麦
	private RTCConferenceStateChangedListener conferenceStateListener = new RTCConferenceStateChangedListener() {
		@Override
		public void onConferenceStateChanged(RTCConferenceState conferenceState, int i) {
			switch (conferenceState) {
			case READY:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:ready");
				break;
			case RECONNECTING:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:reconnecting");
				break;
			case RECONNECTED:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:reconnected");
				break;
			case RECONNECT_FAIL:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:reconnect_failed");
				break;
			case AUDIO_PUBLISH_FAILED:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:failed_to_publish_av_to_rtc" + i);
				controller.getActivity().finish();
				break;
			case AUDIO_PUBLISH_SUCCESS:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:success_publish_audio_to_rtc");
				break;
			case USER_JOINED_AGAIN:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:user_join_other_where");
				controller.getActivity().finish();
				break;
			case USER_KICKOUT_BY_HOST:
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:user_kickout_by_host");
				controller.getActivity().finish();
				break;
			case AUDIO_RECORDING_FAIL:
				CommonUtils.showToast("麦克风打开失败");
				LogUtil.getInstance().debug("mRTCStreamingStateChangedListener:failed_open_microphone");
				break;
			}
		}
	};

	private RTCUserEventListener userEventListener = new RTCUserEventListener() {
		@Override
		public void onUserJoinConference(String s) {
			LogUtil.getInstance().debug("RoomPlayerLayout", "onUserJoinConference: " + s);
		}

		@Override
		public void onUserLeaveConference(String s) {
			LogUtil.getInstance().debug("RoomPlayerLayout", "onUserLeaveConference: " + s);
		}
	};

	/**
	 * 初始化连麦工具
	 */
	private void initStreamingManager() {
		// The manager is built once: listeners, hardware codec and anchorView as the remote window
		// are set up, then it is prepared with a microphone setting.
		if (streamingManager == null) {
			streamingManager = new RTCMediaStreamingManager(NimSessionHelper.getAppContext(), AVCodecType.HW_AUDIO_CODEC);
			streamingManager.setConferenceStateListener(conferenceStateListener);
			streamingManager.setUserEventListener(userEventListener);
			streamingManager.setDebugLoggingEnabled(false);
			streamingManager.setRTCStreamStatsCallback(statsCallback);
			RTCConferenceOptions options = new RTCConferenceOptions();
			options.setHWCodecEnabled(true);// 设置视频使用硬编码
			streamingManager.setConferenceOptions(options);
			anchorView = (RTCSurfaceView) rootView.findViewById(R.id.room_player_anchor_view);
			RTCVideoWindow remoteWindow = new RTCVideoWindow(anchorView);
			streamingManager.addRemoteWindow(remoteWindow);
			MicrophoneStreamingSetting microphoneStreamingSetting = new MicrophoneStreamingSetting();
			// VOICE_COMMUNICATION is Android's audio source tuned for two-way calls.
			microphoneStreamingSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
			streamingManager.prepare(microphoneStreamingSetting);
		}
	}

	/**
	 * 开始连麦
	 */
	private boolean joinConferenceAsync() {
		// startConference runs on a new thread; the method always returns true and the real
		// outcome arrives through the start callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				joinConference();
			}
		}).start();
		return true;
	}

	private boolean joinConference() {
		if (roomId == null) {
			LogUtil.getInstance().error("RoomPlayerLayout", "无法获取房间信息 !");
			return false;
		}
		streamingManager.startConference(UserManager.getInstance().getUserId() + "", RoomManager.getInstance().getRoomName(), roomId, new RTCStartConferenceCallback() {

			@Override
			public void onStartConferenceFailed(int i) {
				LogUtil.getInstance().error("RoomPlayerLayout", "无法成功开启连麦，错误码：" + i);
			}

			@Override
			public void onStartConferenceSuccess() {
				LogUtil.getInstance().debug("RoomPlayerLayout", "开始连麦");
				// The flag is set from the SDK's callback; when resumeMicOnStart is still true,
				// the conference just started is stopped again.
				conferenceStarted = true;
				if (resumeMicOnStart)
					stopConference();
			}
		});
		return true;
	}

	/**
	 * Calling this when no conference is running does nothing; it returns true either way.
	 */
	public boolean stopConference() {
		if (!conferenceStarted)
			return true;
		streamingManager.stopConference();
		conferenceStarted = false;
		LogUtil.getInstance().debug("结束连麦");
		return true;
	}

	private void setMute(boolean mute) {
		if (mute)
			streamingManager.mute(RTCAudioSource.MIC);
		else
			streamingManager.unMute(RTCAudioSource.MIC);
	}

	/**
	 * 从后台返回前台
	 */
	public void onResumeView() {
		KSYFloatingPlayer.getInstance().onVideoResume();

		// Cleared so a conference that starts from now on is kept; the mic is unmuted only when a
		// conference is running.
		resumeMicOnStart = false;
		if (conferenceStarted && streamingManager != null)
			setMute(false);
	}

	/**
	 * 进入后台
	 */
	public void onPauseView() {
		KSYFloatingPlayer.getInstance().onEnterBackground();

		resumeMicOnStart = true;
		if (conferenceStarted && streamingManager != null)
			setMute(true);
	}

	/**
	 * 重新绑定surface到播放器中
	 */
	public void reattachSurface() {
		// Re-registering the listener and reloading the player before clearing and setting the
		// surface again makes the player render into this view's Surface anew.
		KSYFloatingPlayer.getInstance().setPlayerListener(this);
		KSYFloatingPlayer.getInstance().reloadPlayer(null);
		if (surface != null) {
			KSYFloatingPlayer.getInstance().getPlayer().setSurface(null);
			KSYFloatingPlayer.getInstance().getPlayer().setSurface(surface);
		}
	}

	@Override
	public void onRenderStart() {
		LogUtil.getInstance().debug("RoomPlayerLayout", "-->onVideoRendingStart");
		// On an available non-Wi-Fi network without earlier consent, the player pauses and a
		// dialog asks: confirming sets the global allowMobileData, restarts the player, rebinds
		// the surface and hides loading, and cancelling shows the guide. Once consent exists only
		// a toast is shown.
		if (NetworkUtil.isNetAvailable(NimSessionHelper.getAppContext()) && !NetworkUtil.isWifi(NimSessionHelper.getAppContext())) {
			if (!LiveNetConfig.allowMobileData) {
				KSYFloatingPlayer.getInstance().getPlayer().pause();
				controller.showDialog(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LiveNetConfig.allowMobileData = true;
						KSYMediaPlayer player = KSYFloatingPlayer.getInstance().getPlayer();
						if (player == null)
							return;
						player.start();
						if (surface != null) {
							player.setSurface(surface);
						}
						showLoading(false);
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						controller.showGuide();
					}
				});
				return;
			}
			CommonUtils.showToast("正在使用手机流量观看直播");
		}
		if (surface != null) {
			KSYFloatingPlayer.getInstance().getPlayer().setSurface(surface);
		}
		showLoading(false);
		// anchorView stays null until initStreamingManager has run.
		if (anchorView != null) {
			anchorView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Counts this user's stat-type-4 readings above 120; any lower reading resets the window. At
	 * every third high reading the elapsed time picks the countdown: readings at 0s, 2s and 4s
	 * (4000 ms) give 3; at 0s, 8s and 15s they give 2; past 20s they give 0. The third reading
	 * then opens the next window with a count of 1.
	 */
	private RTCStreamStatsCallback statsCallback = new RTCStreamStatsCallback() {
		@Override
		public void onStreamStatsChanged(String s, int i, int i1) {
			if (s.equals(UserManager.getInstance().getUserId() + "") && i == 4) {
				if (i1 > 120) {
					LogUtil.getInstance().debug("RoomPlayerLayout", "userId = " + s + ",statsType = " + i + ",value = " + i1);
					statsCount++;
					if (statsCount == 1) {
						firstStatsTime = System.currentTimeMillis();
					}
					if (statsCount >= 3) {
						if (System.currentTimeMillis() - firstStatsTime <= 5000) {
							if (controller != null) {
								controller.showCountdown(3);
								handler.removeCallbacks(statsTimeoutRunnable);
								handler.postDelayed(statsTimeoutRunnable, 6000);
							}
						} else if (System.currentTimeMillis() - firstStatsTime <= 20000) {
							if (controller != null) {
								controller.showCountdown(2);
								handler.removeCallbacks(statsTimeoutRunnable);
								handler.postDelayed(statsTimeoutRunnable, 6000);
							}
						} else {
							if (controller != null) {
								controller.showCountdown(0);
								handler.removeCallbacks(statsTimeoutRunnable);
							}
						}
						firstStatsTime = System.currentTimeMillis();
						statsCount = 1;
					}
				} else {
					firstStatsTime = 0;
					statsCount = 0;
				}
			}
		}
	};
	/**
	 * Time of the first high reading in the current window, or 0 after a reset.
	 */
	private long firstStatsTime = 0;

	private int statsCount;

	/**
	 * Runs 6 s after the last countdown of 3 or 2 unless a newer reading reposts it, then resets
	 * the countdown to 0.
	 */
	private Runnable statsTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (controller != null) {
				controller.showCountdown(0);
			}
		}
	};

	@Override
	public void onEnterBackground(boolean willDisconnect) { // 进入后台；willDisconnect为false时暂停拉流
		// The player is paused only when it is playing and willDisconnect is false; the texture is
		// hidden in every case.
		if (KSYFloatingPlayer.getInstance().getPlayer() != null){
			if (KSYFloatingPlayer.getInstance().getPlayer().isPlaying()){
				if (!willDisconnect){
					KSYFloatingPlayer.getInstance().getPlayer().pause();
				}
			}
		}
		if (textureView != null) {
			textureView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		// If the TextureView lost its texture but one was kept because onSurfaceTextureDestroyed
		// returned false, it is reattached so no new surface is needed.
		if (textureView != null && !textureView.isAvailable() && surfaceTexture != null) {
			textureView.setSurfaceTexture(surfaceTexture);
		}
		if (textureView != null) {
			textureView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNetStateChanged(int netWorkState) { // 网络状态改变
		// Only state 999 is handled: with consent a toast is shown, otherwise the player goes to
		// the background and confirming in the dialog calls startPlayback again.
		if (netWorkState == 999) {
			if (LiveNetConfig.allowMobileData) {
				CommonUtils.showToast("正在使用手机流量观看直播");
			} else {
				KSYFloatingPlayer.getInstance().onEnterBackground();
				controller.showDialog(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LiveNetConfig.allowMobileData = true;
						startPlayback();
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						controller.showGuide();
					}
				});
			}
		}
	}
}
