/*
 * Drives the short-video recording screen. A segmented recorder shows a camera preview with beauty
 * processing, and each press of the record button adds a section of up to 15 seconds in total.
 * Recorder callbacks keep a stack of cumulative section end times and the progress bar's
 * breakpoints in step, and they show or hide the delete, confirm and upload controls. Joined
 * sections and gallery-picked videos both go to the trim screen (request 192), then to the publish
 * screen (request 30001), and a successful publish ends this activity with RESULT_OK. The recorder
 * is built in onCreate through initView, before onResume, onPause and onDestroy use it.
 */
package com.zenroro.club.sv.videoshow.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.faceunity.beautycontrolview.c_2;
import com.faceunity.beautycontrolview.o.b_2;
import com.zenroro.club.sv.config.CachePaths;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.SectionProgressBar;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.sweetcircle.activity.VideoTrimActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.videoshow.dialog.VideoShowTipsDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.opensource.svgaplayer.record.RecordButton;
import com.opensource.svgaplayer.record.a_2;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;
import java.util.Stack;

/**
 * 短视频发布拍摄界面
 */
public class VideoShowRecordActivity extends BaseActivity implements View.OnClickListener, PLRecordStateListener, PLVideoSaveListener {
    /**
     * Optional topic from the launching intent. It is forwarded to the publish screen as
     * "topic_id" only when non-empty.
     */
    private String topicId;
    /**
     * Created in setupRecorder. The lifecycle methods, the button listener and the dialogs all
     * dereference it without a null check, so it must exist before onResume runs.
     */
    private PLShortVideoRecorder recorder;

    /**
     * Built in setupRecorder from the saved beauty preferences. The GL filter callbacks use it
     * unguarded, while the beauty panel listener checks it for null.
     */
    private c_2 beautyEffect;
    /**
     * Camera index handed to getCameraOrientation. It starts at 1 in setupRecorder and
     * toggleCamera flips it between 1 and 0.
     */
    private int cameraFacing;
    private int cameraOrientation;
    /**
     * Latest raw preview buffer from the camera preview listener, read in onDrawFrame. While it is
     * null, frames are returned unprocessed; it is reset to null when the GL surface is destroyed.
     */
    private byte[] previewFrame;

    private View backView;
    private View cameraSwitchView;

    private View beautyView;
    private BeautyPopupWindow beautyPanel;

    /**
     * Preference store "beauty_file". setupRecorder reads the beauty levels and filter name from
     * it, and the beauty panel writes them back when asked to save.
     */
    private SpUtil prefs;

    private View uploadView;
    private RecordButton recordButton;
    private SectionProgressBar progressBar;
    private TextView timeText;
    private View deleteView;
    private View okView;

