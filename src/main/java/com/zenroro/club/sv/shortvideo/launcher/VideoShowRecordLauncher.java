/*
 * Starts short-video recording only after two gates. The first is the runtime permissions for
 * camera, microphone and storage. The second is a server check that the user has passed
 * real-person verification, and unverified users get a dialog leading to the verification screens
 * instead. fetchRecommendTopic asks the server for a recommended item and opens video playback
 * with it. Both flows share the static requesting flag, which blocks a second start while a
 * permission request or network call is pending.
 */
package com.zenroro.club.sv.shortvideo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.StringResponse;
import com.zenroro.club.sv.bean.http.VerifyResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.videoshow.activity.VideoShowRecordActivity;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

import java.util.HashMap;
import java.util.List;

public class VideoShowRecordLauncher {

    /**
     * True from the start of a flow until its permission denial or network response arrives. While
     * it is set, both public entry points return at once, so a tap during an unanswered request is
     * dropped.
     */
    private static boolean requesting = false;

    public static void startRecord(final Context context) {
        // A null topic id means no topic is attached; it is still placed in the intent under
        // topic_id.
        requestPermissionAndRecord(context, null);
    }

    public static void requestPermissionAndRecord(final Context context, final String topicId) {
        if (requesting) {
            return;
        }
        requesting = true;
        // On grant, the flow moves on to the verification request with requesting still true. On
        // denial, the flag is cleared and the permission settings dialog is offered, with a toast
        // as the fallback if that dialog throws.
        AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                verifyAndRecord(context, topicId);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                requesting = false;
                try {
                    com.yanzhenjie.permission.AndPermission.defaultSettingDialog(context).show();
                } catch (Exception e) {
                    CommonUtils.showToast("请手动开启权限");
                }
            }
        });
        // 100 is the request code handed back to the listener, which does not use it.
        andPermissionCheck.checkPermission(context, 100, "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * 检测用户通过实人认证，则正式开始录制小视频
     */
    private static void verifyAndRecord(final Context context, final String topicId) {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        final RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/verify"), params, new ApiResponseHandler(VerifyResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                requesting = false;
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                // The flag is cleared before any branching, so every response, whether a success
                // or an error result, lets the user start again.
                requesting = false;
                // A result of 1 marks success, and any other value shows the server's message. A
                // success whose data is null shows nothing.
                if (resp.getResult() == 1) {
                    final VerifyResponse verifyResponse = (VerifyResponse) resp;
                    if (verifyResponse.getData() != null) {
                        // Any realpersonverify value other than 1 blocks recording. In the dialog,
                        // 2 opens the result screen, and every other value opens the verification
                        // screen with realpersoncomplete passed along; for example, 0 leads to
                        // AppfaceAuthActivity.
                        if (verifyResponse.getData().getRealpersonverify() != 1) {
                            final DefaultDialog dialog = new DefaultDialog(context);
                            // The dialog can be closed only through its two buttons.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessage("通过头像认证后，才可发布小视频");
                            dialog.setPositiveButton("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (verifyResponse.getData().getRealpersonverify() == 2) {
                                        Intent intent = new Intent(context, AppfaceAuthResultActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, AppfaceAuthActivity.class);
                                        intent.putExtra("realpersoncomplete", verifyResponse.getData().getRealpersoncomplete());
                                        context.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.setNegativeButton("暂不认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            Intent i = new Intent(context, VideoShowRecordActivity.class);
                            i.putExtra("topic_id", topicId);
                            // Only an Activity can receive the result under request code 30001;
                            // any other context starts the recorder without a result.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(i, 30001);
                            } else {
                                context.startActivity(i);
                            }
                        }
                    }
                } else {
                    CommonUtils.showToast(resp.getMsg());
                }
            }
        });
    }

    /**
     * 请求 /feed/vshow/gettj 并按返回数据跳转
     */
    public static void fetchRecommendTopic(final Context context) {
        // This shares the flag with the recording flow, so a pending permission or verification
        // step also blocks this call, and the reverse is true as well.
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<String, String> map = CommonUtils.getAuthParams();
        final RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/vshow/gettj"), params, new ApiResponseHandler(StringResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                requesting = false;
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                requesting = false;
                if (resp.getResult() == 1) {
                    StringResponse stringResponse = (StringResponse) resp;
                    // The response's data string is passed unchanged to the playback jump.
                    JumpHelper.openVideoPlay(context, stringResponse.getData());
                } else {
                    CommonUtils.showToast(resp.getMsg());
                }
            }
        });
    }
}
