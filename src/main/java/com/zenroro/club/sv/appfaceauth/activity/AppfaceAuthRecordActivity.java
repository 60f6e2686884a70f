/*
 * Records a short clip from the chosen camera once the face-state listener reports state 1, joins
 * the recorded sections into one file, and passes the saved path to AppfaceVerifier. A verifier
 * success opens AppfaceAuthResultActivity, and a failure offers a retry or an exit. setupRecorder
 * runs from initView during onCreate, so every later lifecycle and recorder callback can use
 * recorder and beautyController. The camera listener caches each preview buffer in previewFrame,
 * and onDrawFrame reads it on the render path. The fields lastState and recording are shared by
 * the state listener, the recorder callbacks and the UI thread; the recorder-error, save-failure
 * and retry paths reset them so the next report of state 1 starts a new take.
 */
package com.zenroro.club.sv.appfaceauth.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.faceunity.beautycontrolview.c_2;
import com.faceunity.beautycontrolview.d_2;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.AppfaceAuthResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.CachePaths;
import com.zenroro.club.sv.upload.AppfaceVerifier;
import com.zenroro.club.sv.util.CommonUtils;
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

/**
 * Registers itself as both the record-state and the save listener, so the recorder's section, stop
 * and concatenation results all arrive in the methods of this class.
 */
