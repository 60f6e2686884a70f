/*
 * Runs a screen where a user records, reviews and submits a short spoken self-introduction. On
 * start it asks the server for the current entry and picks a screen state from the answer. Holding
 * the record button drives the cloud speech recognizer; on release the recognized text and the
 * cached WAV file lead to the RecordEnd state. Submitting posts to the main-thread handler, which
 * uploads the file through the shared FileUploader. The upload result comes back through the same
 * handler and moves the screen to review. The `state` field, changed only by setViewState, decides
 * what each button click and each play-state update does.
 */
package com.zenroro.club.sv.my.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.VoiceShowInfo;
import com.zenroro.club.sv.bean.http.VoiceShowGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.zenroro.club.sv.util.VoiceResultParser;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceShowActivity extends BaseActivity implements OnClickListener, FileUploader.UploadListener {
	
	/**
	 * Screen states; setViewState switches the visible layout for each, and onClick and
	 * updatePlayState branch on the current one.
	 */
	enum VoiceShowState {
		
		/**
		 * Start-up state before the server reply arrives: tips, content and bottom buttons are all
		 * hidden.
		 */
		Init,
		None,
		RecordIng,
		RecordEnd,
		ReviewIng,
		Success;
	}

	private RelativeLayout backLayout;
	private TextView titleText;

	private View tipsLayout;
	private View contentLayout;
	private View leftWave;
	private View rightWave;
	private AnimationDrawable leftAnimation;
	private AnimationDrawable rightAnimation;
	private Chronometer lengthChronometer;
	private TextView contentTips;

	private View bottomBtnLayout;
	private View bottomLeftBtn;
	private View bottomRightBtn;
	private ImageView bottomLeftImg;
	private ImageView bottomRightImg;
	private TextView bottomLeftText;
	private TextView bottomRightText;
	private Button recordBtn;
	private View recordTips;
	
	/**
	 * Recorded WAV in the cache directory, set only after a final non-empty recognition result; it
	 * is played back and uploaded from here.
	 */
	private File audioFile;
	/**
	 * True between ACTION_DOWN and ACTION_UP/CANCEL; startListening refuses to start when the
	 * finger is already up.
	 */
	private boolean pressed = false;	
	/**
	 * Milliseconds the record button was held, taken from the release event and sent as "duration"
	 * on upload.
	 */
	private long recordDuration = 0;
	private MediaPlayer mediaPlayer;
	/**
	 * Negative offset (chronometer base minus now) saved on pause, so resuming can restore the
	 * elapsed time shown.
	 */
	private long pausePosition;
	/**
	 * True after a pause, so the next playAudio call resumes the existing player instead of
	 * preparing a new one.
	 */
	private boolean paused;
	
	private VoiceShowState state;
	private VoiceShowInfo voiceShowInfo;
	

	/**  语音听写对象 */
	private SpeechRecognizer recognizer;

	/** 引擎类型：本地  or  云端  */
	private String engineType = SpeechConstant.TYPE_CLOUD;
	
	/**
	 * Joined text of all recognition segments, sent as "remark" on upload.
	 */
	private String recognizedText;
	/**
	 * Segments keyed by the result's "sn" field. The linked map keeps first-insertion order, so
	 * joining its values follows arrival order; a repeated sn replaces its text but keeps its
	 * place.
	 */
	private HashMap<String, String> recognizedSegments = new LinkedHashMap<String, String>();

	/** 录音缓存文件路径 */
	private String audioPath = "/msc/voice_show_iat.wav";

	/**  识别器初始化监听器。 */
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int arg0) {
			// Only failures are reported; success needs no action.
			if (arg0 != ErrorCode.SUCCESS) {
				CommonUtils.showToast("初始化失败，错误码：" + arg0);
			}
		}
	};
	
	/**
	 * Press-and-hold recording: press starts recognition, release stops it.
	 */
	private OnTouchListener recordTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Permission and recognizer creation run before listening; startListening falls back
			// to None if the recognizer does not exist yet.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				
				startRecordWithPermission();
				
				startListening();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				// Stops (or cancels) recognition; the final text arrives later in
				// recognizerListener.onResult.
				endVoiceInput(shouldCancelTouch(v, event));
				// Example: down at 5000 ms and up at 20000 ms gives 15000.
				recordDuration  = event.getEventTime()- event.getDownTime();
			}
			// Returning false lets the button's own touch handling run; a clickable button
			// consumes the gesture, so UP and CANCEL still reach this listener.
			return false;
		}
	};
	
	/**
	 * Always returns false, so a release always ends with stopListening and a result, never a
	 * cancel.
	 */
	private boolean shouldCancelTouch(View v, MotionEvent event) {
		
		return false;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_show_layout);
		
		initViews();
		// The screen stays in Init until this reply picks None, ReviewIng or Success.
		requestVoiceShow();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Releases the player and recognizer owned by this activity.
		releasePlayer();
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
		}
		// FileUploader is a shared instance, so this activity is detached from its callbacks once
		// destroyed.
		FileUploader.getInstance().setListener(null);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			
			case R.id.top_back:
				finish();
				break;
		
			case R.id.activity_voice_show_bottom_record_btn:
				
				// During review the server copy is played if it has a URL. After a fresh submit
				// voiceShowInfo is null (None cleared it), so the local cached file is played
				// instead.
				if (state == VoiceShowState.ReviewIng
						&& voiceShowInfo != null && !TextUtils.isEmpty(voiceShowInfo.getUrl())) {
					playAudio(voiceShowInfo.getUrl(), null);
					
				} else {
					
					if (audioFile == null || !audioFile.exists()) {
						CommonUtils.showToast("获取播放地址失败");
						break;
					}
					// Plays the local file through a file descriptor; the stream is closed in the
					// finally block once setDataSource has returned.
					File playFile = new File(audioFile.getAbsolutePath());
					FileDescriptor fd;
					FileInputStream playStream = null;
					try {
						playStream = new FileInputStream(playFile);
						fd = playStream.getFD();
						playAudio(null, fd);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if (playStream != null) {
							try {
								playStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				
				}
				
				break;
				
			// Left button ("re-record"): stops any playback, then goes back to None for a new
			// recording when in RecordEnd or Success.
			case R.id.activity_voice_show_bottom_left_btn:
				
				// Clearing paused keeps a later playAudio from trying to resume the released
				// player.
				if (mediaPlayer != null) {
					paused = false;
					stopAnimations();
					updatePlayState(false);
					releasePlayer();
				}
				
				if (state == VoiceShowState.RecordEnd
						|| state == VoiceShowState.Success){
					voiceShowInfo = null;
					setViewState(VoiceShowState.None);
				}
				
				break;
				
			// Right button: in RecordEnd it submits the recording and stops local playback; in
			// Success it plays or pauses the approved audio.
			case R.id.activity_voice_show_bottom_right_btn:					
					
				if (state == VoiceShowState.RecordEnd) {
					sendUploadMessage();
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						stopAnimations();
						updatePlayState(false);
						releasePlayer();
					}
				} else if (state == VoiceShowState.Success
						&& voiceShowInfo != null && !TextUtils.isEmpty(voiceShowInfo.getUrl())) {
					playAudio(voiceShowInfo.getUrl(), null);
				}
				
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Loads the current entry. Server state 0 maps to None, 1 to ReviewIng and 2 to Success; any
	 * other value, a failed call or a null data block leaves the screen in Init.
	 */
	private void requestVoiceShow() {
	
		loading();
		HashMap<String, String> params = CommonUtils.getAuthParams();
		String url = DomainConfig.getApiUrl("/u/voiceintro/get");
		HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(VoiceShowGetResponse.class) {
	
			@Override
			public void onFailure(Throwable arg0) {
				dismissProgressDialog();
				super.onFailure(arg0);
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}
			@Override
			public void onSuccess(HttpBaseResponse arg0) {
				dismissProgressDialog();
				if (arg0.getResult() == 1) {
					
					VoiceShowGetResponse response = (VoiceShowGetResponse) arg0;
					if (response.getData() != null) {
						
						if (response.getData().getState() == 0) {
							voiceShowInfo = null;
							setViewState(VoiceShowState.None);
							
						} else if (response.getData().getState() == 1) { //审核中
							voiceShowInfo = response.getData();
							setViewState(VoiceShowState.ReviewIng);
							// Sets the chronometer so it shows the stored duration, treated as
							// milliseconds; the ReviewIng branch of setViewState does not set the
							// base itself.
							lengthChronometer.setBase(SystemClock.elapsedRealtime() - response.getData().getDuration());
						
						} else if (response.getData().getState() == 2) { //审核通过
							voiceShowInfo = response.getData();
							setViewState(VoiceShowState.Success);
						}
					}
				} else {
					CommonUtils.showToast(arg0.getMsg());
				}
			}
		});
	}
	
	/**
	 * Parses the upload reply from the handler. Result 1 moves to ReviewIng; any other result
	 * shows the server message; malformed JSON shows a generic failure toast.
	 */
	protected void handleUploadResponse(String result) {

		dismissProgressDialog();
		LogUtil.getInstance().debug("handleResult:" + result);
		Gson gson = new Gson();
		HttpBaseResponse response = null;
		try {
			response = gson.fromJson(result, HttpBaseResponse.class);

			if (response == null) {
				CommonUtils.showToast(getResources().getString(R.string.fail_to_net));
			} else if (response.getResult() == 1) {
				CommonUtils.showToast("提交成功");
				setViewState(VoiceShowState.ReviewIng);
			} else {
				CommonUtils.showToast(response.getMsg());
			}
		} catch (JsonSyntaxException e) {
			LogUtil.getInstance().error(e);
			CommonUtils.showToast("更换失败，请重试");
		}
	}
	
	/**
	 * Safe to call repeatedly: the field is nulled every time, so initPlayer creates a fresh
	 * player next time.
	 */
	private void releasePlayer() {
		
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
	}
	
	private void initViews() {

		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText("语音秀");

		backLayout = (RelativeLayout) findViewById(R.id.top_back);		
		backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		tipsLayout = findViewById(R.id.activity_voice_show_tips_layout);
		contentLayout = findViewById(R.id.activity_voice_show_content_layout);
		leftWave = findViewById(R.id.activity_voice_show_content_left);
		rightWave = findViewById(R.id.activity_voice_show_content_right);
		lengthChronometer = (Chronometer) findViewById(R.id.activity_voice_show_content_length);
		contentTips = (TextView) findViewById(R.id.activity_voice_show_content_tips);
		
		bottomBtnLayout = findViewById(R.id.activity_voice_show_bottom_btn_layout);
		bottomLeftBtn = findViewById(R.id.activity_voice_show_bottom_left_btn);		
		bottomLeftBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		bottomLeftImg = (ImageView) findViewById(R.id.activity_voice_show_bottom_left_img);
		bottomLeftText = (TextView) findViewById(R.id.activity_voice_show_bottom_left_text);
		bottomRightBtn = findViewById(R.id.activity_voice_show_bottom_right_btn);
		bottomRightBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		bottomRightImg = (ImageView) findViewById(R.id.activity_voice_show_bottom_right_img);
		bottomRightText = (TextView) findViewById(R.id.activity_voice_show_bottom_right_text);
		recordBtn = (Button) findViewById(R.id.activity_voice_show_bottom_record_btn);
		recordTips = findViewById(R.id.activity_voice_show_bottom_record_tips);
		
		// Hides everything until requestVoiceShow's reply picks a real state.
		setViewState(VoiceShowState.Init);
	}
	
	/**
	 * Creates the player only if none exists. Completion releases it, so each fresh playback
	 * builds a new one.
	 */
	private void initPlayer() {
		
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
	
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					LogUtil.getInstance().debug("onPrepared");
					// Playback time is shown on the same chronometer, counting from zero once
					// prepared.
					lengthChronometer.setBase(SystemClock.elapsedRealtime());
					lengthChronometer.start();
					updatePlayState(true);
					startAnimations();
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
	
				@Override
				public void onCompletion(MediaPlayer mp) {
				
					LogUtil.getInstance().debug("onCompletion");
					paused = false;
					lengthChronometer.stop();
					releasePlayer();
					stopAnimations();
					updatePlayState(false);
				}
			});
	
			// Returning false makes MediaPlayer call the completion listener next, which releases
			// the player and stops the chronometer.
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					
					LogUtil.getInstance().error("OnErrorListener:" + arg1 + " " + arg2);
					CommonUtils.showToast("播放失败");
					lengthChronometer.stop();
					stopAnimations();
					paused = false;
					updatePlayState(false);
					
					return false;
				}
			});
		}
	}
	
	
	/**
	 * Toggles playback. If playing, it pauses; if paused with a live player, it resumes; otherwise
	 * it prepares a new player, preferring url over fd when both are given.
	 */
	private void playAudio(String url, FileDescriptor fd) {

		LogUtil.getInstance().debug("playVoiceURL:" + url);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			
			paused = true;
			mediaPlayer.pause();
			stopAnimations();
			updatePlayState(false);
			// Example: base set at 1000, pause at 13000 gives -12000; resuming at 20000 sets base
			// to 8000, so the chronometer still shows 12 s.
			pausePosition = lengthChronometer.getBase() - SystemClock.elapsedRealtime();
			lengthChronometer.stop();
		
		} else {

			if (paused && mediaPlayer != null) {
				
				mediaPlayer.start();
				
				startAnimations();
				updatePlayState(true);
				lengthChronometer.setBase(SystemClock.elapsedRealtime() + pausePosition);
				lengthChronometer.start();
			
			} else {
				
				paused = false;
				try {
					initPlayer();
					if (!TextUtils.isEmpty(url)) {
						mediaPlayer.setDataSource(url);
					} else if (fd != null) {
						mediaPlayer.setDataSource(fd);
					}
						
					// Asynchronous; playback, chronometer and animations start in onPrepared.
					mediaPlayer.prepareAsync();
				} catch (IOException e) {
					CommonUtils.showToast("播放错误：" + e.getMessage());
					LogUtil.getInstance().error(e);
				}
			
			}
		}
	}
	
	/**
	 * Must run after the recognizer is created; it resets all parameters, then sets them again.
	 */
	public void configureRecognizer() {
		
		//清空参数
		recognizer.setParameter(SpeechConstant.PARAMS, null);

		//设置引擎
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType);

		//设置返回结果格式
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

		//设置语言
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		//设置语言区域
		recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

		//设置语音前端点:静音超时时间，单位ms，即用户多长时间不说话则当做超时处理
		recognizer.setParameter(SpeechConstant.VAD_BOS, "6000");

		//设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		recognizer.setParameter(SpeechConstant.VAD_EOS, "10000");

		//设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		recognizer.setParameter(SpeechConstant.ASR_PTT, "1");

		//设置音频保存格式与路径
		recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// Same cache path that onResult later wraps in audioFile; a File built from the cache
		// directory and this leading-slash child resolves under the cache directory.
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, getCacheDir() + audioPath);
	}
	
	/**
	 * Creates and configures the recognizer once permission is granted; if it is denied, it shows
	 * the settings dialog and returns to None.
	 */
	private void startRecordWithPermission() {
		
		new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			
			@Override
			public void onSucceed(int requestCode, List<String> grantedPermissions) {
				if (recognizer == null) {
					recognizer = SpeechRecognizer.createRecognizer(VoiceShowActivity.this, initListener);
					configureRecognizer();
				}
			}
			
			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				
				AndPermission.defaultSettingDialog(VoiceShowActivity.this, requestCode).show();
		    	setViewState(VoiceShowState.None);
			}
		}).checkPermission(this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE, 
    			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		
		// Clears segments from any earlier recording before a new session adds to them.
		recognizedSegments.clear();
	}
	
	
	/**
	 * Begins recognition only if a recognizer exists and the finger is still down; any failure
	 * resets to None.
	 */
	private void startListening() {
		
		if (recognizer == null) {
			setViewState(VoiceShowState.None);
			return;
		}
		
		if (!pressed) {
			setViewState(VoiceShowState.None);
			return;
		}
		
		int res = recognizer.startListening(recognizerListener);
		
		if(res != ErrorCode.SUCCESS) {
			
			CommonUtils.showToast("录音失败,错误码：" + res);
			setViewState(VoiceShowState.None);
		
		} else {
			startAnimations();
			setViewState(VoiceShowState.RecordIng);
		}
	}
	
	/**
	 * Keeps references to the background animations so stopAnimations can stop them later; a
	 * background that is not an AnimationDrawable would fail the cast.
	 */
	private void startAnimations() {
		
		leftAnimation = (AnimationDrawable) leftWave.getBackground();
		if (leftAnimation != null)
			leftAnimation.start();
		rightAnimation = (AnimationDrawable) rightWave.getBackground();
		if (rightAnimation != null)
			rightAnimation.start();
	}
	
	private void stopAnimations() {
		if (leftAnimation != null && leftAnimation.isRunning())
			leftAnimation.stop();
		if (rightAnimation != null && rightAnimation.isRunning())
			rightAnimation.stop();
	}
	
	/**
	 * 识别监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			
		}

		// A no-data error uses the short description; any other error gets the detailed one. Every
		// error returns to None.
		@Override
		public void onError(SpeechError error) {
			
			LogUtil.getInstance().error(error);
			if (error.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA)
				CommonUtils.showToast(error.getPlainDescription(false));
			else
				CommonUtils.showToast(error.getPlainDescription(true));
			setViewState(VoiceShowState.None);
		}

		@Override
		public void onEndOfSpeech() {
			
			LogUtil.getInstance().debug("onEndOfSpeech");
		}

		// Segments arrive in several callbacks; only the last one ends recording and joins the
		// stored segments in map order.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			
			LogUtil.getInstance().debug("onResult:" + isLast);
			appendResult(results);

			if (isLast) {
				stopAnimations();
				
				StringBuffer resultBuf = new StringBuffer();
				for (String key : recognizedSegments.keySet()) {
					resultBuf.append(recognizedSegments.get(key));
				}
				
				// An empty joined text counts as silence, so no file is kept and the screen
				// resets.
				if (!TextUtils.isEmpty(resultBuf.toString())) {
					recognizedText =  resultBuf.toString();
					audioFile = new File(getCacheDir(), audioPath);
					setViewState(VoiceShowState.RecordEnd);
				} else {
					
					CommonUtils.showToast("您好像没有说话哦～");
					setViewState(VoiceShowState.None);
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
			LogUtil.getInstance().debug("onEvent:" + eventType + " " + arg1 + " " + arg2 + " " + obj);
		}
	};
	
	/**
	 * Parses the segment text and its "sn" sequence number. If the JSON fails to parse, sn stays
	 * null, and every such segment shares the single null key.
	 */
	private void appendResult(RecognizerResult result) {

		String text = VoiceResultParser.parseIatResult(result.getResultString());

		String sn  = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(result.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		recognizedSegments.put(sn, text);
	}
	
	/**
	 * Cancel discards the session and resets the screen; stop lets the recognizer deliver its
	 * final result with isLast set.
	 */
	private void endVoiceInput(boolean cancel) {
		
		if (recognizer == null) {
			setViewState(VoiceShowState.None);
			return;
		}
		
		LogUtil.getInstance().debug("onEndVoiceInput:" + cancel + ",mIat:" + recognizer);
	
		if (cancel) {
			setViewState(VoiceShowState.None);
			recognizer.cancel();
		} else {
			recognizer.stopListening();
		}
	}
	
	/**
	 * In Success the right button shows play/pause; in every other state the centre record
	 * button's background does.
	 */
	private void updatePlayState(boolean playing) {
		
		if (playing) {
			if (state == VoiceShowState.Success) {
				bottomRightImg.setImageResource(R.drawable.voice_show_stop);
				bottomRightText.setText("点击暂停");
			} else {
				recordBtn.setBackgroundResource(R.drawable.voice_show_stop);
			}
		} else {
			if (state == VoiceShowState.Success) {
				bottomRightImg.setImageResource(R.drawable.voice_show_play);
				bottomRightText.setText("点击播放");
			} else {
				recordBtn.setBackgroundResource(R.drawable.voice_show_play);
			}
		}
	}
	
	/**
	 * Only this method changes state. A repeat of the current state returns early, so none of its
	 * view or field changes are applied again.
	 */
	private void setViewState(VoiceShowState showState) {
		
		LogUtil.getInstance().debug("setShow:" + showState);
		if (state == showState)
			return;
		
		state = showState;
		
		if (showState == VoiceShowState.Init) {
			
			tipsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			bottomBtnLayout.setVisibility(View.GONE);
		
		} else if (showState == VoiceShowState.None) {
			
			// Leaving a stored entry behind would let later clicks play a server URL for a screen
			// that shows no entry.
			voiceShowInfo = null;
			
			tipsLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			lengthChronometer.stop();
			
			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomLeftBtn.setVisibility(View.GONE);
			bottomRightBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			recordBtn.setBackgroundResource(R.drawable.voice_show_record);
			// Replaces this activity as the click handler, so taps in None are handled only by the
			// touch listener.
			recordBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
			
			recordBtn.setOnTouchListener(recordTouchListener);
			recordTips.setVisibility(View.VISIBLE);
		
		} else if (showState == VoiceShowState.RecordIng) {
			
			tipsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			// The chronometer restarts from zero while recording; RecordEnd stops it, leaving the
			// recorded length on screen.
			lengthChronometer.setBase(SystemClock.elapsedRealtime());
			lengthChronometer.start();
			
			contentTips.setVisibility(View.VISIBLE);
			contentTips.setText("（请录制10-60秒的语音内容）");

			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomLeftBtn.setVisibility(View.GONE);
			bottomRightBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			recordBtn.setBackgroundResource(R.drawable.voice_show_record_touch);
			recordTips.setVisibility(View.GONE);
		
		} else if (showState == VoiceShowState.RecordEnd) {
			
			tipsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			lengthChronometer.stop();
			
			contentTips.setVisibility(View.GONE);
			
			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomLeftBtn.setVisibility(View.VISIBLE);
			bottomLeftImg.setImageResource(R.drawable.voice_show_re_record_gray);
			bottomLeftText.setText("重新录制");
			bottomRightBtn.setVisibility(View.VISIBLE);
			bottomRightImg.setImageResource(R.drawable.voice_show_commit);
			bottomRightText.setText("提交审核");
			recordBtn.setVisibility(View.VISIBLE);
			recordBtn.setBackgroundResource(R.drawable.voice_show_play);
			// Removes press-and-hold recording; the centre button now toggles local playback
			// through onClick.
			recordBtn.setOnTouchListener(null);
			recordBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
			recordTips.setVisibility(View.GONE);
		
		} else if (showState == VoiceShowState.ReviewIng) {
			
			tipsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			
			contentTips.setVisibility(View.VISIBLE);
			contentTips.setText("（正在审核中，通过后即可展示在主页）");

			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomLeftBtn.setVisibility(View.GONE);
			bottomRightBtn.setVisibility(View.GONE);
			recordBtn.setVisibility(View.VISIBLE);
			recordBtn.setBackgroundResource(R.drawable.voice_show_play);
			recordBtn.setOnTouchListener(null);
			recordBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
			recordTips.setVisibility(View.GONE);
		
		} else if (showState == VoiceShowState.Success) {
			
			tipsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			// Shows the approved entry's stored duration, treated as milliseconds; there is no
			// base change without an entry.
			if (voiceShowInfo != null)
				lengthChronometer.setBase(SystemClock.elapsedRealtime() - voiceShowInfo.getDuration());
			
			contentTips.setVisibility(View.VISIBLE);
			contentTips.setText("（已通过审核）");

			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomLeftBtn.setVisibility(View.VISIBLE);
			bottomLeftImg.setImageResource(R.drawable.voice_show_re_record_red);
			bottomLeftText.setText("重新录制");
			bottomRightBtn.setVisibility(View.VISIBLE);
			bottomRightImg.setImageResource(R.drawable.voice_show_play);
			bottomRightText.setText("点击播放");
			recordBtn.setVisibility(View.GONE);
			recordTips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the form fields for the upload: duration in held milliseconds, file size in bytes and
	 * the recognized text as "remark". It needs audioFile to be set, which only RecordEnd
	 * guarantees.
	 */
	private void uploadRecording() {
		
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("deviceSystemName", "android");
		params.put("version_code", "" + LoginManager.getInstance().getVersionCode());
		params.put("duration", "" + recordDuration);
		params.put("size", "" + audioFile.length());
		params.put("remark", recognizedText);
		
		uploadVoiceFile(params);
	}
	
	private void uploadVoiceFile(HashMap<String, String> params) {
		
		LogUtil.getInstance().printJson("toUploadFile", params.toString());

		loading();
		
		FileUploader uploader = FileUploader.getInstance();
		uploader.setListener(this);
		// The upload name is the current time in milliseconds followed by the user id and ".wav".
		// The file is sent in the "msg" part as audio/wav.
		uploader.uploadFileAsync(audioFile, System.currentTimeMillis() + UserManager.getInstance().getUserId() + ".wav",
				"msg", DomainConfig.getApiUrl("/u/voiceintro/add"), params, "audio/wav");
	}
	
	//callbacks for uploader
	@Override
	public void onUploadResult(int resultCode, String result) {
		
		dismissProgressDialog();
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = resultCode;
		msg.obj = result;
		handler.sendMessage(msg);
	}
	@Override
	public void onProgress(int progress) {
		
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}
	@Override
	public void onTotalLength(int length) {
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = length;
		handler.sendMessage(msg);
	}
	
	/**
	 * Message codes: 1 starts the upload, 2 carries the upload reply, 3 the total length and 4 the
	 * progress. Only 1 and 2 have cases; 3 and 4 reach only super.handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				uploadRecording();
				break;
				
			case 2:
				
				String response = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
						+ FileUploader.getInstance().getElapsedMillis() + "毫秒";

				// msg.obj holds the raw reply string passed to onUploadResult.
				String backInfo = (String) msg.obj;
				handleUploadResponse(backInfo);
				
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * The upload is queued on the handler instead of being started inline from the click.
	 */
	private void sendUploadMessage() {
		
		handler.sendEmptyMessage(1);
	}
}
