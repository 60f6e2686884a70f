package com.zenroro.club.sv.util;

import android.app.Activity;

import java.io.File;

/**
 * Holds the file a camera capture of this screen is written to.
 */
public class ActivityHelper {

    private final File captureFile;

    public ActivityHelper(Activity activity) {
        captureFile = new File(activity.getExternalCacheDir(), "capture.jpg");
    }

    public String getCapturePath() {
        return captureFile.getAbsolutePath();
    }
}
