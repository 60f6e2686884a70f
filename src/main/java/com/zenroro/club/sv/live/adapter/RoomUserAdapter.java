/*
 * Binds a list of RoomUserInfo entries into room_user_item rows for a RecyclerView. Each row is
 * one of two kinds. An entry whose uid is "-10001" becomes a count cell. Any other entry becomes a
 * user cell with the avatar, a rank badge holding a shortened score or else a medal image, and an
 * optional head-frame effect. onCreateViewHolder looks up the child views once, and
 * onBindViewHolder sets their visibility for the entry at that position. An avatar tap goes to the
 * OnItemClickListener with the bound position.
 */
package com.zenroro.club.sv.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class RoomUserAdapter extends RecyclerView.Adapter<RoomUserAdapter.ViewHolder>{

	/** inflater */
	private LayoutInflater inflater;

	/**
	 * Set through setOnItemClickListener; rows bound while it is null get no avatar click handler.
	 */
	private OnItemClickListener listener;
	
    /**
     * Held by reference from the constructor, so getItemCount and onBindViewHolder read the
     * caller's list directly; a null list throws on the first count.
     */
    private List<RoomUserInfo> items;
    

	/**
	 * Plain holder whose view fields are filled in by onCreateViewHolder rather than by its
	 * constructor.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		/** 用户布局 */
		RelativeLayout layout;
		/** 人数布局 */
		RelativeLayout numLayout;
		/** 图片 */
		ImageView photo;
		/** 勋章 */
		ImageView medal;
		/** 头像边框 */
		SimpleDraweeView effect;
		/** 分数 */
		TextView score;
		/** 人数 */
		TextView num;

		public ViewHolder(View view) {
			super(view);
		}

	}

	public RoomUserAdapter(Context context, List<RoomUserInfo> items) {
		// 创建xml解释器。
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RoomUserAdapter.ViewHolder holder, final int position) {
		// Any exception while binding, such as a null uid reaching equals, is logged and the row
		// keeps whatever state it had.
		try {
			RoomUserInfo item = items.get(position);
			if (item.getUid().equals("-10001")){
				// 结束标志
				holder.layout.setVisibility(View.GONE);
				holder.medal.setVisibility(View.GONE);
				// For this entry the score field carries the count; zero or less hides the count
				// layout.
				if (item.getScore() <= 0){
					holder.numLayout.setVisibility(View.GONE);
				} else {
					holder.numLayout.setVisibility(View.VISIBLE);
					holder.num.setText(CommonUtils.formatPeopleCount(item.getScore(),false));
				}
				holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
			}else {
				holder.layout.setVisibility(View.VISIBLE);
				// Visibility is set on both paths because recycled holders move between the two
				// kinds of entry.
				holder.numLayout.setVisibility(View.GONE);
				bindRankBadge(holder, position, item.getScore(), item.getMember());
				loadAppface(item, holder.photo);
				if (listener != null) {
					// position is captured at bind time, so the callback reports the index the row
					// had when it was last bound.
					holder.photo.setOnClickListener(DotOnclickListener.getDotOnclickListener((view) -> listener.onItemClick(holder.itemView, position)));
				}
			}
			// The effect frame shows only when honor, its head and the head image are all present
			// and non-empty; otherwise it is hidden so a recycled row drops an earlier frame.
			if (item.getHonor()!= null && item.getHonor().getHead()!= null && !TextUtils.isEmpty(item.getHonor().getHead().getImg())){
				holder.effect.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(holder.effect, item.getHonor().getHead().getImg());
			}else{
				holder.effect.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			LogUtil.getInstance().error(e);
		}
	}

	@Override
	public RoomUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // attachToRoot is false because RecyclerView adds the view itself; passing parent still
	    // gives the row its layout params.
	    View view = inflater.inflate(R.layout.room_user_item, parent, false);
	    ViewHolder holder = new ViewHolder(view);
		holder.layout = (RelativeLayout) view.findViewById(R.id.room_user_layout);
		holder.numLayout = (RelativeLayout) view.findViewById(R.id.room_user_num_layout);
	    holder.photo = (ImageView) view.findViewById(R.id.room_user_photo);
	    holder.medal = (ImageView) view.findViewById(R.id.room_user_m);
	    holder.effect = (SimpleDraweeView) view.findViewById(R.id.user_head_effect);
	    holder.score = (TextView) view.findViewById(R.id.room_user_score);
	    holder.num = (TextView) view.findViewById(R.id.room_user_num);
	    return holder;
	}

	/**
	 * A positive score shows the badge and hides the medal; zero or less hides the badge and shows
	 * the member image instead when one is given.
	 */
	private void bindRankBadge(ViewHolder holder, int position, int score, String member) {
		if (score > 0){
			holder.score.setVisibility(View.VISIBLE);
			// Positions 0, 1 and 2 get their own backgrounds; position 3 and beyond share
			// room_user_no4.
			if (position == 0) {
				holder.score.setBackgroundResource(R.drawable.room_user_no1);
			} else if (position == 1) {
				holder.score.setBackgroundResource(R.drawable.room_user_no2);
			} else if (position == 2) {
				holder.score.setBackgroundResource(R.drawable.room_user_no3);
			} else {
				holder.score.setBackgroundResource(R.drawable.room_user_no4);
			}
			String scoreStr;
			// Scores are shortened by size: 9999 stays "9999", 10000 becomes "1万", 12345 gives
			// round(12.345)/10.0 = "1.2万", 20000 gives "2.0万", 1234567 gives "123万" by integer
			// division, 12345678 gives 1234/1000 = "1千万", and 123456789 gives 12345/10000 = "1亿".
			if (score < 10000){
				scoreStr = "" + score;
			}else if (score == 10000){
				scoreStr = "1万";
			}else if (score < 100000){
				scoreStr = Math.round((score /10000.0f) * 10)/10.0 + "万";
			}else if (score < 10000000){
				scoreStr = (score / 10000) + "万";
			}else if (score < 100000000){
				scoreStr = (score / 10000 / 1000) + "千万";
			}else{
				scoreStr = (score / 10000 / 10000) + "亿";
			}
			holder.score.setText(scoreStr);
			holder.medal.setVisibility(View.GONE);
		}else {
			holder.score.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(member)) {
				ImageLoader.loadImage(holder.medal, member);
				holder.medal.setVisibility(View.VISIBLE);
			} else {
				holder.medal.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 加载头像
	 * @param item 详情
	 * @param view 目标view
	 */
	private void loadAppface(RoomUserInfo item, ImageView view){
		// A null or empty appface skips the load, leaving the ImageView as it was.
		String appface = item.getAppface();
		if (appface != null && appface.length() > 0){
			ImageLoader.loadImage(view, appface);
		}
	}

	/**
	 * Receives the row's item view and its bound position when the avatar is tapped.
	 */
	public interface OnItemClickListener {

		void onItemClick(View view, int position);

	}
}
