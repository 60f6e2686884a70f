// Stand-in for PictureSelector's PictureSelectionModel (not served): collects the picker settings and opens the
// picker for a result. Settings for cropping, compressing, zoom, sounds and grid size are taken and not used.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        config.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) { config.themeStyleId = themeStyleId; return this; }
    public PictureSelectionModel maxSelectNum(int n) { config.maxSelectNum = n; return this; }
    public PictureSelectionModel minSelectNum(int n) { config.minSelectNum = n; return this; }
    public PictureSelectionModel selectionMode(int mode) { config.selectionMode = mode; return this; }
    public PictureSelectionModel isCamera(boolean camera) { config.isCamera = camera; return this; }
    public PictureSelectionModel videoMinSecond(int seconds) { config.videoMinSecond = seconds; return this; }
    public PictureSelectionModel selectionMedia(List<LocalMedia> medias) {
        config.selectionMedias.clear();
        if (medias != null) {
            config.selectionMedias.addAll(medias);
        }
        return this;
    }
    public PictureSelectionModel imageSpanCount(int n) { return this; }
    /**
     * From here on, each setter returns the model and drops its value, as do the kinds named at
     * the top; preview, GIF, sex and override sizes are dropped as well.
     */
    public PictureSelectionModel sex(int sex) { return this; }
    public PictureSelectionModel previewImage(boolean b) { return this; }
    public PictureSelectionModel previewVideo(boolean b) { return this; }
    public PictureSelectionModel enablePreviewAudio(boolean b) { return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { return this; }
    public PictureSelectionModel enableCrop(boolean b) { return this; }
    public PictureSelectionModel compress(boolean b) { return this; }
    public PictureSelectionModel synOrAsy(boolean b) { return this; }
    public PictureSelectionModel glideOverride(int w, int h) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }
    public PictureSelectionModel hideBottomControls(boolean b) { return this; }
    public PictureSelectionModel isGif(boolean b) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean b) { return this; }
    public PictureSelectionModel showCropFrame(boolean b) { return this; }
    public PictureSelectionModel showCropGrid(boolean b) { return this; }
    public PictureSelectionModel openClickSound(boolean b) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }

    /** Opens the picker; the chosen media come back to onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        // With no activity, as when create was given a detached fragment, nothing opens and no
        // result ever arrives.
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        // The picker here is PictureSelectorActivity, which gets the whole settings object as one
        // extra.
        Intent intent = new Intent(activity, PictureSelectorActivity.class).putExtra(PictureConfig.EXTRA_CONFIG, config);
        if (selector.getFragment() != null) {
            selector.getFragment().startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