    /**
     * Cumulative end time in ms of each finished section, so the top is the total recorded so far.
     * It is pushed when a section stops and popped in onSectionDecreased.
     */
    private Stack<Long> sectionDurations = new Stack<>();
    /**
     * Prefers the front camera, then the third facing, and falls back to the back camera when
     * neither is reported.
     */
    private PLCameraSetting.CAMERA_FACING_ID getCameraFacingId() {
        if(PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
        if(PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * Switches the recorder's camera, then recomputes the orientation for the new index. Both the
     * orientation and the index are passed to the beauty effect so processing matches the active
     * camera.
     */
    private void toggleCamera() {
        recorder.switchCamera();
        if(cameraFacing == 1){
            cameraFacing = 0;
        }else{
            cameraFacing = 1;
        }
        cameraOrientation = getCameraOrientation(cameraFacing);
        beautyEffect.b(cameraOrientation);
        beautyEffect.a(cameraFacing);
    }

    private void openVideoPicker(){
        // The user's gender is passed to the picker's sex option. The picker offers single
        // selection of videos of at least 5 seconds, and the result arrives in onActivityResult
        // with CHOOSE_REQUEST.
        int sex = UserManager.getInstance().getGender();
        PictureSelector.create(VideoShowRecordActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)
                .sex(sex)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(false)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(0, 0)
                .videoMinSecond(5)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Finds and wires every control. Clicks on the simple views go through the wrapped listener to
     * onClick, and setupRecorder runs at the end so the recorder exists before any lifecycle
     * callback.
     */
    public void initView() {
        backView = findViewById(R.id.top_back_img);
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        cameraSwitchView = findViewById(R.id.top_camera_img);
        cameraSwitchView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        beautyView = findViewById(R.id.activity_video_show_record_beauty);
        beautyView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        uploadView = findViewById(R.id.activity_video_show_record_upload);
        uploadView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        recordButton = (RecordButton) findViewById(R.id.activity_video_show_record_btn);
        recordButton.setOnRecordStateChangedListener(new a_2() {
            // Wall-clock start of the section being recorded. Only meaningful while recording is
            // true.
            private long startTime;
            // Guards against a second start while a section is already open, and against a stop
            // when nothing was started.
            private boolean recording;
            @Override
            public void a(int state) {
                // State 1 starts a section; any other state ends one.
                if(state == 1){
                    if(!recording){
                        // beginSection can refuse, for example when the total is already used up.
                        // The button is then clicked programmatically to flip it back and a toast
                        // is shown.
                        if(recorder.beginSection()) {
                            recording = true;
                            startTime = System.currentTimeMillis();
                            if(progressBar.getVisibility() != View.VISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setCurrentState(SectionProgressBar.PlayState.START);

                            // Every control that could change camera, beauty, source or section
                            // list is hidden while a section records. updateSectionState restores
                            // delete, confirm and upload later.
                            backView.setVisibility(View.GONE);
                            cameraSwitchView.setVisibility(View.GONE);
                            beautyView.setVisibility(View.GONE);
                            uploadView.setVisibility(View.GONE);
                            okView.setVisibility(View.GONE);
                            deleteView.setVisibility(View.GONE);
                        }else{
                            recordButton.performClick();
                            CommonUtils.showToast("无法开始视频段录制");
                        }
                    }else{
                        recordButton.performClick();
                        CommonUtils.showToast("无法开始视频段录制");
                    }
                }else{
                    if(recording){
                        // Adds this section's wall-clock length to the previous cumulative total.
                        // For example, a first section of 3000 ms pushes 3000, and a second of
                        // 2500 ms pushes 5500 and sets a breakpoint at 5500.
                        long duration = System.currentTimeMillis() - startTime + (sectionDurations.isEmpty() ? 0 : sectionDurations.peek());
                        sectionDurations.push(duration);
                        progressBar.addBreakPoint(duration);
                        progressBar.setCurrentState(SectionProgressBar.PlayState.PAUSE);
                        // The section is ended only after the UI records the breakpoint. The
                        // recorder then reports the new count through onSectionIncreased.
                        recorder.endSection();
                        recording = false;

                        backView.setVisibility(View.VISIBLE);
                        cameraSwitchView.setVisibility(View.VISIBLE);
                        beautyView.setVisibility(View.VISIBLE);
                        timeText.setText("开始录制");
                    }
                }
            }
        });
        progressBar = (SectionProgressBar) findViewById(R.id.activity_video_show_record_progress);
        // The 15000 ms total matches the recorder's maximum duration set in setupRecorder, so the
        // bar fills exactly when onRecordCompleted fires.
        progressBar.setTotalTime(this, 15000L);
        progressBar.setProgressListener(new SectionProgressBar.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Shows whole seconds by integer division, for example progress 5500 becomes
                // 5500/1000 = 5 and is shown as "5s".
                timeText.setText(String.valueOf(((int)progress)/1000 + "s"));
            }
        });
        timeText = (TextView) findViewById(R.id.activity_video_show_record_time);
        okView = findViewById(R.id.activity_video_show_record_ok);
        deleteView = findViewById(R.id.activity_video_show_record_delete);
        okView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        deleteView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        setupRecorder((GLSurfaceView) findViewById(R.id.activity_video_show_record_preview));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // An empty selection does nothing. Only the first item is used, which matches
                // single-selection mode.
                if (selectList.size() > 0) {
                    openVideoTrim(selectList.get(0).getPath());
                }
            }else if(requestCode == 192){
                // The trim screen must return a "path" extra. A null intent or an empty path stops
                // the chain here.
                if(data == null){
                    return;
                }
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    long duration = data.getLongExtra("duration", 0);
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    LocalMedia media = new LocalMedia();
                    media.setPictureType("video/mp4");
                    media.setDuration(duration);
                    media.setWidth(width);
                    media.setHeight(height);
                    media.setPath(path);
                    Intent intent = new Intent(this, VideoShowPublicActivity.class);
                    intent.putExtra("filePath", media.getPath());
                    intent.putExtra("width", media.getWidth());
                    intent.putExtra("height", media.getHeight());
                    // The topic is added only when present, so the publish screen sees no
                    // "topic_id" extra otherwise.
                    if(!TextUtils.isEmpty(topicId)){
                        intent.putExtra("topic_id", topicId);
                    }
                    startActivityForResult(intent, 30001);
                }
            }else if(requestCode == 30001){
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onClick(backView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_img:
                DefaultDialog dialog = new DefaultDialog(this);
                dialog.setMessage("确认退出拍摄?");
                dialog.setPositiveButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The recorder is destroyed with true before finishing.
                        recorder.destroy(true);
                        finish();
                    }
                });
                dialog.setNegativeButton("继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.top_camera_img:
                toggleCamera();
                break;
            case R.id.activity_video_show_record_upload:
                openVideoPicker();
                break;
            case R.id.activity_video_show_record_beauty:
                // The panel and its listener are created on first use and then reused for later
                // opens.
                if(beautyPanel == null) {
                    beautyPanel = new BeautyPopupWindow(this);
                    beautyPanel.setListener(new BeautyPopupWindow.OnBeautyChangeListener() {
                        @Override
                        public void onBeautyLevelChanged(int type, int progress, boolean save) {
                            if (beautyEffect != null) {
                                // Slider progress is scaled to 0..1, for example 45 becomes 0.45.
                                float level = progress * 1.0f / 100;
                                // Types 1 to 8 each map to one beauty setter and one preference
                                // key. An unknown type changes nothing, and the value is saved
                                // only when save is true.
                                if (type == 1) {
                                    beautyEffect.a(level);
                                    if (save) {
                                        prefs.put("beauty_grind", level);
                                    }
                                } else if (type == 2) {
                                    beautyEffect.b(level);
                                    if (save) {
                                        prefs.put("beauty_thin_face", level);
                                    }
                                } else if (type == 3) {
                                    beautyEffect.d(level);
                                    if (save) {
                                        prefs.put("beauty_big_eye", level);
                                    }
                                } else if (type == 4) {
                                    beautyEffect.c(level);
                                    if (save) {
                                        prefs.put("beauty_white", level);
                                    }
                                } else if (type == 5) {
                                    beautyEffect.f(level);
                                    if (save) {
                                        prefs.put("beauty_chin", level);
                                    }
                                } else if (type == 6) {
                                    beautyEffect.h(level);
                                    if (save) {
                                        prefs.put("beauty_nose", level);
                                    }
                                } else if (type == 7) {
                                    beautyEffect.g(level);
                                    if (save) {
                                        prefs.put("beauty_mouth", level);
                                    }
                                } else if (type == 8) {
                                    beautyEffect.i(level);
                                    if (save) {
                                        prefs.put("beauty_red", level);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFilterSelected(b_2 item) {
                            // The selected filter's name is applied and always saved under
                            // "beauty_filter_name", which setupRecorder reads on the next launch.
                            if (beautyEffect != null) {
                                beautyEffect.a(item.b());
                                prefs.put("beauty_filter_name", item.b());
                            }
                        }
                    });
                }
                beautyPanel.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.activity_video_show_record_delete:
                // Removal is confirmed by the recorder through onSectionDecreased, which updates
                // the stack, breakpoints and controls. A failed delete only shows a toast.
                final DefaultDialog deleteDialog = new DefaultDialog(this);
                deleteDialog.setMessage("确认删除上一段视频?");
                deleteDialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        if(!recorder.deleteLastSection()){
                            CommonUtils.showToast("回删视频段失败");
                        }
                    }
                });
                deleteDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();
                break;
            case R.id.activity_video_show_record_ok:
                // Shorter totals than 5000 ms are rejected. This matches the 5-second minimum the
                // picker applies to gallery videos.
                if(progressBar.getCurrentTime() < 5000){
                    CommonUtils.showToast("时长太短！请拍满5秒后再提交");
                    return;
                }
                // Joins all sections into one file asynchronously. The outcome arrives in
                // onSaveVideoSuccess, onSaveVideoFailed or onSaveVideoCanceled.
                recorder.concatSections(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show_record);
        topicId = getIntent().getStringExtra("topic_id");
        initView();
        // A counter in the user's preferences shows the tips dialog on the first two opens only: 0
        // becomes 1, 1 becomes 2, and at 2 the dialog no longer shows.
        int showTips = (int) UserManager.getInstance().getPrefs().get("video_show_tips", 0);
        if(showTips < 2){
            UserManager.getInstance().getPrefs().put("video_show_tips", showTips+1);
            new VideoShowTipsDialog(this).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder with the activity.
        recorder.destroy();
    }

    @Override
    public void onDurationTooShort() {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onDurationTooShort");
    }

    @Override
    public void onError(int code) {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onError-->code:" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder follows the activity's visibility: paused here and resumed in onResume.
        recorder.pause();
    }

    @Override
    public void onReady() {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onReady");
    }

    @Override
    public void onRecordCompleted() {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onRecordCompleted");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordButton.performClick();
                CommonUtils.showToast("已达到拍摄总时长");
            }
        });
    }

