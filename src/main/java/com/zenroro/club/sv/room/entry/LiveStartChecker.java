/*
 * Starts the anchor live flow. checkAnchor posts the auth params to the anchor-check endpoint, and
 * on result 1 passes the returned data to startLiveOrApply. startLiveOrApply asks for camera,
 * microphone and storage permissions. With permissions granted, state 1 opens the live start
 * screen with resolution and bitrate extras, and any other state opens the apply screen with the
 * data. A static flag stops a second check while one is running, and each exit path shown resets
 * it.
 */
package com.zenroro.club.sv.room.entry;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.http.RoomApplyResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.activity.LiveApplyActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class LiveStartChecker {
    /**
     * Set true when a check begins; every exit of the flow must reset it to false, or later calls
     * to checkAnchor return at once forever.
     */
    private static boolean inProgress = false;

    private static void startLiveOrApply(final WeakReference<Context> contextRef, final RoomApplyResponse.RoomApplyData applyData) {
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // Only state 1 launches the live start screen; every other value sends the user to
                // the apply screen with the whole data object as the "data" extra.
                if (applyData.getState() != 1) {
                    Intent applyIntent = new Intent(contextRef.get(), LiveApplyActivity.class);
                    applyIntent.putExtra("data", applyData);
                    contextRef.get().startActivity(applyIntent);
                } else {
                    Intent intent = new Intent(contextRef.get(), RoomStartLiveActivity.class);
                    // Room type is fixed at 2; the height, minimum bitrate and maximum bitrate are
                    // copied straight from the check response.
                    intent.putExtra("room_type", 2);
                    intent.putExtra("start_live_param_high_px", applyData.getHigh_px());
                    intent.putExtra("start_live_param_bitrate_min", applyData.getCode_rate_min());
                    intent.putExtra("start_live_param_bitrate_max", applyData.getCode_rate_max());
                    contextRef.get().startActivity(intent);
                }
                // Reset only after the screen is launched, so a new check is possible once this
                // flow has ended.
                inProgress = false;
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Reset before showing the settings dialog, so the user can tap again after
                // granting permissions there.
                inProgress = false;
                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(contextRef.get()).show();
            }
        }).checkPermission(contextRef.get(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns at once while another check is in flight.
     */
    public static void checkAnchor(final WeakReference<Context> contextRef) {
        if (inProgress) return;

        inProgress = true;
        // Feature 0 is checked before any network call; when it is refused the flag is released so
        // a later call can try again.
        if (!JumpHelper.canAccessFeature(0)) {
            inProgress = false;
            return;
        }

        // The shared auth params form the whole request body.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/anchor/check"), new RequestParams(params),
                new ApiResponseHandler(RoomApplyResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                inProgress = false;
                CommonUtils.showToast(contextRef.get().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                RoomApplyResponse res = (RoomApplyResponse) response;
                // Result 1 continues to the permission step; any other result shows the server
                // message and ends the flow.
                if (response.getResult() == 1) {
                    startLiveOrApply(contextRef, res.getData());
                } else {
                    inProgress = false;
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }
}
