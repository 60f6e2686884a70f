/*
 * Starts avatar verification, either by asking the server for the real-person check again or by
 * moving to a recording screen once camera, microphone and storage permissions are granted. The
 * realpersoncomplete extra read in onCreate decides which route startFaceAuth takes, and the edit
 * extra decides whether a cancel button or an avatar-upload button is shown. Uploading a new
 * avatar relies on picker results reaching AvatarUploader through onActivityResult, and its finish
 * callback leads straight back into startFaceAuth.
 */
package com.zenroro.club.sv.appfaceauth.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.AppfaceAuthResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.upload.AvatarUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;

public class AppfaceAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate before initView, so the upload button can open its picker and activity
     * results can be routed to it.
     */
    private AvatarUploader faceAuthManager;
    /**
     * A value of 1 sends startFaceAuth to the server verify request; any other value, including
     * the default 0 when the extra is missing, goes through the permission check.
     */
    private int realPersonComplete;
    private boolean editMode;


    /**
     * Posts type 1 with the auth params; a success that carries data opens the result screen with
     * that data and closes this one, while a success without data only closes the progress dialog.
     */
    private void requestRealPersonVerify() {
        loading(false);

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", "1");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/realPersonVerify"),
                new RequestParams(params),
                new ApiResponseHandler(AppfaceAuthResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            AppfaceAuthResponse res = (AppfaceAuthResponse) response;
                            if (res.getData() != null) {
                                Intent intent = new Intent(AppfaceAuthActivity.this, AppfaceAuthResultActivity.class);
                                intent.putExtra("data", res.getData());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }


    /**
     * 开启人脸识别认证
     */
    private void startFaceAuth() {
        if (realPersonComplete == 1) {
            requestRealPersonVerify();
        } else {
            // Camera, audio recording and storage are requested together under request code 100.
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List<String> grantedPermissions) {
                    // If the settings dialog cannot be shown, a toast asks the user to turn the
                    // permissions on by hand.
                    try {
                        AndPermission.defaultSettingDialog(AppfaceAuthActivity.this, requestCode).show();

                    } catch (Exception e) {
                        CommonUtils.showToast("请手动开启权限");
                    }
                }

                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    // Even with the permissions granted, the recording screen opens only when
                    // JumpHelper allows feature 6.
                    if (!JumpHelper.canAccessFeature(6))
                        return;
                    Intent intent = new Intent(AppfaceAuthActivity.this, AppfaceAuthRecordActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).checkPermission(this, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void initView() {
        TextView top_title = findViewById(R.id.top_title);
        RelativeLayout top_back = (RelativeLayout) findViewById(R.id.top_back);
        top_back.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        top_title.setText("头像认证");
        View startBtn = findViewById(R.id.activity_appface_auth_btn);
        View uploadBtn = findViewById(R.id.activity_appface_auth_update_appface_btn);
        View cancelBtn = findViewById(R.id.activity_appface_auth_cancel_btn);
        startBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // Edit mode shows a cancel prompt in place of the upload button, and only the visible
        // button gets a click listener.
        if (editMode) {
            cancelBtn.setVisibility(View.VISIBLE);
            uploadBtn.setVisibility(View.GONE);
            cancelBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        } else {
            cancelBtn.setVisibility(View.GONE);
            uploadBtn.setVisibility(View.VISIBLE);
            uploadBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are forwarded; cancelled picks are dropped, and the base class
        // implementation is not called.
        if (resultCode == RESULT_OK) {
            faceAuthManager.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_appface_auth_btn:
                startFaceAuth();
                break;
            case R.id.activity_appface_auth_update_appface_btn:
                this.faceAuthManager.openPicker();
                break;
            case R.id.activity_appface_auth_cancel_btn:
                // The negative button "去认证" restarts verification, while the positive button
                // "暂不认证" closes the screen.
                DefaultDialog dialog = new DefaultDialog(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessage("未通过头像认证，将失去首页推荐资格，错过更多异性交友的机会！");
                dialog.setNegativeButton("去认证", i -> {
                    dialog.dismiss();
                    startFaceAuth();
                });
                dialog.setPositiveButton("暂不认证", i -> {
                    dialog.dismiss();
                    finish();
                });
                dialog.show();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appface_auth);
        // When the avatar upload finishes, verification starts right away.
        faceAuthManager = new AvatarUploader(this, new UploadCallbackAdapter() {
            @Override
            public void onFinish() {
                startFaceAuth();
            }
        });
        // Both extras are read before initView, because the button layout depends on editMode.
        realPersonComplete = getIntent().getIntExtra("realpersoncomplete", 0);
        editMode = getIntent().getBooleanExtra("edit", false);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
