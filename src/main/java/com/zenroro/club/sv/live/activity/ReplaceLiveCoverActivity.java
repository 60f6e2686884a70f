/*
 * Lets the streamer replace the live room cover by picking a picture, cropping it, optionally
 * editing it, then uploading the result. The picker, PhotoClipActivity and EditImageActivity are
 * chained through onActivityResult, whose last step stores the paths and flags the confirm button
 * reads. Confirming reads the file into imageBytes and goes through the handler to build the
 * parameters and start an asynchronous upload. The uploader's callbacks come back through the same
 * handler, and a successful reply returns the cover path and state to the caller. A cover state of
 * 1 hides the confirm button and leaves the picker unbound.
 */
package com.zenroro.club.sv.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.LiveStatusResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.core.jump.PictureSelectHelper;
import com.zenroro.club.sv.live.view.LiveCoverDialog;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.zenroro.club.sv.util.FileUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.StorageUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tendcloud.dot.DotOnclickListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ReplaceLiveCoverActivity extends BaseActivity implements View.OnClickListener, FileUploader.UploadListener {
    private ImageView coverImage;
    private RelativeLayout confirmButton;
    private RelativeLayout backButton;
    private TextView chooseImageText;
    private String coverUrl;
    /**
     * Bytes of the chosen file, filled by decodeImage and sent by uploadCover; it stays null until
     * a read succeeds.
     */
    private byte[] imageBytes;
    private String coverFilePath;
    /**
     * Editor flag read from the is_show extra; when set, confirming reopens the picker instead of
     * uploading.
     */
    private boolean isShow;
    private String editedPath;
    private boolean isImageEdited;
    private int coverState;
    /**
     * Set only once the editor returns OK; until then confirming closes the screen without setting
     * a result.
     */
    private boolean hasEditedImage;
    private LiveCoverDialog coverDialog;
    /**
     * Created on the activity's thread and bound to its looper, so messages sent from any thread
     * are handled on the main thread: 1 builds the parameters and uploads, 2 handles the server
     * reply, and 3 and 4 carry the length and progress.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addDeviceParams();
                    break;
                case 2:
                    String uploadInfo = "" + msg.arg1 + "" + msg.obj + "" + FileUploader.getInstance().getElapsedMillis() + "";
                    String str = (String) msg.obj;
                    // The reply string is the obj set in onUploadResult.
                    handleUploadResponse(str);
                    break;
                case 3:
                    break;
                case 4:
                    int progress = msg.arg1;
                    int totalLength = imageBytes.length;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void addDeviceParams() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        // Adds the platform name and the app version code to the auth parameters before uploading.
        map.put("deviceSystemName", "android");
        map.put("version_code", "" + LoginManager.getInstance().getVersionCode());
        uploadCover(map);
    }

    private void openPictureSelector() {
        PictureSelectHelper.openSelector(this, null);
    }

    private void decodeImage(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // An empty path does nothing; a failed read is only logged, so no upload starts and
            // the screen stays open.
            try {
                imageBytes = FileUtils.readBytes(filePath);
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                LogUtil.getInstance().logException(e);
            }
        }
    }

    protected void handleUploadResponse(String message) {
        LogUtil.getInstance().log(message);
        try {
            // Gson yields null for an empty body, which is reported as a network failure; a parse
            // error or a missing data object lands in the catch and shows a toast.
            LiveStatusResponse response = new Gson().fromJson(message, LiveStatusResponse.class);
            if (response == null) {
                CommonUtils.showToast(getResources().getString(R.string.fail_to_net));
            } else if (response.getResult() == 1) {
                // On result 1 the caller receives coverFilePath and the server's cover state as
                // extras, and the screen closes with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("live_cover_path", coverFilePath);
                intent.putExtra("live_cover_state", response.getData().getBg_statue());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                CommonUtils.showToast(response.getMsg());
            }
        } catch (Exception e) {
            CommonUtils.showToast("");
        }
    }

    public void initView() {
        coverImage = (ImageView) findViewById(R.id.livecover_img);
        backButton = (RelativeLayout) findViewById(R.id.topaddchat_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        chooseImageText = (TextView) findViewById(R.id.choice_img);
        confirmButton = (RelativeLayout) findViewById(R.id.yes_btn);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadImage(coverImage, coverUrl);
        }
        // Cover state 1 makes the screen view-only, with no confirm button and no click listener
        // on the choose-image text.
        if (coverState == 1) {
            confirmButton.setVisibility(View.GONE);
            chooseImageText.setText("");
        } else {
            chooseImageText.setText("");
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            chooseImageText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    public void startPhotoClip(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First step of the chain: the first selected picture goes to PhotoClipActivity for
        // cropping under request code 2.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            if (images.size() > 0) {
                startPhotoClip(images.get(0).getPath());
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String cropPath = data.getStringExtra("path");
            File outputFile = StorageUtils.createImageFile();
            String outputPath = outputFile.getAbsolutePath();
            // The cropped image goes to the editor, which writes into a new file from
            // StorageUtils; its reply comes back under 10026.
            EditImageActivity.start(this, cropPath, outputFile.getAbsolutePath(), 10026);
        } else if(requestCode == 10026 && resultCode == Activity.RESULT_OK) {
            hasEditedImage = true;
            // The editor reports both its output and the original file path; the preview shows the
            // output only if the image was actually edited.
            editedPath = data.getStringExtra("extra_output");
            isImageEdited = data.getBooleanExtra("image_is_edit", false);
            isShow = data.getBooleanExtra("is_show", false);
            coverFilePath = data.getStringExtra("file_path");
            if (isImageEdited) {
                //编辑过就用编辑过的图
                ImageLoader.loadImage(coverImage, editedPath);
            } else {
                ImageLoader.loadImage(coverImage, coverFilePath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topaddchat_back:
                finish();
                break;
            case R.id.choice_img:
                openPictureSelector();
                break;
            case R.id.yes_btn:
                // On confirm the edited output is uploaded if the image was edited; otherwise the
                // picker reopens when isShow is set, and the unedited file is uploaded when it is
                // not.
                if (hasEditedImage) {
                    if (isImageEdited) {
                        //编辑过就用编辑过的图
                        decodeImage(editedPath);
                    } else {
                        if (isShow) {
                            openPictureSelector();
                        } else {
                            decodeImage(coverFilePath);
                        }
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replacelive);
        coverUrl = getIntent().getStringExtra("live_cover_url");
        coverState = getIntent().getIntExtra("live_cover_state", 0);
        // The cover dialog shows whenever the live_cover preference is false or absent, since the
        // default is false.
        boolean isFirst = (boolean) UserManager.getInstance().getPrefs().get("live_cover", false);
        if (!isFirst) {
            coverDialog = new LiveCoverDialog(this);
            coverDialog.show();
        }
        initView();
    }

    @Override
    public void onUploadResult(int result, String responseMessage) {
        // Called by FileUploader, possibly off the main thread, so the reply is forwarded to the
        // handler rather than handled here.
        dismissProgressDialog();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = result;
        msg.obj = responseMessage;
        handler.sendMessage(msg);
    }

    @Override
    public void onTotalLength(int totalLength) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = totalLength;
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    private void uploadCover(HashMap<String, String> params) {
        // The upload is skipped only when the map has at most two entries and no bytes were read;
        // once addDeviceParams has added its two keys, the size test holds only when the auth
        // parameters contribute no further key.
        if (params.size() <= 2 && imageBytes.length == 0) {
            CommonUtils.showToast("");
            return;
        }
        loading();
        String url;
        // The endpoint depends on whether RoomManager reports the current room as a video room.
        if(RoomManager.getInstance().isVideo()) {
            url = "/live/anchor/change_roombg";
        } else {
            url = "/live/liveradio/change_roombg";
        }
        FileUploader uploader = FileUploader.getInstance();
        uploader.setListener(this);
        // The current time in milliseconds is the interface name passed to the uploader; this
        // activity receives its result, total length and progress callbacks.
        String interfaceName = "" + System.currentTimeMillis();
        uploader.uploadBytesAsync(imageBytes, interfaceName, "roombg", DomainConfig.getApiUrl(url), params);
    }
}
