/*
 * Shows a share reward summary with three buttons and, on confirm, fetches invitation share
 * settings from the server and hands them to ShareHandler. The constructor builds the views and
 * the reward text, and onClick routes each button by its view id. Confirm calls loadInviteShare,
 * whose success callback calls shareInvite, which shares and then dismisses. The stored context is
 * used for the toast strings, for launching the web page and for building the ShareHandler.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.bean.http.InvitationShareResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.share.ShareHandler;
import com.zenroro.club.sv.share.ShareReporter;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.HashMap;

public class ShareRewardDialog extends Dialog implements View.OnClickListener{
    private TextView contentText;
    private View confirmButton = null;
    private View closeButton = null;
    private TextView shareButton = null;

    /**
     * Kept so that activities can be started, strings read and the ShareHandler built after the
     * constructor has returned.
     */
    private Context context;

    public ShareRewardDialog(final Context context, int sweetBean, int coins) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_share_reword);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            TextView titleText = (TextView) findViewById(R.id.dialog_share_reword_title);
            contentText = (TextView) findViewById(R.id.dialog_share_reword_content);
            confirmButton = findViewById(R.id.dialog_share_reword_btn);
            closeButton = findViewById(R.id.dialog_share_reword_close);
            shareButton = (TextView) findViewById(R.id.dialog_share_reword_to_share);
            // The share button label comes from the "invite_tips" preference and defaults to an
            // empty string; a stored null is also replaced by "".
            String inviteUrl = (String) UserManager.getInstance().getPrefs().get("invite_tips","");
            if(inviteUrl==null){
                shareButton.setText("");
            }else{
                shareButton.setText(inviteUrl);
            }
            confirmButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            // The reward text depends on which amounts are positive: coins 10 and sweetBean 5 give
            // "10花币+5甜豆", coins 10 and sweetBean 0 give "10花币", and every other case uses the bean
            // text, so 0 and 0 gives "0甜豆".
            if(coins>0 && sweetBean>0){
                contentText.setText(coins + "花币+" + sweetBean + "甜豆");
            }else if(coins>0){
                contentText.setText(coins + "花币");
            }else {
                contentText.setText(sweetBean + "甜豆");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_share_reword_close:
                dismiss();
                break;
            case R.id.dialog_share_reword_btn:
                loadInviteShare();
                break;
            // Opens the invite page in H5WebViewActivity only when the "invite_url" preference is
            // non-empty; otherwise the click does nothing and the dialog stays open.
            case R.id.dialog_share_reword_to_share:
                String inviteUrl = (String) UserManager.getInstance().getPrefs().get("invite_url","");
                if(!TextUtils.isEmpty(inviteUrl)){
                    Intent i = new Intent(context, H5WebViewActivity.class);
                    i.putExtra("title", "邀请有礼");
                    // The page address is passed under the "hall_master_data" extra, together with
                    // a fixed title.
                    i.putExtra("hall_master_data", inviteUrl);
                    context.startActivity(i);
                }
                break;
        }
    }

    @Override
    public void show() {
        // These are set on every show, so the back key and outside taps never close the dialog;
        // only the close button or a started share dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }

    /**
     * 从服务器获取用户分享信息
     */
    private void loadInviteShare() {
        // Starts from the auth parameters in CommonUtils, then adds the user id as "roomid" and
        // the fixed type "invite" before posting to the "/invite/get" API path.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", UserManager.getInstance().getUserId() + "");
        params.put("type", "invite");
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/invite/get"), requestParams, new ApiResponseHandler(
                InvitationShareResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // A network failure only shows a toast; the dialog stays open, so confirm can be
                // tapped again.
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A result other than 1, missing data, a missing share config or a missing pengyou
                // entry all end silently and leave the dialog open.
                if (response.getResult() == 1) {
                    InvitationShareResponse shareResponse = (InvitationShareResponse) response;
                    InvitationShareResponse.InvitationShare share = shareResponse.getData();
                    if (share == null) {
                        return;
                    }
                    if (share != null && share.getShareCfg() != null && share.getShareCfg() != null)
                        if (share.getShareCfg().getPengyou() != null) {
                            shareInvite(share);
                        }
                }
            }
        });
    }

    /**
     * Marks the share state as Other, fills the bean from the pengyou sub-config, and passes 1 to
     * ShareHandler. It then dismisses without waiting for the share result.
     */
    private void shareInvite(InvitationShareResponse.InvitationShare share) {
        ShareReporter.setShareState(ShareReporter.ShareState.Other);
        ShareBean bean = new ShareBean();
        bean.setTargetUrl(share.getShareUrl());
        bean.setImageIconURL(share.getShareCfg().getPengyou().getIcon());
        bean.setShareContent(share.getShareCfg().getPengyou().getContent());
        bean.setShareTitle(share.getShareCfg().getPengyou().getTitle());
        bean.setImg(share.getShareCfg().getPengyou().getImg());
        bean.setSys(share.getShareCfg().getPengyou().getSys());
        ShareHandler shareHandler = new ShareHandler(context);
        shareHandler.share(bean, 1);
        dismiss();
    }

}
