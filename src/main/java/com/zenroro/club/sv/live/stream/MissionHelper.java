/*
 * Handles pushed mission invites and the entry into the mission screen through static state.
 * showMissionById automatically denies an invite on the server when the user is busy, that is, in
 * a room, on one of several screens, in an AV call or already viewing an invite. Otherwise it
 * fetches the mission and shows it in a MissionInviteDialog over the top activity.
 * fetchMissionList loads mission data one request at a time, checks camera, microphone and storage
 * permissions, then opens MissionActivity. The static missionDialog holds the single visible
 * invite, and dismissMissionDialog clears it so the next invite can show.
 */
package com.zenroro.club.sv.live.stream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.MissionGetResponse;
import com.zenroro.club.sv.bean.http.MissionResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.mission.activity.MissionActivity;
import com.zenroro.club.sv.mission.activity.MissionApplyActivity;
import com.zenroro.club.sv.mission.view.MissionInviteDialog;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleCommentActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.permission.CameraPermissionChecker;
import com.zenroro.club.sv.util.permission.MicrophoneUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class MissionHelper {
    /**
     * Blocks overlapping list fetches; both response callbacks reset it before anything else.
     */
    private static boolean isRequesting = false;
    /**
     * The one invite dialog; when it is non-null and showing, the user counts as busy and new
     * invites are denied.
     */
    private static MissionInviteDialog missionDialog;

    public static void showMissionById(String id) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return;
        }
        // The class strings are compared exactly, so only these activity classes themselves count
        // as busy, not their subclasses.
        String className = activity.getClass().toString();
        if (RoomManager.getInstance().isInRoom()
                || className.equals(RoomPlayerActivity.class.toString())
                || className.equals(RoomStartLiveActivity.class.toString())
                || className.equals(SweetCircleCommentActivity.class.toString())
                || className.equals(MissionApplyActivity.class.toString())
                || AgoraAVChatManager.getInstance().hasCallState()
                || (missionDialog != null && missionDialog.isShowing())) {
            // 上面的情况，都拒绝同意任务邀约
            denyMission(id);
            return;
        }
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("id", "" + id);
        // Only result 1 with data shows a dialog; other replies and network failures are dropped
        // without any message.
        HttpApiClient.postRequest( DomainConfig.getApiUrl("/social/mission/get"), new RequestParams(params), new ApiResponseHandler(MissionGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MissionGetResponse res = (MissionGetResponse) response;
                    if (res.getData() != null) {
                        // The top activity is read again because it may have changed while the
                        // request was running.
                        Activity activity = ActivityStack.getTopActivity();
                        if (activity == null) {
                            return;
                        }
                        // Checked again because another invite may have opened while this one was
                        // loading; the later one is denied.
                        if (missionDialog != null && missionDialog.isShowing()) {
                            denyMission(id);
                            return;
                        }
                        missionDialog = new MissionInviteDialog(new WeakReference<Context>(activity), res.getData(), id);
                        // Dismissing by any means clears the static reference, so the dialog and
                        // its activity are not kept.
                        missionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dismissMissionDialog();
                            }
                        });
                        missionDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Result 1 with data and a live context leads to the permission check. Result -3 shows the
     * server message in a one-button dialog, and falls back to a toast if the dialog fails. Any
     * other result only toasts the message.
     */
    public static void fetchMissionList(final WeakReference<Context> reference) {
        if (!JumpHelper.canAccessFeature(4)) return;
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest( DomainConfig.getApiUrl("/social/mission/"), new RequestParams(params), new ApiResponseHandler(MissionResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                isRequesting = false;
                super.onFailure(error);
                Context context = reference.get();
                if (context != null) {
                    CommonUtils.showToast(context.getString(R.string.fail_to_net));
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                isRequesting = false;
                if (response.getResult() == 1) {
                    MissionResponse res = (MissionResponse) response;
                    if (res.getData() != null && reference.get() != null) {
                        checkPermissionsAndStart(reference, res.getData());
                    }
                } else if (response.getResult() == -3) {
                    try {
                        final DefaultDialog dialog = new DefaultDialog(reference.get());
                        dialog.setMessage(response.getMsg());
                        dialog.setPositiveButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                        CommonUtils.showToast(response.getMsg());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    /**
     * From Android M on, the four permissions are requested at runtime with request code 100; if
     * all are granted the mission starts, and a denial opens the settings dialog. Below M, the
     * camera and then the microphone are probed, and a toast names the first one that is
     * unavailable.
     */
    private static void checkPermissionsAndStart(final WeakReference<Context> reference, final MissionResponse.MissionData data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermissionCheck check = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermission) {
                    startMissionActivity(reference, data);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermission) {
                    AndPermission.defaultSettingDialog(reference.get()).show();
                }
            });
            check.checkPermission(reference.get(), 100,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (!CameraPermissionChecker.isCameraAvailable(reference.get())) {
                CommonUtils.showToast("您的相机不可用,请检查相机是否被禁用");
            } else if (!MicrophoneUtil.isMicrophoneAvailable(reference.get())) {
                CommonUtils.showToast("您的麦克风不可用,请检查麦克风是否被禁用");
            } else {
                startMissionActivity(reference, data);
            }
        }
    }

    private static void startMissionActivity(WeakReference<Context> reference, MissionResponse.MissionData data) {
        // The context may be gone by the time a permission callback runs; in that case nothing
        // starts.
        Context context = reference.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MissionActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * The deny request is posted and its reply is not checked.
     */
    private static void denyMission(String id) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("id", id);
        params.put("self", "0");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/mission/deny"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class));
    }

    /**
     * When called from the dialog's own dismiss listener, isShowing is already false, so dismiss
     * is not entered again. Errors from dismiss are printed, and the reference is cleared in every
     * case.
     */
    public static void dismissMissionDialog() {
        if (missionDialog != null) {
            try {
                if (missionDialog.isShowing()) missionDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            missionDialog = null;
        }
    }
}
