package com.zenroro.club.sv.jump;

import android.app.Activity;

import com.axiaodiao.huacha.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Opens the picture selector for one image. The result comes back to the activity under
 * PictureConfig.CHOOSE_REQUEST (188), read with PictureSelector.obtainMultipleResult.
 */
public class ImagePicker {

    /**
     * selected, when not null, is shown as already chosen.
     */
    public static void pickImage(Activity activity, List<LocalMedia> selected) {
        open(activity, selected, false);
    }

    /**
     * Same picker with the camera entry shown first, for taking a new photo.
     */
    public static void takePhoto(Activity activity, List<LocalMedia> selected) {
        open(activity, selected, true);
    }

    private static void open(Activity activity, List<LocalMedia> selected, boolean camera) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(camera)
                .selectionMedia(selected)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
