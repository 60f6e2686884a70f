package com.zenroro.club.sv.util.permission;

import android.content.Context;
import android.hardware.Camera;

/**
 * Whether the camera can be opened now: a granted permission can still be refused by the device
 * or held by another app.
 */
public class CameraPermissionChecker {

    public static boolean isCameraAvailable(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
