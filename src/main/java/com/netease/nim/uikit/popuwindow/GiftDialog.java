/*
 * Bottom-anchored dialog where the user picks a gift from a GiftPanel, and the choice is handed to
 * a GiftItemClickListener. The constructor sets up the window and views, wires the quantity and
 * recharge views to one click handler, and initialises the panel once. Picking a gift sends it
 * with the quantity chosen in the number popup, which defaults to 1. A backpack item flagged for
 * video asks for camera and microphone permission first. setListener must be called before the
 * user taps an item, because the item callbacks call the listener directly.
 */
package com.netease.nim.uikit.popuwindow;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.BackpackGetResponse;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.room.view.gift.GiftNumPopup;
import com.zenroro.club.sv.room.view.gift.GiftSelectNumItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.business.session.module.gift.GiftGridViewAdapter;
import com.netease.nim.uikit.business.session.module.gift.GiftPanel;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

import java.util.List;

public class GiftDialog extends Dialog{

	/** 设置礼物列表项的事件监听接口 */
	public interface GiftItemClickListener {
		public void sendGift(String giftId, int num, int coin, String giftName, boolean isBackpack);
		public void sendAVChatVideo();
	}
	private String receiverId;


	private GiftPanel mGiftPanel;
	private ImageView mTopImg;
	private Context mContext;

	private GiftItemClickListener listener;
	/** boolean 是否显示了底部面板 */
	private boolean giftPanelBottomLayoutHasSetup = false;
	/** RelativeLayout 底部面板布局 */
	protected RelativeLayout bottomGiftLayout;
	/** 礼物进行选择的礼物数量 */
	private int gift_num = 1;

	private TextView giftNumText;
	private View mTopView;
	private View mTopLine;
	private TextView giftCoinText;
	private TextView giftScoreText;

	private View giftCoinLayout;
	private View giftScoreLayout;

	/**
	 * When b is true, the receiver header and its divider are shown; when false, they are hidden
	 * and the background dim is set to 0. Every view lookup sits inside the window null check, so
	 * with no window all view fields stay null.
	 */
	public GiftDialog(Context context, String receiverId, boolean b) {
		super(context, R.style.DialogStyleBottom);
		this.receiverId = receiverId;
		this.mContext = context;
		Window window = getWindow();
		if (window != null) {
			window.setContentView(R.layout.dialog_gift_layout);
			android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setGravity(Gravity.BOTTOM);
			window.setAttributes(layoutParams);


			mTopView = findViewById(R.id.im_gift_top_layout);
			mTopImg = (ImageView) findViewById(R.id.im_gift_top_appface);
			mTopLine = findViewById(R.id.im_gift_top_line);
			bottomGiftLayout = (RelativeLayout)findViewById(R.id.im_gift_bottom_layout);


			giftNumText = (TextView) findViewById(R.id.im_gift_bottom_num);
			giftCoinLayout = findViewById(R.id.im_gift_bottom_coin_layout);
			giftCoinText = (TextView) findViewById(R.id.im_gift_bottom_coin);
			giftScoreLayout = findViewById(R.id.im_gift_bottom_score_layout);
			giftScoreText = (TextView) findViewById(R.id.im_gift_bottom_score);

			giftNumText.setOnClickListener(clickListener);
			giftCoinLayout.setOnClickListener(clickListener);
			giftScoreLayout.setOnClickListener(clickListener);
			if (b) {
				mTopView.setVisibility(View.VISIBLE);
				mTopLine.setVisibility(View.VISIBLE);
			}else {
				window.setDimAmount(0);
				mTopView.setVisibility(View.GONE);
				mTopLine.setVisibility(View.GONE);
			}
			// Tapping the empty view closes the dialog.
			findViewById(R.id.im_gift_empty_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			addGiftPanelLayout();
			
		}
	}

	/** 加载选择礼物界面底部面板 */
	private void addGiftPanelLayout() {
		// The flag keeps the panel from being initialised twice, while the backpack refresh runs
		// on every call.
		if (!giftPanelBottomLayoutHasSetup) {
			initGiftPanelLayout();
		}
		if (mGiftPanel != null) {
			mGiftPanel.updateBackpack();
		}
	}

	private void initGiftPanelLayout() {
		if (giftPanelBottomLayoutHasSetup) {
			return;
		}

		if(mGiftPanel == null) {
			mGiftPanel = new GiftPanel();
		}
		// Passing giftOnItemListener routes the panel's gift and backpack taps back into this
		// dialog's callbacks.
		mGiftPanel.init(mContext , bottomGiftLayout, giftOnItemListener);

		giftPanelBottomLayoutHasSetup = true;
	}

	/** 礼物选择界面底部面板列表项事件监听 */
	private GiftPanel.OnItemClickListener giftOnItemListener = new GiftPanel.OnItemClickListener() {
		public void onBackPackItemClick(AdapterView<?> parent, View view, int position) {
			GiftGridViewAdapter gridViewAdapter = (GiftGridViewAdapter) parent.getAdapter();
			BackpackGetResponse.BackpackGet bg = (BackpackGetResponse.BackpackGet) gridViewAdapter.getItem(position);
			if (bg != null) {
				// A backpack item whose getIsim is 1 is not sent as a gift. Instead it starts a
				// video call, but only after both CAMERA and RECORD_AUDIO are granted, and the
				// dialog then closes. A denial only shows a toast.
				if (bg.getIsim() == 1) {
					new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
						@Override
						public void onFailed(int requestCode, List<String> permissions) {
							CommonUtils.showToast("请开启视频权限");
						}

						@Override
						public void onSucceed(int requestCode, List<String> permissions) {
							listener.sendAVChatVideo();
							dismiss();
						}
					}).checkPermission(mContext, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
				} else {
					// Backpack items are sent with isBackpack true, the item's own id and coin
					// values, and the current gift_num.
					listener.sendGift(String.valueOf(bg.getId()), gift_num, bg.getCoin(), bg.getName(), true);
				}
			}
		}

		public void onGiftItemClick(AdapterView<?> parent, View view, int position) {
			GiftGridViewAdapter gridViewAdapter = (GiftGridViewAdapter) parent.getAdapter();
			Gift gift = (Gift) gridViewAdapter.getItem(position);
			if (gift != null) {
				// Regular gifts use the same gift_num as backpack items, and isBackpack is false.
				listener.sendGift(gift.getGiftid()+"", gift_num, gift.getCoin(), gift.getName(), false);
			}
		}

	};

