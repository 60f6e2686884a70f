/*
 * Gates the publish-post screen behind a real-name check. A call posts the auth params to the
 * verifyInfo_v2 endpoint and reads the response. Result 1 with data opens the publish activity,
 * result 1 without data shows a prompt to verify, -3 shows an under-review notice, and any other
 * result shows the server message. A static requesting flag blocks fast double taps and
 * overlapping calls until the network callback runs.
 */
package com.zenroro.club.sv.circle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.RealNameResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCirclePublicActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.tools.DoubleUtils;

import java.util.HashMap;

public class PublishGate {

    /**
     * Shared by every caller in the process. It is set before the request and cleared on failure,
     * on a destroyed activity, and at the end of onSuccess.
     */
    private static boolean requesting = false;

    public static void publish(final Activity activity){
        // Publishing without a topic puts a null topic_id extra on the intent.
        publishWithTopic(activity,null);
    }
    public static void publishWithTopic(final Activity activity,final String topic_id){
        // The call silently does nothing while a request is in flight or the tap counts as a fast
        // double click.
        if(DoubleUtils.isFastDoubleClick() || requesting)
            return;
        requesting = true;
        // The auth params from CommonUtils are the whole request body.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/verifyInfo_v2"), params, new ApiResponseHandler(RealNameResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(activity.getString(R.string.fail_to_net));
                requesting = false;
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // If the activity was destroyed during the request, the response is dropped. The
                // flag is still cleared so the next call is not blocked.
                if (activity.isDestroyed()) {
                    requesting = false;
                    return;
                }
                // Result 1 means the check succeeded. Non-null data means verified, and null data
                // means the user must still verify.
                if (response.getResult() == 1) {
                    RealNameResponse uploadResponse = (RealNameResponse) response;
                    if (uploadResponse.getData() != null) {
                        Intent intent = new Intent(activity, SweetCirclePublicActivity.class);
                        intent.putExtra("topic_id",topic_id);
                        // SINGLE_TOP reuses the publish activity if it is already on top instead
                        // of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The calling activity receives the new post under request code 100.
                        activity.startActivityForResult(intent, 100);
                    } else {
                        // The dialog cannot be dismissed by back or by touching outside, so only
                        // its two buttons close it.
                        final DefaultDialog dialog = new DefaultDialog(activity);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessage("通过实名认证后，才可发布动态，快去认证吧~");
                        dialog.setPositiveButton("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the real-name screen and closes the prompt. Publishing is
                                // not retried afterwards.
                                Intent intent = new Intent(activity, RealnameActivity.class);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else if (response.getResult() == -3) {
                    // Result -3 means verification is under review, shown as a blocking notice
                    // with one dismiss button.
                    final DefaultDialog dialog = new DefaultDialog(activity);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("你的实名认证正在审核中，通过后即可发布动态。");
                    dialog.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Any other result code shows the server's message as a toast.
                    CommonUtils.showToast(response.getMsg());
                }
                // Reached after every success branch, so a new publish attempt is allowed after
                // any answer.
                requesting = false;
            }
        });

    }
}
