/*
 * Backs a ListView ranking of users in a room and reuses rows through a view holder stored as the
 * row's tag. Each row shows a 1-based rank, avatar, name, level badge, a charm or contribution
 * value, honor badges, and either a chat button or a live animation. mode decides whether the
 * coupon strip shows. limit, together with the viewer's gender, picks the badge style and the
 * value label. Taps on the row or the chat button open the user's page, or a dialog for mystery
 * users, and the animation enters the user's live room.
 */
package com.zenroro.club.sv.my.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.RoomRankHttpResponse;
import com.zenroro.club.sv.common.utils.ExceptionLogger;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.widget.dialog.MysteryUserDialog;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoomRankAdapter extends BaseAdapter {
	/**
	 * Must not be null: getCount calls size on it directly.
	 */
	private List<RoomRankHttpResponse.RoomRank> ranks;
	private Context context;

	/**
	 * Compared against 3 or 4, depending on the viewer's gender, to choose between the charm and
	 * contribution labels.
	 */
	private int limit;

	/**
	 * 1 shows the coupon strip for every row; any other value hides it unless the device is a
	 * debug device.
	 */
	private int mode;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class RoomRankViewHolder {

		TextView rankText;

		SimpleDraweeView avatar;
		SimpleDraweeView effectAvatar;

		TextView nameText;
		TextView levelText;
		TextView loveText;

		TextView chatButton;

		View menuBackground;

		RelativeLayout menuLayout;

		LinearLayout couponLayout;
        SimpleDraweeView animationView;
		LinearLayout honorLayout;
	}

	public RoomRankAdapter(List<RoomRankHttpResponse.RoomRank> ranks, Context context, int mode, int limit) {
		this.ranks = ranks;
		this.context = context;
		this.mode = mode;
		this.limit = limit;
	}

	@Override
	public int getCount() {
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified only by position, since ranks carries no separate id here.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = null;
		RoomRankViewHolder holder;
		// Only a fresh row is inflated and given a new holder; a recycled convertView brings its
		// holder back through getTag.
		if (convertView == null) {

			holder = new RoomRankViewHolder();

			rowView = LayoutInflater.from(context).inflate(R.layout.newranking_list_layout, null);
			holder.rankText = (TextView) rowView.findViewById(R.id.leftimgRanking);
			holder.avatar = (SimpleDraweeView) rowView.findViewById(R.id.userimg);
			holder.effectAvatar = (SimpleDraweeView) rowView.findViewById(R.id.user_head_effect);
			holder.nameText = (TextView) rowView.findViewById(R.id.user_name);
			holder.levelText = (TextView) rowView.findViewById(R.id.user_levle);
			holder.loveText = (TextView) rowView.findViewById(R.id.lovebeannumber);
			holder.chatButton = (TextView) rowView.findViewById(R.id.chat_btn);

			holder.menuBackground = rowView.findViewById(R.id.userimgmenu);
			holder.menuLayout = (RelativeLayout) rowView.findViewById(R.id.menu);
			holder.couponLayout = (LinearLayout) rowView.findViewById(R.id.fourcouponlinbottom);

            holder.animationView = (SimpleDraweeView) rowView.findViewById(R.id.animation_iv);
			holder.honorLayout = (LinearLayout) rowView.findViewById(R.id.user_honor);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (RoomRankViewHolder) rowView.getTag();
		}
		final RoomRankHttpResponse.RoomRank room = ranks.get(position);
		// Ranks are 1-based: position 0 shows "1".
		int rank = position + 1;
		holder.rankText.setText("" + rank);


		// Debug devices always see the coupon strip; if the check throws, the mode rule is applied
		// and the exception is logged.
		try {
			if (LoginManager.getInstance().isDebugDevice()) {
				holder.couponLayout.setVisibility(View.VISIBLE);
			} else {
				if (mode == 1) {
					holder.couponLayout.setVisibility(View.VISIBLE);
				} else {
					holder.couponLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			if (mode == 1) {
				holder.couponLayout.setVisibility(View.VISIBLE);
			} else {
				holder.couponLayout.setVisibility(View.GONE);
			}
			ExceptionLogger.getInstance().log(e);
		}
		// Only the top row gets the highlight background; others clear it, because a recycled row
		// may have been the first one.
		if (position == 0) {
			holder.menuBackground.setBackground(context.getResources().getDrawable(R.drawable.ranking_nobone));
		} else {
			holder.menuBackground.setBackground(null);
		}

		// Ranks 1 to 4 are black and rank 5 onward is gray.
		if (rank > 4) {
			holder.rankText.setTextColor(context.getResources().getColor(R.color.gray_99));
		} else {
			holder.rankText.setTextColor(context.getResources().getColor(R.color.black));
		}
		if (room.getIsmystery() == 1) {
			holder.levelText.setVisibility(View.GONE);
		} else {
			holder.levelText.setVisibility(View.VISIBLE);
		}
		// level style 2 goes with the charm value, 1 with the contribution value
		if (UserManager.getInstance().getGender() == 1) {
			// Traced: with limit 3, gender 1 gets charm and other viewers get contribution; with
			// limit 4, both get charm; with limit 5, gender 1 gets contribution and others get
			// charm.
			if (limit <= 4) {
				CommonUtils.setLevelBadge(holder.levelText, 2, room.getLevel());
				// Html.fromHtml renders the value in orange after the plain label.
				holder.loveText.setText(Html.fromHtml("魅力 <font color='#ff5a21'>" + room.getValue() + "</font>"));
			} else {
				CommonUtils.setLevelBadge(holder.levelText, 1, room.getLevel());
				holder.loveText.setText(Html.fromHtml("贡献 <font color='#ff5a21'>" + room.getValue() + "</font>"));
			}
		} else {
			if (limit <= 3) {
				CommonUtils.setLevelBadge(holder.levelText, 1, room.getLevel());
				holder.loveText.setText(Html.fromHtml("贡献 <font color='#ff5a21'>" + room.getValue() + "</font>"));
			} else {
				CommonUtils.setLevelBadge(holder.levelText, 2, room.getLevel());
				holder.loveText.setText(Html.fromHtml("魅力 <font color='#ff5a21'>" + room.getValue() + "</font>"));
			}
		}
		setAvatar(room, holder.avatar);
		// Badges are cleared and rebuilt on each bind so recycled rows never keep another user's
		// honors; each is 15dp tall, half its honor width wide in dp (a width of 60 gives 30dp),
		// with a 4dp right margin.
		if (room.getHonor() != null && room.getHonor().getU() != null && room.getHonor().getU().size() > 0) {
			holder.honorLayout.setVisibility(View.VISIBLE);
			holder.honorLayout.removeAllViews();
			for (HonorRoom honor : room.getHonor().getU()) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(honor.getWidth()/2), ScreenUtil.dip2px(15));
				params.rightMargin = ScreenUtil.dip2px(4);
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Glide is given the app context from NimSessionHelper rather than this adapter's
				// context.
				Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("user", honor.getHid())).into(imageView);
				holder.honorLayout.addView(imageView);
			}
		} else {
			holder.honorLayout.setVisibility(View.GONE);
		}
		holder.nameText.setText(room.getNickname());
		// A non-empty honor color string sets the name color; otherwise it falls back to black,
		// which also resets recycled rows.
		if (room.getHonor() != null && !TextUtils.isEmpty(room.getHonor().getColor())) {
			holder.nameText.setTextColor(Color.parseColor(room.getHonor().getColor()));
		} else {
			holder.nameText.setTextColor(Color.parseColor("#000000"));
		}

        // isLive 0 shows the chat button; any other value shows the live animation, whose tap
        // enters the user's room.
        if (room.getIsLive() == 0) {
            holder.chatButton.setVisibility(View.VISIBLE);
            holder.animationView.setVisibility(View.GONE);
        } else {
            holder.chatButton.setVisibility(View.GONE);
            holder.animationView.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(holder.animationView, R.drawable.webp_live_anim);
        }
		// The listeners are reattached on every bind so each one captures this row's room; the row
		// and the chat button act the same way, and mystery users get a dialog instead of their
		// page.
		holder.menuLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (room.getIsmystery() == 1) {
					new MysteryUserDialog(context).show();
				} else {
					JumpHelper.openH5Url(context, room.getUid() + "", room.getAppface());
				}
			}
		}));
		holder.chatButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (room.getIsmystery() == 1) {
					new MysteryUserDialog(context).show();
				} else {
					JumpHelper.openH5Url(context, room.getUid() + "", room.getAppface());
				}
			}
		}));

        holder.animationView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpHelper.enterUserRoom(new WeakReference<Context>(context), String.valueOf(room.getUid()));
            }
        }));
		// The head-effect overlay appears only when the honor has a head entry with a non-empty
		// image; otherwise it is hidden so recycled rows don't show it.
		if (room.getHonor() != null && room.getHonor().getHead() != null && !TextUtils.isEmpty(room.getHonor().getHead().getImg())) {
			holder.effectAvatar.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(holder.effectAvatar, room.getHonor().getHead().getImg());
		} else {
			holder.effectAvatar.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Loads the user's appface into the given view; getView uses it only for the main avatar.
	 */
	private void setAvatar(RoomRankHttpResponse.RoomRank room, SimpleDraweeView image) {
		ImageLoader.loadImage(image, room.getAppface());
	}
}
