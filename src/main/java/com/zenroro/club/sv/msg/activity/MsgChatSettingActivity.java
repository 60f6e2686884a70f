/*
 * Shows the chat settings screen for one other user, whose id arrives in the "account" intent
 * extra along with a nickname and a remark name. onCreate binds the views, shows the names it was
 * given, then fetches the switch states from /social/im/setting. Each onResume fetches the profile
 * again and redraws the header, the names and the VIP flag. Each of the five switches flips its
 * boolean field, sends a request built from the new value, and redraws its icon at once, without
 * waiting for the reply. The plain rows all go through the shared onClick, and the remark-name
 * screen sends its reply back through onActivityResult.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.DisturbResponse;
import com.zenroro.club.sv.bean.http.ImSettingsResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.dialog.ClearRecordDialog;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.activity.ReportActivity;
import com.zenroro.club.sv.my.activity.SetRemarkNameActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.vip.activity.MsgChatSelectBgActivity;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The activity is its own click listener. initView wraps it in a DotOnclickListener for the back
 * button and for each plain row, so each of those taps reaches onClick and is routed by view id.
 */
public class MsgChatSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;

	private View backView;

	// 个人信息
	private RelativeLayout userInfoLayout;
	private ImageView photoView;
	private TextView nicknameView;
	private LinearLayout nickname2Layout;
	private TextView nickname2View;
	private TextView ageView;
	private TextView levelView;
	private TextView positionView;
	private TextView timeView;

	private MyItemLayout disturbItem; // 免打扰
	private MyItemLayout blackDynamicItem; // 不给她看我的动态
	private MyItemLayout followItem; // 特别关注
	private MyItemLayout blackItem; // 加入黑名单
	private MyItemLayout rechargeRuleItem;
	private MyItemLayout reportItem; // 举报
	private MyItemLayout clearRecordItem; // 清空聊天记录
	private MyItemLayout remarkNameItem; // 备注名
	private MyItemLayout upItem; // 置顶
	private MyItemLayout bgItem;
	private MyItemLayout bubbleItem; // 气泡

	/**
	 * These are local copies of the five switch states. They are filled from the settings reply
	 * and flipped by the switch clicks, and each request method reads the already-flipped value to
	 * pick its endpoint or parameter.
	 */
	private boolean isNoPush;
	private boolean isBlackDynamic;
	private boolean isFollow;
	private boolean isBlack;
	private boolean isUp;
	/**
	 * This is set only in bindUserRoom, from the member field of the profile reply. Until a
	 * profile load succeeds it stays false, so a tap on the background row shows the members-only
	 * dialog.
	 */
	private boolean isVip = false;

	private String nickname;
	private String remarkName;
	/**
	 * The same code is used to start SetRemarkNameActivity and to recognise its reply in
	 * onActivityResult.
	 */
	private int remarkRequestCode = 100;

	private String targetUid;// 对方id

	/**
	 * isFollow has already been flipped by the click listener when this runs. For example,
	 * isFollow false becomes true on a tap, so this posts /live/fans/follow. A result of 1 shows
	 * nothing, any other result toasts the server message, and nothing here changes isFollow or
	 * the icon.
	 */
	private void requestFollow() {
		String url = null;
		if (isFollow) {
			url = DomainConfig.getApiUrl("/live/fans/follow");
		} else {
			url = DomainConfig.getApiUrl("/live/fans/cancel_follow");
		}
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("follow_uid", targetUid);

		HttpApiClient.postRequest(url, new RequestParams(map),
				new ApiResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						switch (response.getResult()) {
						case 1:
							break;
						default:
							CommonUtils.showToast(response.getMsg());
							break;
						}
					}
				});
	}

	/**
	 * This follows the requestFollow pattern: isBlackDynamic true posts /feed/users/black, false
	 * posts /feed/users/blackrm, and the other user goes in tuid.
	 */
	private void requestDynamicBlock() {
		String url = null;
		if (isBlackDynamic) {
			url = DomainConfig.getApiUrl("/feed/users/black");
		} else {
			url = DomainConfig.getApiUrl("/feed/users/blackrm");
		}
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("tuid", targetUid);

		HttpApiClient.postRequest(url, new RequestParams(map),
				new ApiResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						switch (response.getResult()) {
						case 1:
							break;
						default:
							CommonUtils.showToast(response.getMsg());
							break;
						}
					}
				});
	}

	/**
	 * The five switch rows are hidden before the request, so they only appear once real states are
	 * known. The background and bubble rows are not hidden.
	 */
	private void loadImSettings() {
		disturbItem.setVisibility(View.GONE);
		blackDynamicItem.setVisibility(View.GONE);
		followItem.setVisibility(View.GONE);
		blackItem.setVisibility(View.GONE);
		upItem.setVisibility(View.GONE);

		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("tuid", targetUid);

		HttpApiClient.postRequest(
				DomainConfig.getApiUrl("/social/im/setting"),
				new RequestParams(map), new ApiResponseHandler(
						ImSettingsResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						// On result 1 the rows become visible even when data is null; the flags
						// and icons are updated only when data is present.
						if (response.getResult() == 1 && disturbItem != null) {
							disturbItem.setVisibility(View.VISIBLE);
							blackDynamicItem.setVisibility(View.VISIBLE);
							followItem.setVisibility(View.VISIBLE);
							blackItem.setVisibility(View.VISIBLE);
							upItem.setVisibility(View.VISIBLE);

							ImSettingsResponse imSettingsResponse = (ImSettingsResponse) response;
							if (imSettingsResponse.getData() != null) {
								// Each flag counts as on only when the server value is exactly 1;
								// any other number counts as off.
								isNoPush = imSettingsResponse.getData().getIsnopush() == 1;
								isBlackDynamic = imSettingsResponse.getData()
										.getIsfeed() == 1;

								isFollow = imSettingsResponse.getData()
										.getIsfollow() == 1;

								isBlack = imSettingsResponse.getData()
										.getIsblack() == 1;

								isUp = imSettingsResponse.getData().getIsup() == 1;

								updateSwitchIcon(disturbItem, isNoPush);
								updateSwitchIcon(blackDynamicItem,
										isBlackDynamic);
								updateSwitchIcon(followItem, isFollow);
								updateSwitchIcon(blackItem, isBlack);
								updateSwitchIcon(upItem, isUp);
							}
						}
					}
				});
	}

	/**
	 * Fetches the profile of targetUid and hands it to bindUserRoom. It is called from onResume,
	 * so it runs again each time the user returns to this screen. A result other than 1, or null
	 * data, leaves the header as it was and shows no toast.
	 */
	private void loadUserRoomInfo() {
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("touid", targetUid);

		HttpApiClient.postRequest(
				DomainConfig.getApiUrl("/v1-1/user/space"),
				new RequestParams(map), new ApiResponseHandler(
						ToUserRoomInfoResponse.class) {

					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							ToUserRoomInfoResponse r = (ToUserRoomInfoResponse) response;
							if (r.getData() != null) {
								ToUserRoomInfoResponse.ToUserRoom toUserRoom = r
										.getData();
								bindUserRoom(toUserRoom);
							}
						}
					}
				});
	}

	/**
	 * With a remark name, the remark fills the main line and the nickname fills the second line.
	 * With only a nickname, the second line is hidden. If both are empty, neither view is touched
	 * and the old text stays.
	 */
	private void updateNameViews() {
		if (!TextUtils.isEmpty(remarkName)) {
			nicknameView.setText(remarkName);
			nickname2Layout.setVisibility(View.VISIBLE);
			nickname2View.setText(nickname);
		} else if (!TextUtils.isEmpty(nickname)) {
			nickname2Layout.setVisibility(View.GONE);
			nicknameView.setText(nickname);
		}
	}

	/**
	 * isBlack true posts /user/add_black and false posts /user/remove_black, keyed by touid.
	 */
	private void requestBlockUser() {
		String url = null;
		if (isBlack) {
			url = DomainConfig.getApiUrl("/user/add_black");
		} else {
			url = DomainConfig.getApiUrl("/user/remove_black");
		}
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("touid", targetUid);

		HttpApiClient.postRequest(url, new RequestParams(map),
				new ApiResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						response.getResult();
					}
				});
	}

	/**
	 * isNoPush picks add_nopush or remove_nopush. On result 1 with data, the list in the reply is
	 * passed to UserManager.setNoPushList, so the shared user state follows the server.
	 */
	private void requestNoPush() {
		String url = null;
		if (isNoPush) {
			url = DomainConfig.getApiUrl("/user/add_nopush");
		} else {
			url = DomainConfig.getApiUrl("/user/remove_nopush");
		}
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("touid", targetUid);

		HttpApiClient.postRequest(url, new RequestParams(map),
				new ApiResponseHandler(DisturbResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							DisturbResponse res = (DisturbResponse) response;

							if (res.getData() != null) {
								UserManager.getInstance().setNoPushList(
										res.getData().getList());
							}
						}

					}
				});
	}

	/**
	 * Sends type 1 to pin the user and 0 to unpin. Only after result 1 is targetUid added to or
	 * removed from UserManager, so the shared state follows the server while the icon follows the
	 * click.
	 */
	private void requestUpFriend() {
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("tuid", targetUid);
		map.put("type", isUp ? "1" : "0");

		HttpApiClient.postRequest(
				DomainConfig.getApiUrl("/social/friend/up"),
				new RequestParams(map), new ApiResponseHandler(
						HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							if (isUp) {
								UserManager.getInstance().addUp(targetUid);
							} else {
								UserManager.getInstance().removeUp(targetUid);
							}
						}
					}
				});
	}

	/**
	 * This must run after setContentView, because every field here comes from findViewById on that
	 * layout. loadImSettings and all the click handlers use these fields.
	 */
	public void initView() {
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(getResources().getString(R.string.chat_settings));
		backView = findViewById(R.id.top_back);
		backView.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));

		// 个人信息
		userInfoLayout = (RelativeLayout) findViewById(R.id.chat_settings_userinfo_layout);
		photoView = (ImageView) findViewById(R.id.chat_settings_userinfo_photo);
		nicknameView = (TextView) findViewById(R.id.chat_settings_userinfo_nickname);
		nickname2Layout = (LinearLayout) findViewById(R.id.chat_settings_userinfo_nickname2_layout);
		nickname2View = (TextView) findViewById(R.id.chat_settings_userinfo_nickname2);
		ageView = (TextView) findViewById(R.id.chat_settings_userinfo_age);
		levelView = (TextView) findViewById(R.id.chat_settings_userinfo_level);
		positionView = (TextView) findViewById(R.id.chat_settings_userinfo_position);
		timeView = (TextView) findViewById(R.id.chat_settings_userinfo_time);

		disturbItem = (MyItemLayout) findViewById(R.id.chat_settings_disturb); // 免打扰
		blackDynamicItem = (MyItemLayout) findViewById(R.id.chat_settings_black_dynamic); // 不给她看我的动态
		followItem = (MyItemLayout) findViewById(R.id.chat_settings_follow); // 特别关注
		blackItem = (MyItemLayout) findViewById(R.id.chat_settings_black); // 加入黑名单

		rechargeRuleItem = (MyItemLayout) findViewById(R.id.chat_settings_recharge_rule);
		reportItem = (MyItemLayout) findViewById(R.id.chat_settings_report); // 举报
		clearRecordItem = (MyItemLayout) findViewById(R.id.chat_settings_clear_record); // 清空聊天记录
		remarkNameItem = (MyItemLayout) findViewById(R.id.chat_settings_remarkname); // 备注名
		upItem = (MyItemLayout) findViewById(R.id.chat_settings_up); // 置顶
		bgItem = (MyItemLayout) findViewById(R.id.chat_settings_bg);
		bubbleItem = (MyItemLayout) findViewById(R.id.chat_settings_bubble); // 气泡

		if (UserManager.getInstance().getGender() == 2) {
			rechargeRuleItem.setTextTitle("");
		} else {
			rechargeRuleItem.setTextTitle("");
		}

		// Each switch listener flips its flag first, then sends the request, then redraws. The
		// request methods depend on this order, because they read the new value to choose the
		// endpoint or the type.
		disturbItem.setRightImgClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNoPush ^= true;
				requestNoPush();

				updateSwitchIcon(disturbItem, isNoPush);
			}
		});

		blackDynamicItem.setRightImgClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBlackDynamic ^= true;
				requestDynamicBlock();

				updateSwitchIcon(blackDynamicItem, isBlackDynamic);
			}
		});

		followItem.setRightImgClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFollow ^= true;
				requestFollow();

				updateSwitchIcon(followItem, isFollow);
			}
		});

		blackItem.setRightImgClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBlack ^= true;
				requestBlockUser();
				updateSwitchIcon(blackItem, isBlack);
			}
		});

		upItem.setRightImgClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isUp ^= true;
				requestUpFriend();
				updateSwitchIcon(upItem, isUp);
			}
		});

		// These rows use the activity's onClick, wrapped by DotOnclickListener, rather than a
		// listener of their own.
		userInfoLayout.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
		rechargeRuleItem.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
		reportItem.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
		clearRecordItem.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
		remarkNameItem.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
		bgItem.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
		bubbleItem.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
	}

	/**
	 * Only a RESULT_OK reply that carries data is applied; a cancel keeps the current remark.
	 * onActivityResult runs before onResume, so the profile reload that follows sets remarkName
	 * again from the server reply.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == remarkRequestCode) {
			if (resultCode == RESULT_OK && null != data) {
				remarkName = data.getStringExtra("remarkname");
				updateNameViews();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.chat_settings_clear_record:
			new ClearRecordDialog(this, targetUid).show();
			break;
		case R.id.chat_settings_userinfo_layout:
			// Opens the other user's page through JumpHelper, keyed by targetUid.
			JumpHelper.openH5Url(this, targetUid, null);
			break;
		case R.id.chat_settings_recharge_rule:
			// The rule page URL carries the current user's own id as the uid query parameter, not
			// the target's id.
			Intent ruleIntent = new Intent(this, H5WebViewActivity.class);
			ruleIntent.putExtra(
					"hall_master_data",
					DomainConfig.getApiUrl("/h5/guide/charge_rule")
							+ "?uid=" + UserManager.getInstance().getUserId());

			if (UserManager.getInstance().getGender() == 2) {
				ruleIntent.putExtra("title", "");
			} else {
				ruleIntent.putExtra("title", "");
			}

			startActivity(ruleIntent);
			break;
		case R.id.chat_settings_report:
			Intent reportIntent = new Intent(MsgChatSettingActivity.this,
					ReportActivity.class);
			reportIntent.putExtra("touid", targetUid);
			startActivity(reportIntent);
			break;
		case R.id.chat_settings_remarkname:
			Intent remarkIntent = new Intent(MsgChatSettingActivity.this,
					SetRemarkNameActivity.class);
			remarkIntent.putExtra("uid", targetUid);
			remarkIntent.putExtra("nickname", nickname);
			remarkIntent.putExtra("remarkname", remarkName);
			// The current names are passed so the edit screen can fill them in. The reply comes
			// back to onActivityResult under remarkRequestCode.
			this.startActivityForResult(remarkIntent, remarkRequestCode);
			break;
		case R.id.chat_settings_bg:
			// isVip comes from the member field of the last profile reply. When it is false, a
			// dialog is shown instead of the background picker.
			if (isVip) {
				Intent intent = new Intent(MsgChatSettingActivity.this,
						MsgChatSelectBgActivity.class);
				intent.putExtra("toUid", targetUid);
				startActivity(intent);
			} else {
				final DefaultDialog dialog = new DefaultDialog(
						MsgChatSettingActivity.this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessage("该功能仅限会员使用，开通会员，轻松尊享各种特权！");
				dialog.setNegativeButton("", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The positive button closes the dialog before it opens the membership page.
				dialog.setPositiveButton("", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						JumpHelper.openH5Simple(MsgChatSettingActivity.this,
								"", DomainConfig.getApiUrl("/event/jump/member"));
					}
				});
				dialog.show();
			}
			break;

		case R.id.chat_settings_bubble:
			JumpHelper.handleJump(
					new WeakReference<Context>(MsgChatSettingActivity.this),
					"my_magic_mall", null);
			break;
		}
	}

	/**
	 * Reads the target id and the names from the launching intent. initView must run before
	 * updateNameViews and loadImSettings, because both use the views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_chatsetting);
		Intent i = getIntent();
		targetUid = i.getStringExtra("account");
		nickname = i.getStringExtra("nickname");
		remarkName = i.getStringExtra("remarkname");
		initView();

		updateNameViews();

		loadImSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUserRoomInfo();
	}

	/**
	 * Every switch redraw comes through here, which maps the boolean to the on or off drawable.
	 */
	private void updateSwitchIcon(MyItemLayout item, boolean on) {
		if (on) {
			item.setRightImg(this.getResources().getDrawable(R.drawable.on));
		} else {
			item.setRightImg(this.getResources().getDrawable(R.drawable.off));
		}
	}

	/**
	 * Overwrites nickname and remarkName with the server's values, so the header shows the latest
	 * profile rather than the intent extras or a remark just returned from the edit screen.
	 */
	public void bindUserRoom(ToUserRoomInfoResponse.ToUserRoom toUserRoom) {
		String photo = toUserRoom.getAppface();
		ImageLoader.loadImage(photoView, photo);
		nickname = toUserRoom.getOriginal_name();
		remarkName = toUserRoom.getRemark_name();

		updateNameViews();
		CommonUtils.setSexBackground(ageView, toUserRoom.getSex(),
				toUserRoom.getAge());

		CommonUtils.setLevelByGender(levelView, toUserRoom.getSex(),
				toUserRoom.getWealthLevel(), toUserRoom.getCharmLevel());
		positionView.setText(CommonUtils.formatDistance(
				toUserRoom.getDistance(), toUserRoom.getLocation()));

		// An invisible value of 0 shows the active time, in gray or green. Any other value shows
		// red text.
		if (toUserRoom.getInvisible() == 0) {
			String lastActive = CommonUtils.formatActiveTime(toUserRoom
					.getBeforeSecond());
			// A string of 5 or more chars loses its last two chars; for example, a 7-char result
			// shows its first 5. A shorter string sets the green color instead.
			if (lastActive.length() >= 5) {
				timeView.setText(lastActive.substring(0,
						lastActive.length() - 2));
				timeView.setTextColor(getResources().getColor(R.color.gray_99));
			} else {
				timeView.setTextColor(getResources()
						.getColor(R.color.color_04da64));
				timeView.setText("");
			}
		} else {
			timeView.setTextColor(getResources().getColor(R.color.red));
			timeView.setText("");
		}

		// A null member, or a type of 0 or below, counts as not VIP.
		if (toUserRoom.getMember() != null && toUserRoom.getMember().getType() > 0) {
			isVip = true;
		} else {
			isVip = false;
		}

	}

}