	/** 礼物数量选择弹出窗口 */
	private  GiftNumPopup giftSelectNumPopupWindow;

	/**
	 * One handler serves the quantity text, the coin layout and the score layout, telling them
	 * apart by view identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 选择礼物界面，点击礼物数量的文本框，显示礼物数量列表
			if (v == giftNumText) {

				// The popup is built once, and gift_num is passed only at that point; later picks
				// update it through setSelectedIndex.
				if (giftSelectNumPopupWindow == null) {
					giftSelectNumPopupWindow = new GiftNumPopup(mContext, new GiftNumPopup.GiftItemClickListener() {

						@Override
						public void onItemClick(int position, GiftSelectNumItemLayout view) {
							// 礼物选择界面的，选择礼物数量弹出窗口，窗口选择事件监听
							giftSelectNumPopupWindow.setSelectedIndex(view.getGiftNum());
							setGiftSelectNum(view.getGiftNum());
							// 隐藏礼物数量弹出窗口
							giftSelectNumPopupWindow.dismiss();
						}
					}, gift_num);
				}
				giftSelectNumPopupWindow.showAtBottomOffset(giftNumText);

				// 点击充值按钮
			} else if (v == giftCoinLayout || v == giftScoreLayout) {
				// 隐藏礼物界面
				GiftDialog.this.dismiss();
				// 进入充值界面
				Intent intent = new Intent(mContext, PayActivity.class);
				// Tapping the coin layout or the score layout closes the dialog before opening
				// PayActivity.
				mContext.startActivity(intent);
			}
		}
	};
	
	/**
	 * Stores the chosen quantity for later sends and shows it in the quantity text. The parameter
	 * shadows the field, hence the explicit this.
	 */
	private void setGiftSelectNum(final int gift_num) {
		this.gift_num = gift_num;
		giftNumText.setText(this.gift_num +"");
	}

    @Override
    public void dismiss() {
		super.dismiss();
	}

	public void setListener(GiftItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces receiverId and loads the given image into the header image view.
	 */
	public void showTop(String id, String img){
		this.receiverId = id;
		ImageLoader.loadImage(mTopImg, img);
	}

	public void updateBackpack(int id, int counts) {
		if (mGiftPanel != null) {
			mGiftPanel.updateBackpack(id, counts);
		}
	}



	public void updateCoin(int coin) {
		CommonUtils.setCountText(giftCoinText, coin);
	}
	/**
	 * Same as the single-argument version, but also updates the score text.
	 */
	public void updateCoin(int coin, int score) {
		CommonUtils.setCountText(giftCoinText, coin);
		CommonUtils.setCountText(giftScoreText, score);
	}
}
