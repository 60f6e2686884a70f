/*
 * Binds a live host card from a HallMasterData for the visitor-based list. All child views are
 * looked up once in the constructor and reused on each bindItem. bindItem sets the room picture
 * and its click action, the texts, the badges and the divider side. Badges are reset or set
 * explicitly each time, so a recycled holder keeps nothing from its previous item. Tapping the
 * picture opens the room player with the holder's context and the page tag given at construction.
 */
package com.zenroro.club.sv.hall.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

/**
 * 主播列表
 */
public class HallListViewHolder extends BetterViewHolder {

	/**
	 * Passed on to JumpHelper.openRoomPlayer when the picture is tapped.
	 */
	private String pageTag;

	private Context context;

	private View diverLeft;
	private View diverRight;
	private SimpleDraweeView roomBgView;

	private View redBagView;// 红包
	private View wheelsurfView;// 大转盘
	private View carView; // 座驾
	private View pkView;// PK

	private TextView posText;
	private TextView nicknameText;
	private TextView viewNumText;

	// 荣誉标签
	private LinearLayout honorTagLayout;

	public HallListViewHolder(View itemView, String pageTag) {
		super(itemView, null);

		this.pageTag = pageTag;

		// Kept for building honor tags and for opening the room.
		context = itemView.getContext();

		diverLeft = itemView.findViewById(R.id.diver_left);
		diverRight = itemView.findViewById(R.id.diver_right);
		roomBgView = (SimpleDraweeView) itemView.findViewById(R.id.hall_list_item_img);
		honorTagLayout = (LinearLayout) itemView.findViewById(R.id.hall_list_item_living_tag_layout);

		redBagView = itemView.findViewById(R.id.hall_list_item_red_bag);
		wheelsurfView = itemView.findViewById(R.id.hall_list_item_wheelsurf);
		carView = itemView.findViewById(R.id.hall_list_item_car);
		pkView = itemView.findViewById(R.id.hall_list_item_pk);

		posText = (TextView) itemView.findViewById(R.id.hall_list_item_pos);
		nicknameText = (TextView) itemView.findViewById(R.id.hall_list_item_nickname);
		viewNumText = (TextView) itemView.findViewById(R.id.hall_list_item_view_num);

	}

	private void bindRoomBg(HallMasterData data) {
		String url = data.getRoombg();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.loadImage(roomBgView, url, ScreenUtil.dip2px(100), ScreenUtil.dip2px(100));
		} else {
			roomBgView.setImageResource(R.drawable.default_img_bg);
		}

		// The listener is replaced on each bind so that it captures the current item; the lambda
		// is wrapped by DotOnclickListener.getDotOnclickListener.
		roomBgView.setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> jumpToRoom(data)));
	}

	@Override
	public void bindItem(Visitable visitable, int position) {
		HallMasterData data = (HallMasterData) visitable;

		// 大图
		bindRoomBg(data);

		setTextOrEmpty(data.getNickname(), nicknameText);
		setTextOrEmpty(data.getRegion(), posText);
		// The view count is turned into text first, so zero displays as "0" rather than blank.
		setTextOrEmpty(String.valueOf(data.getView_num()), viewNumText);

		// 红包
		if (data.getRedbag() == 1) {
			redBagView.setVisibility(View.VISIBLE);
		} else {
			redBagView.setVisibility(View.GONE);
		}

		// Both badges are reset before the tag scan, since this holder may have shown them for an
		// earlier item; each matching tag then turns its badge back on.
		wheelsurfView.setVisibility(View.GONE);
		pkView.setVisibility(View.GONE);
		if (data.getHonor() != null && data.getHonor().getTags() != null
				&& data.getHonor().getTags().size() > 0) {
			for (Integer idx : data.getHonor().getTags()) {
				if (idx == 1117) {// 跨房PK
					pkView.setVisibility(View.VISIBLE);
				} else if (idx == 1118) {// 大转盘
					wheelsurfView.setVisibility(View.VISIBLE);
				}
			}
		}

		// 座驾
		if (TextUtils.isEmpty(data.getRocketRoomid()) || "0".equals(data.getRocketRoomid())) {
			carView.setVisibility(View.GONE);
		} else {
			carView.setVisibility(View.VISIBLE);
		}

		// 荣誉标签
		CommonUtils.addHonorTags(context, data.getHonor(), false, 2, honorTagLayout);

		// 分割线
		if (position % 2 == 0) {
			diverLeft.setVisibility(View.VISIBLE);
			diverRight.setVisibility(View.GONE);
		} else {
			diverLeft.setVisibility(View.GONE);
			diverRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null and empty text both clear the view.
	 */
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
	private void jumpToRoom(HallMasterData data) {
		// Each tap wraps the context in a new weak reference and passes false and the page tag
		// along with the item.
		JumpHelper.openRoomPlayer(new WeakReference<>(context), data, false, pageTag);
	}
}
