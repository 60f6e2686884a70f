/*
 * Binds a host card in the new-host list: picture, live status, viewer count, nickname and region.
 * Tapping the picture opens the live room when the host is online, and otherwise opens a web page
 * from the room id and appface. The whole bind runs inside a try block that logs any exception. A
 * malformed item therefore leaves the card partly bound instead of throwing.
 */
package com.zenroro.club.sv.hall.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

/**
 * 主播列表
 */
public class LiveNewViewHolder extends BetterViewHolder {

	private Context context;

	// 直播缩略图
	private SimpleDraweeView avatarView;

	// 是否在线
	private ImageView statusView;

	// 主播昵称
	private TextView nicknameText;

	// 主播位置
	private TextView posText;

	// 在线观看人数
	private TextView viewNumText;

	public LiveNewViewHolder(View itemView) {
		super(itemView, null);

		context = itemView.getContext();

		avatarView = (SimpleDraweeView) itemView.findViewById(R.id.live_new_item_img);
		statusView = (ImageView) itemView.findViewById(R.id.live_new_item_status);
		nicknameText = (TextView) itemView.findViewById(R.id.live_new_item_nickname);
		posText = (TextView) itemView.findViewById(R.id.live_new_item_pos);
		viewNumText = (TextView) itemView.findViewById(R.id.live_new_item_view_num);
	}

	private void loadAvatar(HallMasterData data, SimpleDraweeView avatarView) {
		String url = data.getRoombg();
		// The room background URL goes to ImageLoader as given, at 60dp square.
		ImageLoader.loadImage(avatarView, url, ScreenUtil.dip2px(60), ScreenUtil.dip2px(60));

		// isonline is read from the captured item when the tap happens. Any non-zero value counts
		// as online.
		avatarView.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> {
            if (data.getIsonline() != 0) { // 在线则进入直播间
                openLiveRoom(data);
            } else {
                enterRoom(data);
            }
        }));
	}

	private void enterRoom(HallMasterData data) {
		// The room id is passed as text together with the host's appface.
		JumpHelper.openH5Url(this.context, "" + data.getRoomid(), data.getAppface());
	}

	@Override
	public void bindItem(Visitable visitable, int position) {
		try {
			HallMasterData data = (HallMasterData) visitable;

			// 头像
			loadAvatar(data, avatarView);

			// 是否正在直播
			if (data.getIsonline() == 0) {
				statusView.setVisibility(View.GONE);
				viewNumText.setVisibility(View.GONE);
				this.posText.setMaxEms(12);
			} else {
				statusView.setVisibility(View.VISIBLE);
				viewNumText.setVisibility(View.VISIBLE);
				setTextOrEmpty(data.getView_num() + "人在看", viewNumText);
				this.posText.setMaxEms(4);
			}

			setTextOrEmpty(data.getNickname(), nicknameText);
			setTextOrEmpty(data.getRegion(), posText);

		} catch (Exception e) {
			// Errors are logged through LogUtil and swallowed, and the views keep whatever was set
			// before the failure.
			LogUtil.getInstance().error(e);
		}
	}

	private void setTextOrEmpty(String text, TextView view) {
		if (!TextUtils.isEmpty(text)) {
			view.setText(text);
		} else {
			view.setText("");
		}
	}

	/**
	 * 进入房间
	 *
	 */
	private void openLiveRoom(HallMasterData hallMasterData) {
		JumpHelper.openRoom(new WeakReference<>(context), hallMasterData, false);
	}
}
