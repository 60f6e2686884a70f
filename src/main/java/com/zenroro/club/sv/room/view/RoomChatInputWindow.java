/*
 * Bottom popup for typing a live-room chat message, sent either as plain chat or as a danmu
 * depending on a toggle. Showing it attaches a room event listener, and showWithMention also
 * refreshes the coin balance and the danmu hint from the server, pre-fills an @ mention, reveals
 * the send bar and raises the keyboard 225 ms later. Sending, a room event and a tap on the top
 * area all go through hideAndDismissLater, which hides the keyboard first and closes the window
 * 225 ms later. dismiss detaches the room listener, so the next show creates a fresh one.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.RoomDanmuTipsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.entry.CurrentRoomHolder;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.LiveEventManager;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RoomChatInputWindow extends PopupWindow implements View.OnClickListener {

	private View rootView;
	private View topView;
	private ImageView danmuIcon;
	private EditText inputEdit;
	private Button sendButton;
	private String danmuTips;
	private RoomView roomController;

	/**
	 * Starts false, so messages go out as plain chat (type 0) until the danmu icon is tapped.
	 */
	private boolean danmuEnabled;
	private RelativeLayout sendLayout;

	/**
	 * Created lazily by attachRoomListener and released in dismiss, which sets it back to null so
	 * the next show creates a fresh one.
	 */
	private LiveEventManager listenerHandle;
	private Context context;


	public RoomChatInputWindow(Context ctx, RoomView controller, WeakReference<Activity> activity) {
		super(ctx);

		rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_room_input, null);
		setContentView(rootView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.FlowerAnimBottom);

		roomController = controller;
		context =ctx;
		initViews();
	}

	private void showSoftKeyboard() {
		inputEdit.requestFocus();

		InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != im) {
			im.showSoftInput(inputEdit, 0);
		}
	}

	private void attachRoomListener() {
		if (null == listenerHandle)
		{
			listenerHandle =LiveEventManager
					.create(roomController.getActivity(), new LiveEventManager.RoomEventListener() {
						@Override
						public void onEvent(int event) {
							// Any room event hides the send bar at once and then closes the popup
							// through the keyboard-first path.
							if (null != sendLayout) {
								sendLayout.setVisibility(android.view.View.INVISIBLE);
							}

							hideAndDismissLater();
						}

						@Override
						public void onEventEnd(int event) {
						}
					});
		}
	}

	@Override
	public void dismiss() {
		// This schedules a delayed dismiss, but super.dismiss below closes the window first, so
		// the delayed isShowing check stops a second call.
		hideAndDismissLater();

		if (null != listenerHandle) {
			listenerHandle.setListener(null);
			listenerHandle = null;
		}

		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.live_conversation_top: {
			dismiss();
			break;
		}

		case R.id.live_danmu_ico: {
			// 弹幕按钮图标
			if (danmuEnabled) {
				danmuIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.live_danmaku_close));
				inputEdit.setHint(context.getResources().getString(R.string.live_msg_hint1));
				danmuEnabled = false;
			} else {
				danmuIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.live_danmaku_open));
				if (!TextUtils.isEmpty(danmuTips)) {
					inputEdit.setHint(danmuTips);
				} else {
					inputEdit.setHint(context.getResources().getString(R.string.live_msg_hint1));
				}
				danmuEnabled = true;
			}
			break;
		}

		case R.id.live_conversation_send_btn: {
			sendMessage();
			break;
		}
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		attachRoomListener();
		super.showAtLocation(parent, gravity, x, y);
	}

	/***
	 * 加载弹幕提示语
	 */
	private void loadDanmuTips() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// danmuTips changes only on result 1 with data; otherwise it keeps its previous value,
		// possibly null.
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/gift/danTips"), new RequestParams(params),
				new ApiResponseHandler(RoomDanmuTipsResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse res) {
						if (res.getResult() == 1) {
							RoomDanmuTipsResponse response = (RoomDanmuTipsResponse) res;
							if (null != response.getData()) {
								RoomChatInputWindow.this.danmuTips = response.getData().getDan_tips();
							}
						}
					}
				});
	}

	private void hideSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) roomController.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != im && im.isActive()) {
			im.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}
	}

	private void hideAndDismissLater() {
		hideSoftKeyboard();
		// Dismissal runs 225 ms after the hide request, and only if the popup is still showing by
		// then.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing())
				{
					dismiss();
				}
			}
		}, 225);
	}

	private void initViews() {
		topView = rootView.findViewById(R.id.live_conversation_top);
		topView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		sendLayout = rootView.findViewById(R.id.live_conversation_send_layout);

		danmuIcon = rootView.findViewById(R.id.live_danmu_ico);
		danmuIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		inputEdit = rootView.findViewById(R.id.live_conversation_send_input);
		inputEdit.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		// Returning null keeps each edit as typed; setFilters replaces earlier filters, so the
		// 40-character cap comes only from the watcher below.
		inputEdit.setFilters(new InputFilter[] {
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                               int dend) {
                        return null;
                    }
                }});
		// afterTextChanged checks the text stored by onTextChanged and, above 40 characters,
		// deletes from one before the cursor to the selection end. Example: a 41st character typed
		// at cursor 41 deletes range 40..41, leaving 40; setText fires the watcher again, which
		// stops because 40 is not over the cap. With the cursor at 0 nothing is trimmed.
		inputEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
            public void afterTextChanged(Editable s) {
				selectionStart = inputEdit.getSelectionStart();
				selectionEnd = inputEdit.getSelectionEnd();
				if (temp.toString().length() > 40) {
					if (selectionStart > 0) {  /*输入不超过40个字*/
						CommonUtils.showToast(context.getResources().getString(R.string.live_input_tips));
						s.delete(selectionStart - 1, selectionEnd);
						inputEdit.setText(s);
						inputEdit.setSelection(s.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
		});
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means the action arrived without a key event, such as from an IME
				// action button; it is left unhandled.
				if (event == null) {
					return false;
				}

				// Enter is consumed on both key down and key up, but sendMessage runs only on
				// ACTION_UP, so one press sends once.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						sendMessage();
					}
					return true;
				}

				return false;
			}
		});

		sendButton = rootView.findViewById(R.id.live_conversation_send_btn);
		sendButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	/**
	 * Whitespace-only input shows a toast and keeps the popup open; otherwise the trimmed text
	 * goes to the room as type 1 when danmu is on or type 0 when off, the field is cleared and the
	 * popup closes.
	 */
	private void sendMessage() {
		// send input
		String msg = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			CommonUtils.showToast("消息内容不能为空");
			return;
		}

		if (danmuEnabled) {
			roomController.showMessage(1, msg);
		} else {
			roomController.showMessage(0, msg);
		}

		inputEdit.setText("");
		hideAndDismissLater();
	}

	/**
	 * 设置@文字
	 *
	 * @param parent
	 * @param gravity
	 * @param x
	 * @param y
	 */
	public void showWithMention(View parent, int gravity, int x, int y, String name) {
		// Showing first attaches the room listener; setMentionText then fills the field and the
		// room id is appended after it, so a mention of abc gives '@abc ' followed by the room id.
		showAtLocation(parent, gravity, x, y);
		setMentionText(name);

		String roomId = CurrentRoomHolder.getInstance().getRoomId();
		if (!TextUtils.isEmpty(roomId)) {
			this.inputEdit.append(roomId);
		}
	}

	/***
	 * 设置@文字
	 */
	private void setMentionText(String text) {
		// 更新虚拟币 + 弹幕提示语
		loadCoinBalance();
		// Both requests run on every mention show; their results arrive later and only update the
		// coin balance and the hint used on the next danmu toggle.
		loadDanmuTips();

		// An empty name leaves the field untouched; abc becomes '@abc ' with the cursor at 5.
		if (!TextUtils.isEmpty(text)) {
			text = "@" + text + " ";
			text = String.valueOf(text);
			inputEdit.setText(text);
			inputEdit.setSelection(text.length());
		}
		sendLayout.setVisibility(android.view.View.VISIBLE);

		// showSoftKeyboard runs 225 ms later and focuses the field before asking for the keyboard.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyboard();
			}
		}, 225);
	}

	private void loadCoinBalance() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/wallet"), new RequestParams(params),
				new ApiResponseHandler(CoinResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse res) {
						// The balance is pushed into RoomManager only on result 1 with data; other
						// outcomes leave the stored coin count unchanged.
						if (res.getResult() == 1) {
							CoinResponse response = (CoinResponse) res;
							if (null != response.getData()) {
								RoomManager.getInstance().updateCoin(response.getData().getCoin());
							}
						}
					}
				});
	}

}
