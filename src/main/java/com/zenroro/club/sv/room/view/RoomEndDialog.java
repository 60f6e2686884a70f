/*
 * Dialog shown when a live room ends, offering to follow the host, open a one-to-one page or go
 * back. The constructor builds the full-screen layout and immediately asks the server whether the
 * user already follows the host, hiding the follow button if so. Back and one-to-one clicks both
 * dismiss and call showGuide on the room controller, so setRoomController must be called before
 * those buttons are tapped.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.UserTipsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

/**
 * 直播间结束时的弹窗
 */
public class RoomEndDialog extends Dialog implements View.OnClickListener {

	private View followButton;
	private String targetUid;
	private String nickname;
	private RoomView roomController;
	private Context context;


	public void setRoomController(RoomView ctrl) {
		roomController = ctrl;
	}

	/**
	 * uid is stored as a string, the form taken by the tips and follow requests and by the
	 * one-to-one jump.
	 */
	public RoomEndDialog(Context ctx, int uid, String appface, String nickname) {
		super(ctx, R.style.FlowerDialogStyleBottom);
		this.context = ctx;
		targetUid = String.valueOf(uid);
		this.nickname =  nickname;
		setupContentView(appface);
		loadUserTips();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_live_end_to_p2p:
			dismiss();
			JumpHelper.openH5Url(context, targetUid, RoomManager.getInstance().getUserId()); // 到1v1
			roomController.showGuide();
			break;

		case R.id.dialog_live_end_back:
			dismiss();
			roomController.showGuide();
			break;

		case R.id.dialog_live_end_follow:{
			followAnchor();
			break;
		}
		}
	}

	/**
	 * All view setup runs only when the dialog has a window; the dialog spans the screen width and
	 * full height, and a missing nickname shows as empty text.
	 */
	private void setupContentView(String appface) {

		Window w = getWindow();
		if (null != w) {
			w.setContentView(R.layout.dialog_live_end);

			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) ScreenMetrics.screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			View btnBack = findViewById(R.id.dialog_live_end_back);
			followButton = findViewById(R.id.dialog_live_end_follow);

			View p2pButton = findViewById(R.id.dialog_live_end_to_p2p);

			ImageView ivHead = (ImageView) findViewById(R.id.dialog_live_end_photo);
			ImageLoader.loadImage(ivHead, appface);
			TextView userNickname = (TextView) findViewById(R.id.dialog_live_end_nickname);
			if(!TextUtils.isEmpty(nickname)){
				userNickname.setText(nickname);
			}else{
				userNickname.setText("");
			}
			btnBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
			followButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
			p2pButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		}
	}

	private void loadUserTips() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// The request names the room and the host; only a follow value of 1 in userinfo hides the
		// follow button, and a missing data or userinfo level leaves it visible.
		params.put("roomid", RoomManager.getInstance().getRoomId());
		params.put("tuid", targetUid);

		HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/room/user_tips/v2"), new RequestParams(params),
				new ApiResponseHandler(UserTipsResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse res) {
						if (res.getResult() == 1) {
							UserTipsResponse response = (UserTipsResponse) res;

							if (null!=response.getData() && null!=response.getData().getUserinfo() && response.getData().getUserinfo().getFollow() == 1)
							{
								followButton.setVisibility(android.view.View.GONE);
							}
						}
					}
				});
	}

	private void followAnchor() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("follow_uid", targetUid);

		HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"), new RequestParams(params),
				new ApiResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse res) {
						// On success the button is hidden so it cannot be tapped again; on any
						// other result the server's message is shown and the button stays.
						if (res.getResult() == 1) {
							CommonUtils.showToast(context.getString(R.string.follow_success));
							if (null != followButton) {
								followButton.setVisibility(android.view.View.GONE);
							}
							return;
						}

						CommonUtils.showToast(res.getMsg());
					}
				});
	}

	

}
