/*
 * Starts the PictureSelector gallery limited to images, in single-selection mode with exactly one
 * pick allowed and no camera entry. The result goes to the activity's onActivityResult under
 * PictureConfig.CHOOSE_REQUEST.
 */
package com.zenroro.club.sv.core.jump;

import android.app.Activity;

import com.axiaodiao.huacha.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Opens the gallery for one image; the pick comes back to the activity with request code 188.
 */
public class PictureSelectHelper {

    public static void openSelector(Activity activity, List<LocalMedia> selected) {
        // selected marks the pictures already chosen, so the gallery opens with them ticked.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .selectionMedia(selected)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
