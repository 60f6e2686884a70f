/*
 * Drives an avatar change from picking a photo to registering it on the server. openPicker starts
 * the photo picker, and the host activity must forward each result to onActivityResult. The picked
 * image goes through a crop screen (request 2), then an edit screen (request 10026), and the
 * resulting file is uploaded with ImageUploader. When that upload returns a storage key, the key
 * is posted to the appface photo endpoint. The caller's listener gets onSuccess with the key and,
 * once the server accepts it, onFinish.
 */
package com.zenroro.club.sv.upload;

import android.content.Intent;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.my.UserPhotoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ImagePicker;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.StorageUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AvatarUploader {
    private ImageUploader uploader;
    private BaseActivity activity;
    private UploadCallbackAdapter listener;

    public AvatarUploader(final BaseActivity activity, UploadCallbackAdapter listener) {
        this.activity = activity;
        this.listener = listener;
        // On success the key goes to the caller first, then to the server. On error the caller's
        // onError is not called; the dialog is dismissed and a toast shows the code.
        uploader = new ImageUploader(new UploadCallbackAdapter() {
            @Override
            public void onSuccess(String key) {
                if (AvatarUploader.this.listener != null) {
                    AvatarUploader.this.listener.onSuccess(key);
                }
                uploadAvatar(key);
            }

            @Override
            public void onError(int result) {
                activity.dismissProgressDialog();
                CommonUtils.showToast("上传失败: " + result);
            }
        });
    }

    // 发送给服务器，采用的是photo接口进行处理
    private void uploadAvatar(final String key) {
        // The progress dialog is dismissed on both network failure and server reply. onFinish
        // fires only when the server's result is 1; otherwise the server's message is shown.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("key", key);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/photo/uploadAppface"), new RequestParams(params), new ApiResponseHandler(UserPhotoResponse.class) {
            @Override
            public void onFailure(Throwable arg0) {
                activity.dismissProgressDialog();
                CommonUtils.showToast(activity.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse arg0) {
                activity.dismissProgressDialog();
                if (arg0.getResult() == 1) {
                    CommonUtils.showToast("头像更换成功");
                    if (AvatarUploader.this.listener != null) {
                        AvatarUploader.this.listener.onFinish();
                    }
                }else{
                    CommonUtils.showToast(arg0.getMsg());
                }
            }
        });
    }

    private void openClipActivity(String path) {
        Intent intent = new Intent(activity, PhotoClipActivity.class);
        intent.putExtra("path", path);
        // Request code 2 sends the crop result to the crop branch of onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Only the request code and data are taken, so the caller decides which results to forward.
     * Each step launches the next with its own request code, and a null data ends the chain at
     * that step.
     */
    public void onActivityResult(int requestCode, Intent data) {
        // 照片选择
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is cropped; an empty selection does nothing.
            if (medias.size()>0) {
                openClipActivity(medias.get(0).getPath());
            }
        }
        // 照片裁剪
        else if (requestCode == 2) {
            if (data != null) {
                String path = data.getStringExtra("path");
                File newFile = StorageUtils.createImageFile();
                // The editor writes to a new image file and answers with request code 10026.
                EditImageActivity.start(activity, path, newFile.getAbsolutePath(), 10026);
            }
        }
        // 照片编辑
        else if (requestCode == 10026) {
            if (data != null) {
                String outputPath = data.getStringExtra("extra_output");
                boolean isChanged = data.getBooleanExtra("image_is_edit", false);
                boolean isExit = data.getBooleanExtra("is_show", false);
                // An edited image uploads the editor's output. An unedited one with "is_show" set
                // reopens the picker. Otherwise the unedited file given in "file_path" is
                // uploaded.
                if (isChanged) { // 改变
                    startUpload(outputPath);
                } else {
                    if (isExit) {
                        openPicker();
                    } else {
                        // 直接上传
                        startUpload(data.getStringExtra("file_path"));
                    }
                }
            }
        }
    }

    private void startUpload(String path) {
        // uploadFile reads the bytes synchronously and queues the submit, and loading() then shows
        // the dialog that the response paths dismiss.
        uploader.uploadFile(path);
        activity.loading();
    }

    public void openPicker() {
        ImagePicker.takePhoto(activity, null);
    }
}
