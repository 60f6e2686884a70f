/*
 * Manages VIP options: an invisibility switch, a chat background entry that requires membership,
 * and a message bubble entry passed to JumpHelper. The switch starts from a saved preference.
 * Turning it on first asks the server through loadPushSetting, and the reply is shown by
 * showTipDialog; only confirming that dialog flips invisibleEnabled and calls setPushSetting.
 * Turning it off flips the flag and sends the request at once. setPushSetting saves the flag on
 * success and flips it back on any failure, so the flag and icon change before the server answers
 * and are rolled back if it rejects the change.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.vip.activity.MsgChatSelectBgActivity;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VipSettingActivity extends BaseActivity implements View.OnClickListener {
	private MyItemLayout invisibleItem;
	private MyItemLayout chatBgItem;
	private MyItemLayout msgBubbleItem;
	/**
	 * Local copy of the switch state. It is read from prefs in onCreate and written back only
	 * after the server accepts a change.
	 */
	private boolean invisibleEnabled;
	/**
	 * Stays false until loadMemberInfo returns a member type above 0. A failed or non-1 response
	 * leaves it unchanged, so an early tap on chat background shows the tip dialog.
	 */
	private boolean isMember;

	private void loadPushSetting() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/member/ckPushset"),
				new RequestParams(params),
				new ApiResponseHandler(HttpBaseResponse.class) {

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						if (response.getResult() == 1) {
							// A result of 1 makes the dialog's confirm button turn invisibility
							// on. Any other result shows the same message, but its confirm button
							// opens the /event/jump/member page.
							showTipDialog(response.getMsg(), true);
						} else {
							showTipDialog(response.getMsg(), false);
						}
					}

					@Override
					public void onFailure(final Throwable error) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}
				});
	}

	private void loadMemberInfo() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// Requests the user's own space by sending their own id as touid.
		params.put("touid",""+ UserManager.getInstance().getUserId());
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/space"),
				new RequestParams(params),
				new ApiResponseHandler(ToUserRoomInfoResponse.class) {

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						if (response.getResult() == 1) {
							ToUserRoomInfoResponse resp = (ToUserRoomInfoResponse) response;
							if(resp.getData()!=null){
								// Membership counts only when the member object exists and its
								// type is positive. For example, type 0 or a missing member gives
								// false.
								if(resp.getData().getMember()!=null && resp.getData().getMember().getType()>0){
									isMember = true;
								}else{
									isMember = false;
								}
							}
						}
					}

					@Override
					public void onFailure(final Throwable error) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}
				});
	}

	public void initView() {
		TextView titleView = (TextView) findViewById(R.id.top_title);
		View backView = findViewById(R.id.top_back);
		backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		titleView.setText("");
		invisibleItem = (MyItemLayout) findViewById(R.id.settings_vip_invisible);
		chatBgItem = (MyItemLayout) findViewById(R.id.settings_vip_chat_bg);
		msgBubbleItem = (MyItemLayout) findViewById(R.id.settings_vip_msg_bubble);

		chatBgItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		msgBubbleItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		// The right image works as the toggle. When off, a tap only queries the server and the
		// state changes later from the dialog; when on, a tap switches it off immediately.
		invisibleItem.setRightImgClick(view -> {
			if(!invisibleEnabled){
				loadPushSetting();
			}else{
				invisibleEnabled = false;
				setPushSetting(22,false);
				updateSwitchIcon(invisibleItem, invisibleEnabled);
			}

		});
		// Draws the starting state read from the saved preference.
		updateSwitchIcon(invisibleItem,invisibleEnabled);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back) {
			finish();
		} else if (id == R.id.settings_vip_chat_bg) {
			if (isMember) {
				startActivity(new Intent(this, MsgChatSelectBgActivity.class));
			} else {
				showTipDialog("该功能仅限会员使用，开通会员，轻松尊享各种特权！", false);
			}
		} else if (id == R.id.settings_vip_msg_bubble) {
			JumpHelper.handleJump(new WeakReference<Context>(this), "my_magic_mall", null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_settings);
		// Defaults to false when no preference has been saved.
		invisibleEnabled = (boolean) UserManager.getInstance().getPrefs().get("setting_vip_invisible",false);
		initView();
		loadMemberInfo();
	}

	//更新开关图标
	private void updateSwitchIcon(MyItemLayout lav,boolean on){
		if(on){
			lav.setRightImg(getResources().getDrawable(R.drawable.on));
		}else{
			lav.setRightImg(getResources().getDrawable(R.drawable.off));
		}
	}

	private void setPushSetting(int type,boolean open){
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("type",""+type);
		// The status parameter is inverted: open sends "0" and closed sends "1".
		if(open){
			params.put("status","0");
		}else{
			params.put("status","1");
		}

		HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"),
				new RequestParams(params),
				new ApiResponseHandler(HttpBaseResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							// Success keeps the value already set and saves it, so the next
							// onCreate starts from it.
							updateSwitchIcon(invisibleItem, invisibleEnabled);
							UserManager.getInstance().getPrefs().put("setting_vip_invisible", invisibleEnabled);
						} else if (response.getResult() == 10) {
							invisibleEnabled = !open;
							updateSwitchIcon(invisibleItem, invisibleEnabled);
							showTipDialog(response.getMsg(), false);
						} else {
							invisibleEnabled = !open;
							updateSwitchIcon(invisibleItem, invisibleEnabled);
							CommonUtils.showToast(response.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
						// Rolls back the change. For example, a failed request to turn on has open
						// set to true, so invisibleEnabled returns to false and the off icon is
						// drawn.
						invisibleEnabled = !open;
						updateSwitchIcon(invisibleItem, invisibleEnabled);
					}
				});
	}

	/**
	 * With isJump true, the confirm button turns invisibility on with type 22; with false, it
	 * opens the /event/jump/member page. The negative button only closes the dialog.
	 */
	private void showTipDialog(String tip, boolean isJump) {
		DefaultDialog dialog = new DefaultDialog(this);
		dialog.setMessage(tip);
		dialog.setNegativeButton("", view -> dialog.dismiss());
		if (isJump) {
			dialog.setPositiveButton("", view -> {
				dialog.dismiss();
				// Sets the flag and icon before the server answers; setPushSetting undoes both if
				// the request fails.
				invisibleEnabled = true;
				setPushSetting(22,true);
				updateSwitchIcon(invisibleItem, invisibleEnabled);
			});
		} else {
			dialog.setPositiveButton("", view -> {
				dialog.dismiss();
				JumpHelper.openH5Simple(VipSettingActivity.this, "", DomainConfig.getApiUrl("/event/jump/member"));
			});
		}
		dialog.show();
	}
}
