/*
 * Shows a room treasure-box dialog that first counts down, then offers a claim button, then shows
 * the claimed award. The constructor binds the countdown or claim state from the given time, and
 * the caller drives the countdown text through updateCountdown. claimAward posts the room id and,
 * on success, rebinds the dialog into the award state. The countingDown flag, shared by bindAward
 * and updateCountdown, decides whether countdown updates still touch the button.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.RoomBoxGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class RoomBoxAwardDialog extends Dialog {

    private TextView titleView,contentView,tipsView,actionButton;
    private ImageView iconView;

    /**
     * True only while the button shows remaining time; once the award is shown or the claim state
     * is bound directly, updateCountdown stops changing the button.
     */
    private boolean countingDown;

    private OnAwardShownListener listener;

    public RoomBoxAwardDialog(Context context, long countdownTime) {
        super(context, R.style.msDialogTheme);
        initViews(countdownTime);
    }

    private void initViews(long count) {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_room_box_award);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            titleView = findViewById(R.id.dialog_room_box_award_title);
            iconView = findViewById(R.id.dialog_room_box_award_icon);
            contentView = findViewById(R.id.dialog_room_box_award_content);
            tipsView = findViewById(R.id.dialog_room_box_award_tips);
            actionButton = findViewById(R.id.dialog_room_box_award_get_btn);

            // Passing null data selects the box state, either countdown or claim depending on
            // count.
            bindAward(count, null);
        }
    }

    private void bindAward(long count, RoomBoxGetResponse.RoomBoxGet data) {
        // Non-null data means a claim succeeded: the title and tips become visible and the
        // server's message, image and tips fill the views.
        if (null != data) {
            countingDown = false;
            titleView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            contentView.setText(data.getMsg());
            ImageLoader.loadImage(iconView, data.getImg(), R.color.transparent);
            tipsView.setText(data.getTips());
            // Once the award is shown, back and outside touches no longer close the dialog, so the
            // button is the only way out.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            actionButton.setText("好的");
            actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
            // The listener is only reached through this branch, which runs after claimAward
            // succeeds, so registering it after construction is early enough.
            if(null != listener){
                listener.onAwardShown();
            }
        } else {
            titleView.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.dialog_vip_login_award_box);
            tipsView.setVisibility(View.GONE);
            contentView.setText("观看直播开宝箱");
            // During the countdown no click handler is set on the button in this class.
            if (count > 0) {
                countingDown = true;
                // One thousand is added before formatting, so a count of 4500 is formatted as
                // 5500.
                actionButton.setText(String.valueOf("领取时间剩余" + TimeUtil.formatTime(count + 1000)));
            } else {
                countingDown = false;
                actionButton.setText("领取");
                actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        claimAward();
                    }
                }));
            }
        }
    }

    public void updateCountdown(long count) {
        // Ignored after the claim state or the award has been bound, so late ticks cannot
        // overwrite those buttons.
        if (!countingDown) {
            return;
        }
        if (count > 0) {
            actionButton.setText(String.valueOf("领取时间剩余" + TimeUtil.formatTime(count + 1000)));
        } else {
            actionButton.setText("领取");
            actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    claimAward();
                }
            }));
        }
    }

    private void claimAward() {
        HashMap<String, String> paramMap = CommonUtils.getAuthParams();
        // The room id is taken from RoomManager at tap time rather than stored in the dialog.
        paramMap.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/box/award"), new RequestParams(paramMap), new ApiResponseHandler(RoomBoxGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                RoomBoxGetResponse res = (RoomBoxGetResponse) response;
                // Only result 1 with non-null data switches to the award view; anything else keeps
                // the claim button and shows the server's message.
                if (res.getResult() == 1 && res.getData() != null) {
                    bindAward(0, res.getData());
                } else {
                    CommonUtils.showToast(res.getMsg());
                }
            }

        });
    }


    public void setOnAwardShownListener(OnAwardShownListener listener){
        this.listener = listener;
    }

    public interface OnAwardShownListener{
        public void onAwardShown();
    }
}
