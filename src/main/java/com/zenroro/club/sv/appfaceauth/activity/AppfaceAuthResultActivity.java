/*
 * Shows the outcome of avatar verification in one of three states: pending manual review, success,
 * or failure. Failure also offers an avatar change and a manual-review request. onCreate builds
 * the AvatarUploader, then showResult binds the views and renders the record passed from the
 * recording screen, or fetches one from realPersonShow when none was passed. After an avatar
 * upload, onFinish either returns to the recording screen or re-queries the status. A confirmed
 * manual-review request switches the screen to the pending state.
 */
package com.zenroro.club.sv.appfaceauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class AppfaceAuthResultActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Opens the picker, receives picker results through onActivityResult, and reports completion
     * to the onFinish callback built in onCreate.
     */
    private AvatarUploader helper;
    private TextView titleText,tipsText,updateButton,manualReviewButton;
    private ImageView iconImage,appfaceImage,videoImage;
    /**
     * tuid is optional and is sent to realPersonShow only when non-empty. from is "record" when
     * the recording screen opened this one.
     */
    private String tuid,from;

    /**
     * A result of 1 switches the screen to the pending-review state. Any other result changes
     * nothing on screen and shows the server's message.
     */
    private void requestManualReview(){
        // The request carries only the common auth parameters.
        HashMap<String, String> requestParams = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/goAvatarCheck"),
                new RequestParams(requestParams),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if(response.getResult() == 1){
                            // Passing null with true selects the pending branch, the only branch
                            // of renderResult that accepts null data.
                            renderResult(null,true);
                        }else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Re-queries the status with type "1" after an avatar upload. The progress dialog is dismissed
     * on both outcomes, and a result of 1 with no data leaves the screen as it was.
     */
    private void requestVerifyStatus(){
        loading(false);
        HashMap<String,String> params = CommonUtils.getAuthParams();
        params.put("type","1");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/realPersonVerify"), new RequestParams(params), new ApiResponseHandler(AppfaceAuthResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if(response.getResult() == 1){
                    AppfaceAuthResponse appfaceAuthResponse = (AppfaceAuthResponse) response;
                    if(appfaceAuthResponse.getData() != null){
                        renderResult(appfaceAuthResponse.getData(),false);
                    }
                }else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Used when no record came with the intent; a successful response renders exactly like a
     * passed-in record.
     */
    public void loadRealPersonShow(){
        HashMap<String,String> params = CommonUtils.getAuthParams();
        if(!TextUtils.isEmpty(tuid)) {
            params.put("tuid",tuid);
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/realPersonShow"), new RequestParams(params), new ApiResponseHandler(AppfaceAuthResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1){
                    AppfaceAuthResponse appfaceAuthResponse = (AppfaceAuthResponse) response;
                    if(appfaceAuthResponse.getData() != null){
                        renderResult(appfaceAuthResponse.getData(),false);
                    }
                }else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the uploader, so a canceled pick changes nothing.
        if(resultCode == RESULT_OK) {
            helper.onActivityResult(requestCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.top_back:
                finish();
                break;
            // The update and manual-review buttons get this listener only in the failure branch of
            // renderResult, so these cases fire only from that state.
            case R.id.appface_auth_result_update_btn:
                helper.openPicker();
                break;
            case R.id.appface_auth_result_man_btn:
                // The request is sent only after the positive button is pressed; cancel just
                // closes the dialog.
                final DefaultDialog dialog = new DefaultDialog(this);
                dialog.setMessage("提交人工审核前，请确保头像和人脸识别图像为同一个人，否则将被驳回");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("提交人工审核", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestManualReview();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appface_auth_result);
        tuid = getIntent().getStringExtra("tuid");
        // Created before showResult, so the update button can use it as soon as a failure is
        // rendered.
        helper = new AvatarUploader(this,new UploadCallbackAdapter() {
            @Override
            public void onFinish() {
                if(from != null && from.equals("record")){
                    // When canAccessFeature(6) returns false, nothing further happens and this
                    // screen stays open.
                    if (!JumpHelper.canAccessFeature(6)) {
                        return;
                    }
                    Intent intent = new Intent(AppfaceAuthResultActivity.this,AppfaceAuthRecordActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    // Any other origin stays here and renders the fresh status.
                    requestVerifyStatus();
                }
            }
        });
        // May be null when the screen is opened without a record; showResult then fetches one.
        AppfaceAuthResponse.AppfaceAuthData appfaceAuthData = (AppfaceAuthResponse.AppfaceAuthData) getIntent().getSerializableExtra("data");
        // Assigned after the uploader is built; onFinish reads the field only when an upload
        // completes, so it sees this value.
        from = getIntent().getStringExtra("from");
        showResult(appfaceAuthData);
    }

    /**
     * Must run before any renderResult call because it assigns the view fields that renderResult
     * writes to. The title and tips start empty until a record is rendered.
     */
    public void showResult(AppfaceAuthResponse.AppfaceAuthData data){
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
        topBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        topTitle.setText("头像认证");
        titleText = (TextView) findViewById(R.id.appface_auth_result_title);
        titleText.setText("");
        tipsText = (TextView) findViewById(R.id.appface_auth_result_tips);
        tipsText.setText("");
        iconImage = (ImageView) findViewById(R.id.appface_auth_result_icon);
        videoImage = (ImageView) findViewById(R.id.appface_auth_result_video_img);
        appfaceImage = (ImageView) findViewById(R.id.appface_auth_result_appface);
        updateButton = (TextView) findViewById(R.id.appface_auth_result_update_btn);
        manualReviewButton = (TextView) findViewById(R.id.appface_auth_result_man_btn);
        manualReviewButton.setText(Html.fromHtml("认证总是失败？<font color='#ff3473'>点我人工审核 ></font>"));
        if(data != null) {
            renderResult(data,false);
        }else {
            loadRealPersonShow();
        }
    }

    /**
     * Reason 2 or a manual submission shows the pending state and hides both buttons; reason 1
     * shows success; any other reason shows failure with both buttons. The else branch
     * dereferences data, which is safe only because every call with isTransferManual false passes
     * non-null data.
     */
    private void renderResult(AppfaceAuthResponse.AppfaceAuthData data,boolean isTransferManual){
        if(isTransferManual || (data != null && data.getReason()==2)){
            iconImage.setVisibility(View.GONE);
            titleText.setText("提交成功！人工审核中");
            tipsText.setText("（预计1~2个工作日完成审核）");
            updateButton.setVisibility(View.GONE);
            manualReviewButton.setVisibility(View.GONE);
        }else {
            iconImage.setVisibility(View.VISIBLE);
            if(data.getReason() == 1){
                titleText.setText("头像认证成功");
                tipsText.setText("（人脸信息与头像相似度高，确认头像为本人）");
                iconImage.setImageResource(R.drawable.appface_auth_success);
                updateButton.setVisibility(View.GONE);
                manualReviewButton.setVisibility(View.GONE);
            }else {
                titleText.setText("抱歉，头像认证失败");
                tipsText.setText("（人脸信息与头像相似度低，请更换你的头像）");
                iconImage.setImageResource(R.drawable.appface_auth_fail);
                updateButton.setVisibility(View.VISIBLE);
                manualReviewButton.setVisibility(View.VISIBLE);
                updateButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
                manualReviewButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            }
        }
        // The manual-review path passes null, so it keeps the images loaded earlier.
        if(data != null) {
            // The recorded face image is shown clear unless the config turns video off (novideo)
            // and is blurred otherwise. The avatar is always shown clear.
            if (!UserManager.getInstance().isMuted()) {
                ImageLoader.loadImage(videoImage, data.getRealPerson_img());
            } else {
                ImageLoader.loadBlurImage(videoImage, data.getRealPerson_img());
            }
            ImageLoader.loadImage(appfaceImage, data.getAppface_img());
        }
    }
}