    @Override
    public void onRecordStarted() {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onRecordStarted-->time: " + System.currentTimeMillis());
    }

    @Override
    public void onRecordStopped() {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onRecordStopped-->time: " + System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.resume();
    }

    @Override
    public void onSaveVideoCanceled() {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onSaveVideoCanceled");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onSaveVideoFailed(final int code) {
        LogUtil.getInstance().info("VideoShowRecordActivity", "onSaveVideoFailed-->code: " + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                CommonUtils.showToast("拼接视频段失败: " + code);
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openVideoTrim(path);
            }
        });
        LogUtil.getInstance().info("VideoShowRecordActivity", "onSaveVideoSuccess-->path: " + path);
    }

    @Override
    public void onSectionDecreased(long incDuration, long totalDuration, int sectionCount) {
        updateSectionState(sectionCount, totalDuration);
        progressBar.removeLastBreakPoint();
        try {
            sectionDurations.pop();
        }catch (Exception e){
            LogUtil.getInstance().error(e);
        }
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
        updateSectionState(sectionCount, totalDuration);
    }

    /**
     * Shared entry to the trim screen for picked and recorded videos. Its result comes back with
     * request code 192.
     */
    private void openVideoTrim(String filePath){
        Intent intent = new Intent(VideoShowRecordActivity.this, VideoTrimActivity.class);
        intent.putExtra("path", filePath);
        startActivityForResult(intent, 192);
    }

    /**
     * Returns the sensor orientation in degrees that Camera.getCameraInfo reports for the given
     * index. The value is also logged.
     */
    public int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        LogUtil.getInstance().debug("orientation", "" + info.orientation);
        return info.orientation;
    }

    /**
     * Configures camera, microphone, encoders and record limits, then prepares the recorder on the
     * preview view. It then builds the beauty effect and hooks it into the preview through a
     * filter listener and a preview listener.
     */
    private void setupRecorder(GLSurfaceView previewView) {
        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(getCameraFacingId());
        // 4:3 preview at the 1200P level; the output is encoded at the 480P level below.
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1200P);

        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);

        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_3);
        // Video bitrate of 600 × 1000 = 600000 bits per second, with a hardware codec.
        videoEncodeSetting.setEncodingBitrate(600 * 1000);
        videoEncodeSetting.setHWCodecEnabled(true);

        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);
        // One audio channel, matching the mono microphone input.
        audioEncodeSetting.setChannels(1);

        PLRecordSetting recordSetting = new PLRecordSetting();
        // 15 × 1000 = 15000 ms, the same total the progress bar uses.
        recordSetting.setMaxRecordDuration(15 * 1000L);
        recordSetting.setVideoCacheDir(CachePaths.cacheDir);
        recordSetting.setVideoFilepath(CachePaths.recordFile);

        //实例化录制接口
        recorder = new PLShortVideoRecorder();
        recorder.setRecordStateListener(this);
        recorder.prepare(previewView, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, null, recordSetting);
        // The effect is built with the orientation of camera index 1, which is why cameraFacing
        // starts at 1.
        cameraFacing = 1;
        int orientation = getCameraOrientation(cameraFacing);
        c_2.e_2 builder = new c_2.e_2(this);
        builder.a(orientation);
        beautyEffect = builder.a();
        prefs = SpUtil.of(NimSessionHelper.getAppContext(), "beauty_file");
        // Stored values are read with fixed defaults, for example grind 0.5 and filter "origin"
        // when nothing was saved.
        String filter_name = (String) prefs.get("beauty_filter_name", "origin");
        beautyEffect.a((float) prefs.get("beauty_grind", 0.5f));
        beautyEffect.b((float) prefs.get("beauty_thin_face", 0.3f));
        beautyEffect.d((float) prefs.get("beauty_big_eye", 0.4f));
        beautyEffect.c((float) prefs.get("beauty_white", 0.6f));
        beautyEffect.f((float) prefs.get("beauty_chin", 0.2f));
        beautyEffect.h((float) prefs.get("beauty_nose", 0.4f));
        beautyEffect.g((float) prefs.get("beauty_mouth", 0.0f));
        beautyEffect.i((float) prefs.get("beauty_red", 0.4f));
        beautyEffect.a(filter_name);
        recorder.setVideoFilterListener(new PLVideoFilterListener(){
            // These callbacks run on the recorder's GL rendering path, so the effect is set up,
            // used and released there.
            @Override
            public void onSurfaceCreated() {
                // A failure while setting up the effect is logged so the surface still comes up.
                try {
                    beautyEffect.b();
                }catch (Exception e){
                    LogUtil.getInstance().error(e);
                }
            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
                // No processing until a camera frame has been stored. The returned texture id
                // replaces the input texture.
                if (previewFrame != null) {
                    texId = beautyEffect.b(previewFrame, texId, texWidth, texHeight);
                }
                return texId;
            }

            @Override
            public void onSurfaceDestroy() {
                // Releases the effect and drops the stale frame so a new surface starts clean.
                beautyEffect.a();
                previewFrame = null;
            }
        });
        recorder.setCameraPreviewListener(new PLCameraPreviewListener(){
            @Override
            public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
                // Stores the newest buffer for onDrawFrame; only the reference is kept.
                previewFrame = data;
                return false;
            }
        });
    }

    @Override
    public void onSectionRecording(long sectionDurationMs, long videoDurationMs, int sectionCount) {

    }

    @Override
    public void onProgressUpdate(float percentage) {

    }

    /**
     * Delete and confirm are shown only when at least one section exists, and upload only when
     * none does, so the two flows never mix. The duration argument is not used here.
     */
    private void updateSectionState(final int sectionCount, long duration){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sectionCount > 0){
                    deleteView.setVisibility(View.VISIBLE);
                    okView.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);
                }else{
                    deleteView.setVisibility(View.GONE);
                    okView.setVisibility(View.GONE);
                    uploadView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
