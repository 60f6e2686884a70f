/*
 * Shows a horizontal strip of recent one-to-one conversations above an embedded
 * P2PMessageFragment. Picking an item switches the fragment to that account, clears its unread
 * count, updates the title and shows the voice and more buttons instead of the filter button. The
 * strip's list is rebuilt by queryRecentContacts, which applies filterType and drops official ids.
 * It is then patched in place by the SDK's recent-contact, deletion and user-info observers, and
 * every change is followed by a re-sort through recentContactComparator. The observers are
 * registered in onCreate and unregistered in onDestroy, and a custom notification with id 1 for
 * the open chat briefly turns the title into a typing indicator.
 */
package com.zenroro.club.sv.msg.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.bean.EasyChatRecentContact;
import com.zenroro.club.sv.bean.http.MyMatchFriendsResponse;
import com.zenroro.club.sv.liveroom.manager.ChatManager;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.chat.tips.WarnTipsSender;
import com.zenroro.club.sv.im.adapter.RecentContactAdapter2;
import com.zenroro.club.sv.dialog.EasyChatFilterDialog;
import com.zenroro.club.sv.message.p2p.P2PMessageFragment;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class EasyChatActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private RecentContactAdapter2 recentContactAdapter;
	private View backButton;
	private TextView titleView;
	private View earIcon;
	private ImageView voiceButton,moreButton,filterButton;
	private RelativeLayout defaultLayout;
	private LinearLayout messageContent;
	private LinearLayout tipsWindow;

	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private P2PMessageFragment chatFragment;

	/**
	 * Account of the chat shown in the fragment, or null while no contact is selected;
	 * customNotificationObserver and the more-button intent read it.
	 */
	protected String sessionId;
	/**
	 * Becomes true only on the last line of onCreate, so the selectContact(-1) call made earlier
	 * in onCreate returns at once, and most clicks are ignored until then.
	 */
	private boolean ready;
	/**
	 * True between onResume and onStop; showCommandMessage drops notifications while it is false.
	 */
	private boolean resumed = false;

	private String nickname;
	private UserInfoObserver userInfoObserver;
	private EasyChatFilterDialog filterDialog;

	/**
	 * The adapter is built with this same list object, so the list is cleared and refilled in
	 * place and each change is followed by notifyDataSetChanged.
	 */
	private List<EasyChatRecentContact> recentContacts = new ArrayList<EasyChatRecentContact>();
	/**
	 * -1 means nothing is selected, -2 means a chat was opened through openSession, and any other
	 * value is the index that was tapped; a later re-sort can move that entry.
	 */
	private int currentPosition = -1;
	private int filterType = 0;// 0：all，1：friends，2：stranger

	/**
	 * Acts only while a chat is open, and accepts a notification whose session id is either the
	 * open account or the current user's own uid as a string.
	 */
	Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
		@Override
		public void onEvent(CustomNotification message) {
			if (!TextUtils.isEmpty(sessionId)) {
				if (message.getSessionId().equals(sessionId) || message.getSessionId().equals(UserManager.getInstance().getUid() + "")) {
					showCommandMessage(message);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nim_easy_chat_message_activity);
		// The fragment is created and added before initViews and the observers, because
		// selectContact, openSession and onActivityResult all call into chatFragment.
		chatFragment = new P2PMessageFragment();
        addFragment(chatFragment, R.id.easy_chat_message_content);
		initViews();
		// Asks for storage permissions with request code 100; a denial opens the library's
		// settings dialog.
		checkPermission();
		selectContact(-1);
		registerObservers(true);
		queryRecentContacts();
		tipsWindow.setVisibility(View.GONE);
		ready = true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// By now the chat fragment has its views.
		openSession(getIntent().getStringExtra("account"), (MediaType) getIntent().getSerializableExtra("type"));
	}

	/**
	 * A chat opened from elsewhere (SessionHelper): that contact's pane, and the call asked for once
	 * the chat's data is in.
	 */
	private void openSession(String account, MediaType callType) {
		// Without an "account" extra the activity stays in the list-only state set up by onCreate.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		voiceButton.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.VISIBLE);
		filterButton.setVisibility(View.GONE);
		defaultLayout.setBackgroundResource(0);
		messageContent.setVisibility(View.VISIBLE);
		sessionId = account;
		recentContactAdapter.setSelectedAccount(account);
		setNickname();
		// The SDK unread count for this account is cleared here, so the strip's badge drops once
		// the next recent-contact update arrives.
		NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
		chatFragment.switchSession(account);
		chatFragment.callWhenReady(callType);
		// Using -2 rather than -1 keeps a later tap on the default layout (selectContact(-1)) from
		// being skipped by that method's early return.
		currentPosition = -2; // open, at no place in the list
	}

	private void loadFriendList() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// Refreshes the friend cache first so that filterType 1 and 2 decide with current
		// friendship; a failure still re-queries using the old cache, but a success with a result
		// other than 1 does not re-query.
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/friend/friendlist/v2"), new RequestParams(params), new ApiResponseHandler(MyMatchFriendsResponse.class) {

			@Override
			public void onFailure(Throwable e) {
				queryRecentContacts();
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response != null && response.getResult() == 1) {
					MyMatchFriendsResponse myResponse = (MyMatchFriendsResponse) response;
					if (myResponse.getData() != null) {
						UserManager.getInstance().updateCache(myResponse.getData());
					}
					queryRecentContacts();
				}
			}
		});
	}

	private void refreshRecentContacts() {
			// Sorts in place and always notifies, even when the list is empty, so a cleared list
			// is drawn as empty.
			List<EasyChatRecentContact> tmpList = recentContacts;
			if (tmpList != null && tmpList.size() > 0) {
				sortRecentContacts(recentContacts);
			}
			recentContactAdapter.notifyDataSetChanged();
	}

	private void queryRecentContacts() {
		// Clears and notifies before the asynchronous query, so no stale rows stay on screen while
		// it runs.
		recentContacts.clear();
		recentContactAdapter.notifyDataSetChanged();
		NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
			@Override
			public void onResult(int code, List<RecentContact> recents, Throwable e) {
				// recents参数即为最近联系人列表（最近会话列表）
				if (code == 200 && recents != null) {
					for (RecentContact r : recents) {
						// Official ids never appear; filter 0 keeps every other contact, 1 keeps
						// only friends and 2 keeps only non-friends.
						if(!SystemMessageConfig.isOfficialId(r.getContactId())){
							boolean isAdd = true;
							if (filterType == 1) {
								isAdd = UserManager.getInstance().isFriend(r.getContactId());
							} else if (filterType == 2) {
								isAdd = !UserManager.getInstance().isFriend(r.getContactId());
							}
							if(isAdd){
								EasyChatRecentContact easyChatRecentContact = new EasyChatRecentContact();
								easyChatRecentContact.setRecentContact(r);
								easyChatRecentContact.setUnReadCount(r.getUnreadCount());
								recentContacts.add(easyChatRecentContact);
							}
						}
					}
					refreshRecentContacts();
				} else {
					LogUtil.getInstance().error("获取最近联系人失败，code:" + code + ", recents:" + recents);
				}
			}
		});
	}

	private void registerUserInfoObserver() {
		// Created once and reused, so the unregister call passes the same instance that was
		// registered.
		if (userInfoObserver == null) {
			userInfoObserver = new UserInfoObserver() {
				@Override
				public void onUserInfoChanged(List<String> accounts) {
					refreshRecentContacts();
				}
			};
		}

		// The second argument selects registering (true) or unregistering (false).
		NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
	}

	private void unregisterUserInfoObserver() {
		if (userInfoObserver != null) {
			NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
		}
	}

	private void addFragment(Fragment fragment, int contentId){
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(contentId, fragment);
		fragmentTransaction.commit();
		fragment.setUserVisibleHint(true);
	}

	private void checkPermission(){
		AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			@Override
			public void onSucceed(int requestCode, List<String> grantedPermissions) {

			}

			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				com.yanzhenjie.permission.AndPermission.defaultSettingDialog(EasyChatActivity.this, requestCode).show();
			}
		});
		permissionCheck.checkPermission(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}


	/**
	 * An empty name shows the default title and nulls the nickname field, so the more-button path
	 * derives the name again from sessionId.
	 */
	private void setTitle(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			titleView.setText("畅聊");
			this.nickname = null;
		} else {
			this.nickname = nickname;
			titleView.setText(nickname);
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.easy_chat_back);
		titleView = (TextView) findViewById(R.id.easy_chat_title);
		earIcon = findViewById(R.id.easy_chat_ear_icon);
		voiceButton = (ImageView) findViewById(R.id.easy_chat_right_voice);
		moreButton = (ImageView) findViewById(R.id.easy_chat_right_more);
		filterButton = (ImageView) findViewById(R.id.easy_chat_right_filter);
		// Every click goes through the DotOnclickListener wrapper and then reaches this activity's
		// onClick.
		backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		voiceButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		moreButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		filterButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		defaultLayout = (RelativeLayout) findViewById(R.id.easy_chat_default_layout);
		defaultLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		messageContent = (LinearLayout) findViewById(R.id.easy_chat_message_content);

		tipsWindow = (LinearLayout)findViewById(R.id.easy_chat_tips_window);
		tipsWindow.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		recyclerView = (RecyclerView) findViewById(R.id.easy_chat_list);
		SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this);
		// Horizontal, so the recent contacts form a single scrolling row.
		layoutManager.setOrientation(SmoothLinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recentContactAdapter = new RecentContactAdapter2(this, recentContacts);
		recyclerView.setAdapter(recentContactAdapter);
		recentContactAdapter.setOnItemClickListener(new RecentContactAdapter2.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				selectContact(position);
			}
		});

		setEarIcon();
	}

	/**
	 * The same method is used with false in onDestroy to undo each registration made with true.
	 */
	private void registerObservers(boolean register) {
		MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
		service.observeRecentContact(recentContactObserver, register);
		service.observeRecentContactDeleted(recentContactDeletedObserver, register);
		if (register) {
			registerUserInfoObserver();
		} else {
			unregisterUserInfoObserver();
		}
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
	}

	Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> messages) {
			if (messages == null) {
				return;
			}
			// Turns the screen on when a conversation update arrives while the screen is off, then
			// merges the update.
			if (!isScreenOn2()) {
				wakeUpScreen();
			}
			updateRecentContacts(messages);
		}
	};

	Observer<RecentContact> recentContactDeletedObserver = new Observer<RecentContact>() {
		@Override
		public void onEvent(RecentContact messages) {
			if (messages != null) {
				// Matches on contact id and session type; the break after remove is needed because
				// continuing the for-each over a modified ArrayList throws
				// ConcurrentModificationException.
				for (EasyChatRecentContact temp : recentContacts) {
					if (temp.getRecentContact() != null &&
							TextUtils.equals(temp.getRecentContact().getContactId(), messages.getContactId()) &&
							(temp.getRecentContact().getSessionType() == messages.getSessionType())) {
						recentContacts.remove(temp);
						refreshRecentContacts();
						break;
					}
				}
			} else {
				// A null event is handled as "all recent contacts deleted" and empties the strip.
				recentContacts.clear();
				refreshRecentContacts();
			}
		}
	};

	private void setNickname(){
		if (!TextUtils.isEmpty(sessionId)) {
			// A remark name set by the user wins; otherwise the SDK display name for the account
			// is used.
			String remarkName = UserManager.getInstance().getRemarkName(sessionId);
			setTitle(TextUtils.isEmpty(remarkName) ? UserInfoHelper.getUserDisplayName(sessionId): remarkName);
		} else {
			setTitle(null);
		}
	}

	public boolean isScreenOn2() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	public void wakeUpScreen() {

		//获取电源管理器对象
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is acquired and released at once; ACQUIRE_CAUSES_WAKEUP makes the acquire
		// itself turn the screen on.
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

		//点亮屏幕
		wl.acquire();

		//释放
		wl.release();
	}

	@Override
	protected void onActivityResult(int i, int i1, Intent intent) {
		super.onActivityResult(i, i1, intent);
		Log.e("sym", "EasyChat------>requestCode:" + i);
		// Forwards every result to the chat fragment, which started the activities that return
		// here.
		chatFragment.onActivityResult(i, i1, intent);
	}

	@Override
	public void onClick(View v) {
		// Filter, more, voice and default-layout clicks need ready, but the back button below
		// works at any time.
		if(ready){
			if(v.getId() == R.id.easy_chat_right_filter){
				// The dialog is built once and reused; choosing an option calls setFilterType and
				// then dismisses it.
				if(filterDialog == null){
					filterDialog = new EasyChatFilterDialog(this,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.getId() == R.id.easy_chat_filter_all){
								setFilterType(0);
							}else if(v.getId() == R.id.easy_chat_filter_friends){
								setFilterType(1);
							}else if(v.getId() == R.id.easy_chat_filter_stranger){
								setFilterType(2);
							}

							filterDialog.dismiss();
						}
					});

					filterDialog.getWindow().setGravity(Gravity.BOTTOM);
					filterDialog.setCanceledOnTouchOutside(true);
					filterDialog.setCancelable(true);
				}
				filterDialog.show();
			}else if(v.getId() == R.id.easy_chat_right_more){
				Intent intent = new Intent(this,MsgChatSettingActivity.class);
				intent.putExtra("account",sessionId);
				// Falls back to the display name when the title has no stored nickname.
				intent.putExtra("nickname",TextUtils.isEmpty(nickname) ? UserInfoHelper.getUserDisplayName(sessionId) : nickname);
				startActivity(intent);
			}else if(v.getId() == R.id.easy_chat_right_voice){
				AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
					@Override
					public void onSucceed(int requestCode, List<String> grantedPermissions) {
						if (chatFragment != null) {
							chatFragment.startAudioVideoCall(MediaType.AUDIO);
						}
					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						com.yanzhenjie.permission.AndPermission.defaultSettingDialog(EasyChatActivity.this, requestCode).show();
					}
				});
				// Uses request code 200 for the microphone, separate from the storage check's 100,
				// and starts an audio call only when permission is granted.
				permissionCheck.checkPermission(this, 200, Manifest.permission.RECORD_AUDIO);
			}else if(v.getId() == R.id.easy_chat_default_layout){
				selectContact(-1);
			}
		}
		if(v.getId() == R.id.easy_chat_back){
			try{
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// getCurrentFocus can be null, and the resulting exception is caught and logged so
				// finish still runs.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch (Exception e){
				LogUtil.getInstance().logException(e);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes any pending typing-indicator reset so setNickname does not run after the
		// activity is gone.
		titleView.removeCallbacks(nicknameRunnable);
		super.onDestroy();
		ChatManager.getInstance().release();
		registerObservers(false);
		// Clears WarnTipsSender's static message list and disables it when this screen closes.
		WarnTipsSender.messages.clear();
		WarnTipsSender.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Reads the remark or display name again every time the activity comes back to the
		// foreground.
		setNickname();
	}

	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}

	public void setEarIcon() {
		if (UserPreferences.isEarPhoneModeEnable()) {
			earIcon.setVisibility(View.VISIBLE);
		} else {
			earIcon.setVisibility(View.GONE);
		}
	}

	private Runnable nicknameRunnable = new Runnable() {
		@Override
		public void run() {
		setNickname();
		}
	};

	/**
	 * Expects JSON content with an "id" field; id 1 shows the typing text and restores the name
	 * 3000 ms later through nicknameRunnable. A missing id reads as 0 and is ignored, and content
	 * that fails to parse is swallowed.
	 */
	protected void showCommandMessage(CustomNotification message) {
		if (!resumed) {
			return;
		}

		String content = message.getContent();
		try {
			int id = com.alibaba.fastjson.JSON.parseObject(content).getIntValue("id");
			if (id == 1) {
				titleView.setText("对方正在输入...");
				titleView.postDelayed(nicknameRunnable, 3000);
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * For each changed contact, any entry with the same id and session type is removed first and
	 * then re-added only if it passes the official-id and filter checks. This moves the contact
	 * instead of duplicating it, and a contact that no longer passes the filter simply drops out;
	 * the whole list is re-sorted once at the end.
	 */
	private void updateRecentContacts(List<RecentContact> recentContacts) {
		for (RecentContact r : recentContacts) {
			int index = -1;
			for (int i = 0; i < this.recentContacts.size(); i++) {
				if (this.recentContacts.get(i).getRecentContact() != null && r.getContactId().equals(this.recentContacts.get(i).getRecentContact().getContactId()) && r.getSessionType()
						== this.recentContacts.get(i).getRecentContact().getSessionType()) {
					index = i;
					break;
				}
			}

			if (index >= 0) {
				this.recentContacts.remove(index);
			}
			if(!SystemMessageConfig.isOfficialId(r.getContactId())){
				boolean isAdd = true;
				if (filterType == 1) {
					isAdd = UserManager.getInstance().isFriend(r.getContactId());
				} else if (filterType == 2) {
					isAdd = !UserManager.getInstance().isFriend(r.getContactId());
				}
				if(isAdd){
					EasyChatRecentContact easyChatRecentContact = new EasyChatRecentContact();
					easyChatRecentContact.setRecentContact(r);
					// When this contact is open in the fragment, a positive unread count is
					// cleared in the SDK and the strip shows 0, so messages in an open chat never
					// show a badge.
					if(chatFragment != null && !TextUtils.isEmpty(chatFragment.getSessionId()) && r.getContactId().equals(chatFragment.getSessionId())){
						if(r.getUnreadCount() > 0){
							NIMClient.getService(MsgService.class).clearUnreadCount(r.getContactId(), r.getSessionType());
						}
						easyChatRecentContact.setUnReadCount(0);
					}else{
						easyChatRecentContact.setUnReadCount(r.getUnreadCount());
					}
					this.recentContacts.add(easyChatRecentContact);
				}
			}
		}
		refreshRecentContacts();
	}

	// Tagged contacts first, then contacts with unread messages, then the most recent ones
	private static Comparator<EasyChatRecentContact> recentContactComparator = new Comparator<EasyChatRecentContact>() {
		@Override
		public int compare(EasyChatRecentContact lhs, EasyChatRecentContact rhs) {
			// Entries without a RecentContact sort after all others.
			if (lhs == null || lhs.getRecentContact() == null) {
				return 1;
			}
			if (rhs == null || rhs.getRecentContact() == null) {
				return -1;
			}

			RecentContact recentContact1 = lhs.getRecentContact();
			RecentContact recentContact2 = rhs.getRecentContact();
			// Only bit 0 of the tag counts: tag 1 against tag 0 gives diff 1, returns -1, and the
			// tagged contact comes first.
			long tag = recentContact1.getTag() & 0x1;
			long tag2 = recentContact2.getTag() & 0x1;
			long diff = tag - tag2;

			if (diff != 0) {
				return diff > 0 ? -1 : 1;
			} else {
				int count1 = recentContact1.getUnreadCount();
				int count2 = recentContact2.getUnreadCount();

				// With neither unread, the newer one comes first: times 200 and 100 give 100 > 0,
				// which returns -1.
				if (count1 == 0 && count2 == 0) {
					long time = recentContact1.getTime() - recentContact2.getTime();
					return time == 0 ? 0 : (time > 0 ? -1 : 1);
				} else if (count1 == 0) {
					return 1;
				} else if (count2 == 0) {
					return -1;
				} else {
					long time = recentContact1.getTime() - recentContact2.getTime();
					return time == 0 ? 0 : (time > 0 ? -1 : 1);
				}
			}
		}
	};

	private void sortRecentContacts(List<EasyChatRecentContact> list) {
		if (list.size() == 0) {
			return;
		}
		Collections.sort(list, recentContactComparator);
	}

	private void setFilterType(int type){
		// Choosing the current filter again does nothing; a new filter reloads friends and then
		// re-queries the list.
		if(filterType == type){
			return;
		}
		filterType = type;
		loadFriendList();
	}

	private void selectContact(int position){
		if(!ready){
			return;
		}
		// Only a repeated -1 is skipped; a repeated index falls through to the selected-account
		// check further down.
		if(currentPosition == -1 && currentPosition == position){
			return;
		}
		if(chatFragment != null){
			chatFragment.hideInputKeyboard();
		}
		// Cleared before either branch, so a contact without a RecentContact leaves no session
		// open.
		sessionId = null;
		nickname = null;

		if(position == -1){
			voiceButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			filterButton.setVisibility(View.VISIBLE);
			messageContent.setVisibility(View.INVISIBLE);
			defaultLayout.setBackgroundResource(R.drawable.easy_chat_select_bg);
			if (recentContactAdapter.getSelectedAccount() != null) {
				recentContactAdapter.setSelectedAccount(null);
				recentContactAdapter.notifyDataSetChanged();
			}
			sessionId = null;
			setNickname();

		}else{
			voiceButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			filterButton.setVisibility(View.GONE);

			defaultLayout.setBackgroundResource(0);
			messageContent.setVisibility(View.VISIBLE);

			// The position comes from the adapter's click and is used as an index into
			// recentContacts as it is now.
			EasyChatRecentContact contact = recentContacts.get(position);
			if(contact != null){
				RecentContact recentContact = contact.getRecentContact();
				if(recentContact != null){
					sessionId = recentContact.getContactId();
					// Tapping the contact that is already selected returns here, leaving
					// currentPosition and the adapter unchanged.
					if (recentContactAdapter.getSelectedAccount() != null && recentContactAdapter.getSelectedAccount().equals(sessionId)) {
						return;
					}
					recentContactAdapter.setSelectedAccount(sessionId);
					setNickname();
					if(recentContact.getUnreadCount() > 0){
						NIMClient.getService(MsgService.class).clearUnreadCount(recentContact.getContactId(), recentContact.getSessionType());
					}
					// Clearing unread in the SDK comes before switchSession; the strip's badge is
					// refreshed by the SDK's next recent-contact update.
					chatFragment.switchSession(sessionId);
				}
			}
			recentContactAdapter.notifyDataSetChanged();
		}

		// Records the new selection; a -1 stored here makes the next selectContact(-1) a no-op.
		currentPosition = position;
	}
}
