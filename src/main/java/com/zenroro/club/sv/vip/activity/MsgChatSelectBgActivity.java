/*
 * Lets the user change the chat background. When the launching intent carries a toUid extra, the
 * change applies to one conversation; without it, it applies to chats in general. Three routes
 * lead to the server. Choosing a preset opens MsgChatSelectBgNetActivity with the same toUid.
 * Choosing a gallery image checks storage permissions, opens a single-image picker, uploads the
 * file and then posts its URL. The apply-to-all row posts with no background. onCreate must read
 * toUid before initView, because initView hides that row based on it and creates the uploader that
 * onActivityResult uses.
 */
package com.zenroro.club.sv.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.StringResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ChatBackgroundManager;
import com.zenroro.club.sv.upload.ImageUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

public class MsgChatSelectBgActivity extends BaseActivity implements View.OnClickListener{

    private MyItemLayout fromNetItem;
    private MyItemLayout fromLocalItem;
    private View allItem;
    /**
     * Created in initView; onActivityResult hands it the picked file, and its success callback
     * feeds the uploaded URL to setChatBackground.
     */
    private ImageUploader uploader;

    /**
     * Peer user id from the intent; null means the background is not tied to one conversation.
     */
    private String toUid;

    /**
     *
     * @param bgPath 为空时请求应用于全部聊天(all_flg)
     */
    private void setChatBackground(final String bgPath){
        // Shows the progress dialog; both response callbacks dismiss it.
        loading();

        HashMap<String,String> params = CommonUtils.getAuthParams();

        // Exactly one of bg or all_flg=1 is sent, never both.
        if(!TextUtils.isEmpty(bgPath)) {
            params.put("bg",bgPath);
        }else {
            params.put("all_flg","1");
        }

        // touid is added whenever a peer is known, even in the all_flg case.
        if(toUid!=null){
            params.put("touid",toUid);
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/member/setChatbg"),
                new RequestParams(params), new ApiResponseHandler(StringResponse.class){

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                super.onFailure(error);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if(response.getResult()==1){
                    StringResponse stringResponse = (StringResponse)response;
                    // The result is applied globally when the request was apply-to-all or there is
                    // no peer. Only a non-empty path together with a peer binds it to that
                    // conversation. Example: toUid set and bgPath null still goes to
                    // applyBackground.
                    if(TextUtils.isEmpty(bgPath)||toUid==null){
                        ChatBackgroundManager.applyBackground(stringResponse.getData());
                    }else{
                        ChatBackgroundManager.bindBackground(toUid, stringResponse.getData());
                    }
                    CommonUtils.showToast("聊天背景更换成功");
                }else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("聊天背景");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        fromNetItem = (MyItemLayout)findViewById(R.id.chat_set_bg_from_net);
        fromLocalItem = (MyItemLayout)findViewById(R.id.chat_set_bg_from_local);

        allItem = findViewById(R.id.chat_set_bg_all);
        // The apply-to-all row is shown only when a peer is given; without a peer every successful
        // change already goes through applyBackground.
        if(toUid == null){
            allItem.setVisibility(View.GONE);
        }

        fromNetItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        fromLocalItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        allItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        uploader = new ImageUploader(new UploadCallbackAdapter(){

            @Override
            public void onError(int code) {
                // onActivityResult opened the progress dialog before uploading, so both outcomes
                // close it. The error toast appends the uploader's code.
                dismissProgressDialog();
                CommonUtils.showToast("上传失败 "+code);
            }

            @Override
            public void onSuccess(final String url) {
                // The dialog closes here and setChatBackground reopens it for the save request.
                dismissProgressDialog();
                setChatBackground(url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST matches the forResult request code used when opening the gallery.
        if(resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST){
            List<LocalMedia> imageList = PictureSelector.obtainMultipleResult(data);
            // An empty result is ignored. If several items come back, only the first is used,
            // although the picker is set to single selection.
            if(imageList.size()>0) {

                LocalMedia localMedia = imageList.get(0);
                loading();

                uploader.uploadFile(localMedia.getPath());

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.chat_set_bg_from_local:
                // Storage read and write permissions are checked with request code 100. If they
                // are denied, the permission library's settings dialog is shown instead of the
                // picker.
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int code, List<String> perms) {
                        com.yanzhenjie.permission.AndPermission.defaultSettingDialog(MsgChatSelectBgActivity.this, code).show();
                    }

                    @Override
                    public void onSucceed(int code, List<String> perms) {
                        // Opens an image-only gallery that needs exactly one pick, with no camera,
                        // crop or compression. The result comes back through onActivityResult
                        // under CHOOSE_REQUEST.
                        PictureSelector.create(MsgChatSelectBgActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)
                                .isCamera(false)
                                .isZoomAnim(true)
                                .enableCrop(false)
                                .compress(false)
                                .synOrAsy(true)
                                .glideOverride(160, 160)
                                .withAspectRatio(0, 0)
                                .hideBottomControls(false)
                                .isGif(false)
                                .minimumCompressSize(100)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }).checkPermission(this, 100, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            case R.id.chat_set_bg_from_net:
                //从网络选择
                Intent netIntent = new Intent(this, MsgChatSelectBgNetActivity.class);
                // Passes on the peer id, which may be null, so the preset screen saves for the
                // same target.
                netIntent.putExtra("toUid", toUid);
                startActivity(netIntent);
                break;
            case R.id.chat_set_bg_all:
                //新的聊天背景应用于所有聊天界面
                setChatBackground(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_chat_select_bg);
        toUid = getIntent().getStringExtra("toUid");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
