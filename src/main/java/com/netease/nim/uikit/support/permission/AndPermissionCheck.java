/*
 * Checks and requests Android runtime permissions and reports the outcome to the one
 * AndPermissionCheckListener given at construction. checkPermission is the general path: before
 * Android M it probes the camera and microphone directly. From M on, it asks the AndPermission
 * library, requests what is missing and re-checks the real state in both callbacks. Overlay
 * permission has separate paths: one only checks through SystemAlertWindowChecker, and the other
 * requests through the library and confirms with an app-ops query made through reflection. Static
 * helpers test single permissions or groups without the listener, and every onFailed call is
 * wrapped so a throw shows a toast instead.
 */
package com.netease.nim.uikit.support.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.permission.MicrophoneUtil;
import com.zenroro.club.sv.util.permission.CameraPermissionChecker;
import com.zenroro.club.sv.util.permission.overlay.SystemAlertWindowChecker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingDialog;

import java.lang.reflect.Method;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AndPermissionCheck {

    /**
     * Receives every result; it is never null-checked, so a null listener fails at the first
     * report.
     */
    private AndPermissionCheckListener listener;
    /**
     * Set only by checkSystemAlertWindowPermission; held weakly so this object does not keep the
     * context alive.
     */
    private WeakReference<Context> context;
    /**
     * Permission groups for passing to checkPermission or lacksPermissions; both arrays are public
     * and mutable.
     */
    public static String[] permissionsReadWrite = { "android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
    public static String[] permissionsLocation = { "android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"};
    public AndPermissionCheck(AndPermissionCheckListener listener) {
        this.listener = listener;
    }

    /**
     * 检测松手浮窗的权限
     */
    public void checkSystemAlertWindowPermission(final Context context, final int requestCode) {
        // The weak reference is read at once while the caller still holds the context, so get()
        // returns it here.
        this.context = new WeakReference<>(context);
        final List<String> handlerPermissions = new ArrayList<>();
        handlerPermissions.add("android.permission.SYSTEM_ALERT_WINDOW");
        boolean isGranted = SystemAlertWindowChecker.getInstance().hasPermission(this.context.get());
        // A missing permission is reported as failed; no request is made.
        if (isGranted) {
            // Both outcomes pass the one-item list of the overlay permission, not a list built
            // from the check.
            listener.onSucceed(requestCode, handlerPermissions);
        } else {
            try {
                listener.onFailed(requestCode, handlerPermissions);
            } catch (Exception e) {
                CommonUtils.showToast("请手动开启权限");
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) through reflection with the calling uid and
     * this package. Only MODE_ALLOWED gives true. Any other mode, any reflection or invoke error,
     * and any API level below KITKAT give false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = manager.getClass();
            try {
                Class.forName(manager.getClass().getName());
                Method dispatchMessage = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid() gives the uid of the process making the current binder
                // call, or this process's own uid when no call is in progress.
                int property =  (Integer) dispatchMessage.invoke(manager,op, Binder.getCallingUid(), context.getPackageName());
                Log.e("399"," property: "+property);
                if(property==AppOpsManager.MODE_ALLOWED){
                    return  true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.e("399", "Below API 19 cannot invoke!");
        }
        return false;
    }


    /**
     * From KITKAT on, asks app ops through checkOp. Below that, it tests one bit of the
     * application flags: flags containing 1 << 27 (134217728) give true, and any other flags give
     * false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24); // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW.
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * True only for PERMISSION_DENIED, the one result of checkSelfPermission besides
     * PERMISSION_GRANTED.
     */
    public static boolean lacksPermission(Context mContexts, String permission) {
        return ContextCompat.checkSelfPermission(mContexts, permission) == PackageManager.PERMISSION_DENIED;
    }
    /**
     * Stops at the first missing permission; an empty array returns false.
     */
    public static boolean lacksPermissions(Context mContexts, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(mContexts, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测松手浮窗的权限
     */
    private void toAndPermissionCheckSystemAlertWindow(final Context context, final int requestCode) {
        try {

            final List<String> handlerPermissions = new ArrayList<>();
            handlerPermissions.add("android.permission.SYSTEM_ALERT_WINDOW");
            boolean canDrawOverlays = AndPermission.hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
            if (canDrawOverlays) {
                listener.onSucceed(requestCode, handlerPermissions);
            } else {
                Request request = AndPermission.with(context);
                request.requestCode(requestCode);
                request.permission(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"});
                request.callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                if(isFloatWindowOpAllowed(context)){
                                    listener.onSucceed(requestCode, handlerPermissions);
                                }else{
                                    try {
                                        listener.onFailed(requestCode, handlerPermissions);
                                    } catch (Exception e) {
                                        CommonUtils.showToast("请手动开启权限");
                                    }
                                }

                            }
                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                if(isFloatWindowOpAllowed(context)){
                                    listener.onSucceed(requestCode, handlerPermissions);
                                }else{
                                    try {
                                        listener.onFailed(requestCode, handlerPermissions);
                                    } catch (Exception e) {
                                        CommonUtils.showToast("请手动开启权限");
                                    }
                                }

                            }
                        });
                // The parameter is named requestCode1 because a lambda parameter may not reuse the
                // name of the enclosing requestCode parameter; the listener still gets the outer
                // requestCode.
                request.rationale((requestCode1, rationale) -> {
                    if(isFloatWindowOpAllowed(context)){
                        listener.onSucceed(requestCode, handlerPermissions);
                    }else{
                        AndPermission.rationaleDialog(context, rationale).show();
                    }

                });
                request.start();
            }
        } catch (Exception e) {
            SettingDialog settingDialog = AndPermission.defaultSettingDialog(context);
            settingDialog.setTitle("友好提醒");
            settingDialog.setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能");
            settingDialog.setPositiveButton("好，去设置");
            settingDialog.show();

        }
    }




    /**
     * handlerPermissions copies the varargs into a List. From M on, the listener receives this
     * full requested list on success and on failure, not the granted or denied subset.
     */
    public void checkPermission(Context context,int code,String... permissions){
        final List<String> handlerPermissions = new ArrayList<>();
        for(String p:permissions){
            handlerPermissions.add(p);
        }
        final int version = Build.VERSION.SDK_INT;
        // Before M, permissions are granted at install, so only the camera and microphone are
        // probed for real use, and any other permission counts as granted. The first unusable
        // device reports onFailed with a null list and returns; for example, {CAMERA,
        // RECORD_AUDIO} with a blocked camera fails without testing the microphone.
        if (version < Build.VERSION_CODES.M) {
                for(String permission:handlerPermissions){
                    if(permission.equals("android.permission.CAMERA")){
                        if(!CameraPermissionChecker.isCameraAvailable(context)){
                            try {
                                listener.onFailed(code, null);
                            } catch (Exception e) {
                                CommonUtils.showToast("请手动开启相机权限");
                            }
                            return;
                        }

                    }else if(permission.equals("android.permission.RECORD_AUDIO")){
                        if(!MicrophoneUtil.isMicrophoneAvailable(context)) {
                            try {
                                listener.onFailed(code, null);
                            } catch (Exception e) {
                                CommonUtils.showToast("请手动开启录音权限");
                            }
                            return;
                        }
                    }
                }
               listener.onSucceed(code, handlerPermissions);
        }else{
            // Every permission must be held for this shortcut; if one is missing, the whole array
            // goes to the request.
            if (AndPermission.hasPermission(context, permissions)) {
                listener.onSucceed(code, handlerPermissions);
            } else {
                Request request = AndPermission.with(context);
                request.requestCode(code);
                request.permission(permissions);
                request.callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                // Both callbacks ignore the library's list and re-check every
                                // permission, so a partial grant still ends in onFailed, and only
                                // a full grant ends in onSucceed.
                                if (AndPermission.hasPermission(context, permissions)) {
                                    listener.onSucceed(requestCode, handlerPermissions);
                                } else {
                                    try {
                                        listener.onFailed(requestCode, handlerPermissions);
                                    } catch (Exception e) {
                                        CommonUtils.showToast("请手动开启权限");
                                    }
                                }
                            }
                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions){
                                if (AndPermission.hasPermission(context, permissions)) {
                                    listener.onSucceed(requestCode, handlerPermissions);
                                } else {
                                    try {
                                        listener.onFailed(requestCode, handlerPermissions);
                                    } catch (Exception e) {
                                        CommonUtils.showToast("请手动开启权限");
                                    }
                                }

                            }
                        });
                // Shows the library's rationale dialog, built from the rationale the library
                // passes in.
                request.rationale((requestCode, rationale) -> AndPermission.rationaleDialog(context, rationale).show());
                request.start();
            }
        }

    }

    /**
     * onFailed may throw; every call in this class wraps it and shows a toast when it does.
     */
    public static interface AndPermissionCheckListener{
        public void onSucceed(int requestCode, List<String> grantedPermissions);
        public void onFailed(int requestCode, List<String> deniedPermissions) throws Exception;
    }
}
