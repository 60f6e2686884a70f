/*
 * Header bar for a connected call, visible only in the AUDIO and VIDEO states. It shows the peer's
 * nickname, a round avatar and the elapsed time, plus a follow button when followStatus says the
 * peer is not yet followed. bindCaller fills the bar and wires that button. A tap posts a follow
 * request for the manager's current peer id, and a success result hides the button.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class AgoraCallingTopViewHolder {
    private ViewGroup topLayout; 
    private TextView nicknameText, timeText;
    private ImageView photoImage;
    private View followView;

    public AgoraCallingTopViewHolder(View view) {
        topLayout = (ViewGroup) view.findViewById(R.id.agora_avchat_calling_top_layout);
        nicknameText = (TextView) view.findViewById(R.id.agora_avchat_calling_top_nickname);
        photoImage = (ImageView) view.findViewById(R.id.agora_avchat_calling_top_photo);
        timeText = (TextView) view.findViewById(R.id.agora_avchat_calling_top_time);
        // The follow view may be missing from the layout, and every use below checks it for null.
        followView = view.findViewById(R.id.agora_avchat_calling_top_follow);
    }

    void updateForCallState(CallState callState) {
        if (callState == CallState.AUDIO || callState == CallState.VIDEO) {
            setTopVisibility(View.VISIBLE);
        } else {
            setTopVisibility(View.GONE);
        }
    }

    /**
     * All visibility changes go through this single container, so the nickname, avatar, time and
     * follow views hide together.
     */
    private void setTopVisibility(int visibility) {
        topLayout.setVisibility(visibility);
    }

    public void setTime(long time) {
        timeText.setText(TimeUtil.formatTime(time));
    }

    /**
     * followStatus 1 hides the follow button. Any other value shows it and installs a new tracked
     * click listener on each bindCaller call.
     */
    public void bindCaller(String nickname, String url, final int followStatus) {
        nicknameText.setText(nickname);

        RequestBuilder<Drawable> request = Glide.with(NimSessionHelper.getAppContext()).load(url);
        // CircleCrop makes the avatar round, and ALL caches both the source and the transformed
        // image on disk.
        request.apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .placeholder(R.drawable.default_circle_bg)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL));

        request.into(photoImage);

        if (followStatus == 1) {
            if (followView != null) followView.setVisibility(View.GONE);
        } else {
            if (followView != null) {
                followView.setVisibility(View.VISIBLE);
                followView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser();
                    }
                }));
            }
        }
    }

    private void followUser() {
        // Starts from the common auth parameters and adds the peer id read at tap time, not at
        // bind time.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("follow_uid", AgoraAVChatManager.getInstance().getPeerId());

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse hr) {
                // Only a result of 1 counts as success: a toast confirms it and the button is
                // hidden. Any other result shows the server's message. Network failures are left
                // to ApiResponseHandler's own handling, since no failure callback is overridden
                // here.
                if (hr.getResult() == 1) {
                    CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.follow_success));
                    if (followView != null) followView.setVisibility(View.GONE);
                } else {
                    CommonUtils.showToast(hr.getMsg());
                }
            }
        });
    }
}
