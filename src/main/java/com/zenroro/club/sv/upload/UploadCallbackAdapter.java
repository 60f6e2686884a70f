/*
 * Supplies empty defaults for UploadCallback, shows a toast with the error code, and adds
 * onFinish, which AvatarUploader calls after the server accepts the avatar.
 */
package com.zenroro.club.sv.upload;

import com.zenroro.club.sv.util.CommonUtils;

import java.util.List;

public class UploadCallbackAdapter implements ImageUploader.UploadCallback {

	@Override
	public void onAllSuccess(List<String> results) {

	}

	@Override
	public void onSuccess(String result) {

	}

	@Override
	public void onError(int result) {
		CommonUtils.showToast("上传失败:"+result);
	}

	@Override
	public void onProgress(int progress) {

	}

    public void onFinish(){

    }

}