public class AppfaceAuthRecordActivity extends BaseActivity implements View.OnClickListener,PLRecordStateListener,PLVideoSaveListener {
    private PLShortVideoRecorder recorder;
    /**
     * -1 means no state has been seen yet, so any first report counts as a change. Otherwise it
     * holds the last state acted on, so a run of reports 1,1,1 begins only one section.
     */
    private volatile int lastState = -1;
    private c_2 beautyController;
    /**
     * Latest preview buffer, written by the camera callback and read by onDrawFrame. It is null
     * before the first frame and after the surface is destroyed; in both cases the camera texture
     * is drawn unchanged.
     */
    private byte[] previewFrame;
    /**
     * Set true by the UI runnable after beginSection succeeds. It stays true through saving and
     * verification until an error, a save failure, a retry or a verified success clears it. While
     * it is true, state reports are ignored and back asks for confirmation.
     */
    private volatile boolean recording;
    private TextView tipsText;
    /**
     * Index 0 is shown when a section begins, 1 when a state other than 1 is reported, and 2 when
     * the saved video goes to the verifier.
     */
    private String[] tips = {"请在光亮环境下，将正面面部置于圆框中，直至完成识别", "未识别到人脸", "人脸信息比对中..."};
    private AppfaceVerifier uploader;
    private DefaultDialog dialog;
    /**
     * Text and the `recording` flag are set through runOnUiThread. Between beginSection succeeding
     * and that runnable running, lastState keeps further callbacks of the same state from
     * beginning another section.
     */
    private c_2.j_2 stateListener = new c_2.j_2() {
        @Override
        public void a(int state) {//1:识别到人脸,其他:未识别到人脸
            // Once a take is underway, further reports can neither start another section nor
            // change the prompt.
            if(recording){
                return;
            }
            // Only a change of state acts. For example, with lastState 0 a report of 1 begins
            // recording, and a second report of 1 is dropped.
            if(lastState < 0 || lastState != state){
                lastState = state;
                if(state == 1) {
                    if(recorder.beginSection()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recording = true;
                                tipsText.setText(tips[0]);
                            }
                        });
                    }else{
                        // Resetting to -1 makes the very next report of 1 count as a change, so a
                        // failed beginSection is retried instead of being treated as a repeat.
                        lastState = -1;
                        LogUtil.getInstance().warn(AppfaceAuthRecordActivity.class.getSimpleName(),"录制失败");
                    }
                }else {
                    // A state other than 1 only updates the prompt and stops no section.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipsText.setText(tips[1]);
                        }
                    });
                }
            }
        }
    };

    /**
     * Fallback order is front, then third, then back, so a device with no front camera still gets
     * a preview.
     */
    private PLCameraSetting.CAMERA_FACING_ID chooseCameraFacing() {
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * Shared by the hardware back key and the top back image.
     */
    private void handleBackPress(){
        if(!recording) {
            finish();
        }else{
            // Confirmation is needed only while recording is true, which covers the whole span
            // from the first section through verification.
            dialog = new DefaultDialog(this);
            dialog.setMessage("确定退出头像认证吗？");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called once from onCreate after setContentView. The recorder and the verifier created here
     * are used by all later lifecycle and recorder callbacks.
     */
    public void initView() {
        findViewById(R.id.top_back_img).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tipsText = (TextView) findViewById(R.id.activity_appface_auth_record_tips);
        GLSurfaceView preview = (GLSurfaceView) findViewById(R.id.activity_appface_auth_preview);
        setupRecorder(preview);
        uploader = new AppfaceVerifier(new AppfaceVerifier.AppfaceCallback() {
            @Override
            public void onSuccess(AppfaceAuthResponse.AppfaceAuthData data) {
                // The result screen reads "data" and "from". The value "record" makes it come back
                // to this screen after an avatar upload.
                Intent intent = new Intent(AppfaceAuthRecordActivity.this,AppfaceAuthResultActivity.class);
                intent.putExtra("data",data);
                intent.putExtra("from","record");
                startActivity(intent);
                finish();
                recording = false;
            }

            @Override
            public void onError(String msg) {
                dialog = new DefaultDialog(AppfaceAuthRecordActivity.this);
                dialog.setMessage("信息识别失败！请重新认证！");
                // Retry discards the recorded sections and resets both flags, so the next report
                // of state 1 records a fresh take.
                dialog.setNegativeButton("重新认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        recording = false;
                        lastState = -1;
                        recorder.deleteAllSections();
                    }
                });
                dialog.setPositiveButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        },"2");
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.top_back_img:
                handleBackPress();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appface_auth_record);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder and the verifier that initView created.
        recorder.destroy();
        uploader.release();
    }

    @Override
    public void onDurationTooShort() {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onDurationTooShort");
    }

    /**
     * Recorder error: only the flags are reset, on the UI thread, so a later report of state 1 can
     * begin a section again.
     */
    @Override
    public void onError(int code) {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onError-->code:" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastState = -1;
                recording = false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the recorder in step with the activity's visibility, paired with onResume.
        recorder.pause();
    }

    @Override
    public void onReady() {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onReady");
    }

    @Override
    public void onRecordCompleted() {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(),"onRecordCompleted");
    }

    @Override
    public void onProgressUpdate(float progress) {}

    @Override
    public void onRecordStarted() {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onRecordStarted-->time: " + System.currentTimeMillis());
    }

    @Override
    public void onRecordStopped() {
        // When a section stops, the sections are concatenated into one file, and the outcome
        // arrives through the save-listener methods below. This class never ends a section itself,
        // so the stop comes from the recorder within the duration cap set in setupRecorder.
        recorder.concatSections(this);
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onRecordStopped-->time: " + System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.resume();
    }

    @Override
    public void onSaveVideoCanceled() {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onSaveVideoCanceled");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Deleting the sections first means the next take starts with none of the canceled
                // one's sections.
                recorder.deleteAllSections();
                lastState = -1;
                recording = false;
            }
        });
    }

    @Override
    public void onSaveVideoFailed(int code) {
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onSaveVideoFailed-->code: " + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same reset as a cancel: the failed sections are dropped so the next take is
                // concatenated on its own.
                recorder.deleteAllSections();
                lastState = -1;
                recording = false;
            }
        });
    }

    @Override
    public void onSaveVideoSuccess(final String path) {
        // recording stays true here, so state reports remain ignored while the verifier works on
        // the file.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsText.setText(tips[2]);
                uploader.loadVideo(path);
            }
        });
        LogUtil.getInstance().info(AppfaceAuthRecordActivity.class.getSimpleName(), "onSaveVideoSuccess-->path: " + path);
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {}

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {}

    @Override
    public void onSectionRecording(long duration, long sectionDuration, int sectionIndex) {}

    /**
     * Returns the camera's mounting orientation from Camera.CameraInfo. On any exception it
     * returns -1, shows a toast and finishes the activity; the caller still passes the -1 on to
     * the builder.
     */
    public int getCameraOrientation(int id){
        int orientation = -1;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(id, cameraInfo);
            orientation = cameraInfo.orientation;
            LogUtil.getInstance().debug("orientation",orientation + "");
        }catch (Exception e){
            LogUtil.getInstance().error(e);
            CommonUtils.showToast("打开摄像头失败");
            finish();
        }
        return orientation;
    }

    /**
     * FRONT maps to Android's front facing, and any other id, including CAMERA_FACING_3RD, maps to
     * back. It returns the first index with that facing, or 0 when none matches or the query
     * throws. For example, with a back camera at 0 and a front camera at 1, FRONT gives 1.
     */
    private int getCameraId(PLCameraSetting.CAMERA_FACING_ID facingId) {
        int facing = facingId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return i;
                }
            }
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
        return 0;
    }

    /**
     * 初始化录制参数与美颜
     * */
    private void setupRecorder(GLSurfaceView preview){
        PLCameraSetting cameraSetting = new PLCameraSetting();
        PLCameraSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacing();
        cameraSetting.setCameraId(cameraFacingId);
        // The preview is 4:3 at the 720p level, while encoding below uses the 480P_1 level at
        // 500,000 bps and 60 fps.
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1);
        videoEncodeSetting.setEncodingBitrate(500*1000);//单位:bps(这里的码率时通过Kbps换算而来)
        videoEncodeSetting.setEncodingFps(60);
        videoEncodeSetting.setIFrameInterval(100);
        videoEncodeSetting.setEncodingBitrateMode(PLVideoEncodeSetting.BitrateMode.BITRATE_PRIORITY);
        videoEncodeSetting.setHWCodecEnabled(true);
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);
        // One audio channel matches the mono microphone configuration above.
        audioEncodeSetting.setChannels(1);
        PLRecordSetting recordSetting = new PLRecordSetting();
        // Caps the summed duration of the recorded sections at 2000; this cap bounds each take.
        recordSetting.setMaxRecordDuration(2000);
        recordSetting.setVideoCacheDir(CachePaths.cacheDir);
        recordSetting.setVideoFilepath(CachePaths.recordFile);
        recorder = new PLShortVideoRecorder();
        recorder.setRecordStateListener(this);
        // null goes where the SDK takes its built-in face-beauty setting; frame processing here
        // runs through the filter listener instead.
        recorder.prepare(preview, cameraSetting, microphoneSetting, videoEncodeSetting
                , audioEncodeSetting
                , null
                , recordSetting);
        // The orientation comes from the index getCameraId finds for the chosen facing. For
        // CAMERA_FACING_3RD that is the first back camera.
        int cameraOrientation = getCameraOrientation(getCameraId(cameraFacingId));
        // The orientation and stateListener are given to the builder before it builds the
        // controller, so state reports start going to this activity.
        c_2.e_2 builder = new c_2.e_2(this);
        builder.a(cameraOrientation);
        //人脸识别状态回调
        builder.a(stateListener);
        beautyController = builder.a();
        //美颜参数初始化
        beautyController.a(0f);
        beautyController.c(0f);
        beautyController.i(0f);
        beautyController.b(0f);
        beautyController.d(0f);
        beautyController.e(4f);
        beautyController.a(d_2.origin.a().b());
        // Attached after the controller is built and configured, so the first drawn frame already
        // has a controller to pass through.
        recorder.setVideoFilterListener(new PLVideoFilterListener() {
            @Override
            public void onSurfaceCreated() {
                try {
                    // Errors are only logged so the render callback keeps running; onDrawFrame
                    // still checks previewFrame on its own.
                    beautyController.b();
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }
            }

            @Override
            public void onSurfaceChanged(int width, int height) {}

            @Override
            public void onSurfaceDestroy() {
                beautyController.a();
                // Clearing the buffer makes drawing after a recreated surface wait for a fresh
                // preview frame.
                previewFrame = null;
            }

            @Override
            public int onDrawFrame(int textureId, int viewWidth, int viewHeight, long timestampNs, float[] transformMatrix) {
                // Until a preview buffer exists, the camera texture id is returned unchanged.
                // Otherwise the id returned by the controller is drawn.
                if (previewFrame != null) {
                    return beautyController.b(previewFrame, textureId, viewWidth, viewHeight);
                }
                return textureId;
            }
        });
        recorder.setCameraPreviewListener(new PLCameraPreviewListener() {
            @Override
            public boolean onPreviewFrame(byte[] bytes, int w, int h, int rotation, int fmt, long timestampNs) {
                // Stores the reference to the latest buffer for onDrawFrame, overwriting the
                // previous one.
                previewFrame = bytes;
                return false;
            }
        });
    }
}
