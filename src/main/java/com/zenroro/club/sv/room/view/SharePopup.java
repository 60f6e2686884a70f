/*
 * Shows a popup with four share channels, sized to the measured natural size of its inflated
 * layout. Tapping a channel dismisses the popup and calls share with that channel's index. share
 * posts the auth params plus a room id to the share endpoint and passes the returned data to the
 * RoomView listener, the ShareCallback, or both, whichever are non-null. A requesting flag blocks
 * overlapping requests until the response or failure comes back. The invite text and its link come
 * from the user prefs keys invite_tips and invite_url.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class SharePopup extends PopupWindow {
	
	/**
	 * Measured once in the constructor and used as the fixed popup width and height.
	 */
	private int contentWidth;
	private int contentHeight;
	
	private View rootView;
	
	private LinearLayout wxLayout;
	private LinearLayout wxFriendsLayout;
	private LinearLayout qqLayout;
	private LinearLayout qzoneLayout;
	private TextView titleView;
    private TextView contentView;
	private RoomView listener;
    private ShareCallback shareCallback;
	
	private Context context;
	/**
	 * True from the start of share until onFailure or onSuccess runs; while it is true, further
	 * channel taps send no request.
	 */
	private boolean requesting;
	
	/**
	 * A null listener changes the title text; a non-null shareCallback changes where the room id
	 * comes from and adds type=video.
	 */
	public SharePopup(Context context,RoomView listener, ShareCallback shareCallback) {  
		super(context);
		this.context = context;
		this.listener = listener;
		this.shareCallback = shareCallback;
		rootView = LayoutInflater.from(context).inflate(R.layout.pw_room_share_layout, null);
		initViews();
		setContentView(rootView);
		// Measuring with UNSPECIFIED specs lets the detached layout report its natural size, so
		// the popup can be sized to wrap it.
		this.rootView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		contentWidth = rootView.getMeasuredWidth();
		contentHeight = rootView.getMeasuredHeight();
		setWidth(contentWidth);
		setHeight(contentHeight);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.GiftNumAnimBottom);
	}

	private void initViews() {
		wxLayout = (LinearLayout)rootView.findViewById(R.id.room_share_wx);
		wxFriendsLayout = (LinearLayout)rootView.findViewById(R.id.room_share_wx_friends);
		qqLayout = (LinearLayout)rootView.findViewById(R.id.room_share_qq);
		qzoneLayout = (LinearLayout)rootView.findViewById(R.id.room_share_qzone);
		ImageView wxIcon = (ImageView)rootView.findViewById(R.id.room_share_wx_icon);
		ImageView wxFriendsIcon = (ImageView)rootView.findViewById(R.id.room_share_wx_friends_icon);
		ImageView qqIcon = (ImageView)rootView.findViewById(R.id.room_share_qq_icon);
		ImageView qzoneIcon = (ImageView)rootView.findViewById(R.id.room_share_qzone_icon);
        titleView = (TextView) rootView.findViewById(R.id.share_pop_title);
        contentView = (TextView)rootView.findViewById(R.id.share_pop_content);
        String invite_tips = (String)UserManager.getInstance().getPrefs().get("invite_tips","");
        // A stored null is shown as empty text instead of being passed to setText.
        if (invite_tips == null) {
            contentView.setText("");
        } else {
            contentView.setText(invite_tips);
        }

        contentView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String)UserManager.getInstance().getPrefs().get("invite_url","");
                // The web page opens only when a non-empty invite_url is stored; otherwise the tap
                // does nothing.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context,H5WebViewActivity.class);
                    intent.putExtra("title", "邀请有礼");
                    intent.putExtra("hall_master_data", url);
                    context.startActivity(intent);
                }
            }
        }));


        // The title is replaced only when there is no RoomView listener; otherwise the title from
        // the layout stays.
        if(listener == null){
            titleView.setText("邀请好友看视频");
        }

		// Share channels: 0 WeChat, 1 WeChat friends, 2 QQ, 3 Qzone
		wxLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the request, so it stays closed even if the request is
				// skipped because one is in flight or if it fails.
				SharePopup.this.dismiss();
                SharePopup.this.share(0);
			}
		}));
		wxFriendsLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopup.this.dismiss();
                SharePopup.this.share(1);
			}
		}));
		qqLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopup.this.dismiss();
                SharePopup.this.share(2);
			}
		}));
		qzoneLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopup.this.dismiss();
                SharePopup.this.share(3);
			}
		}));
	}
	
	public void showAtBottom(View view){
		int[] location = new int[2];    
		view.getLocationOnScreen(location);
		// Anchored with bottom gravity at a y offset of 145 pixels from the bottom edge.
		showAtLocation(view, Gravity.BOTTOM, 0, 145);
	}

    // Fetches the share data for the given channel and passes it on to the listeners.
    private void share(final int type){
        // Ignores taps while a request is pending, so two quick taps on different channels send
        // only the first request.
        if (requesting){return;}
        requesting = true;
        HashMap<String,String> params = CommonUtils.getAuthParams();
        // With a ShareCallback the room id comes from it and type is set to video; otherwise the
        // current room id from RoomManager is used.
        if (shareCallback != null) {
            params.put("roomid", shareCallback.getRoomId());
            params.put("type", "video");
        } else {
            params.put("roomid", RoomManager.getInstance().getRoomId());
        }

        RequestParams rp = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/share/get"), rp, new ApiResponseHandler(RoomShareResponse.class){
            @Override
            public void onFailure(Throwable e) {
                // The flag is cleared on failure as well, so the user can try again after the
                // network error toast.
                requesting = false;
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                requesting = false;
                // Only a result of 1 counts as success; any other value shows the server's
                // message. On success both listeners receive the same channel index and data if
                // both are set.
                if(response.getResult() == 1) {
                    RoomShareResponse rsr = (RoomShareResponse)response;
                    if (listener !=null) {
                        listener.showRoomShare(type, rsr.getData());
                    }
                    if (shareCallback != null) {
                        shareCallback.onShareData(type, rsr.getData());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Lets a caller with no RoomView supply the room id for the request through getRoomId and
     * receive the data, along with the channel index 0 to 3, in onShareData.
     */
    public interface ShareCallback { 
        void onShareData(int type, RoomShareResponse.RoomShare data);

        String getRoomId();
    }
}
