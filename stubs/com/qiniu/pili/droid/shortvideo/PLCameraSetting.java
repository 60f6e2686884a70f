package com.qiniu.pili.droid.shortvideo;

import android.hardware.Camera;

/**
 * Stand-in for Qiniu Pili short video's camera settings (the SDK is not served): the setters chain
 * (the stand-in opens no camera); hasCameraFacing asks Android's camera service.
 */
public class PLCameraSetting {

    public enum CAMERA_FACING_ID {
        CAMERA_FACING_BACK,
        CAMERA_FACING_FRONT,
        CAMERA_FACING_3RD
    }

    public enum CAMERA_PREVIEW_SIZE_RATIO {
        RATIO_4_3,
        RATIO_16_9
    }

    public enum CAMERA_PREVIEW_SIZE_LEVEL {
        PREVIEW_SIZE_LEVEL_720P,
        PREVIEW_SIZE_LEVEL_1200P
    }

    /** Whether the device has a camera facing that way (the third: a third camera). */
    public static boolean hasCameraFacing(CAMERA_FACING_ID facing) {
        int count = Camera.getNumberOfCameras();
        if (facing == CAMERA_FACING_ID.CAMERA_FACING_3RD) {
            return count > 2;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == (facing == CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
                return true;
            }
        }
        return false;
    }

    public PLCameraSetting setCameraId(CAMERA_FACING_ID facing) {
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
        return this;
    }
}
