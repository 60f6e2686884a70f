/*
 * Fills a ListView with one row per MsgSystem entry. Each row shows the entry's avatar, nickname,
 * sex/age and level badges, a relative time and the content text, and tapping the row calls
 * JumpHelper.openH5Url with that entry's uid and avatar. getView inflates a row only when no
 * recycled view is passed in, and keeps its child views in a FansViewHolder stored as the view's
 * tag. The constructor keeps the caller's list by reference, so later calls to getCount and
 * getView see any edits the caller makes to it.
 */
package com.zenroro.club.sv.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class FansAdapter extends BaseAdapter {
	private Context context;
	private List<MsgSystemOfficiResponse.MsgSystem> items;

	public FansAdapter(Context context, List<MsgSystemOfficiResponse.MsgSystem> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before data arrives; getItem and
		// getView skip this check and rely on being asked only for positions below this count.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an entry's id changes whenever entries before it are
		// added or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		FansViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the ListView supplies the row's layout parameters when
			// it adds the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.im_fans_list_item_layout, null);
			viewHolder = new FansViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FansViewHolder) convertView.getTag();
		}
		// Captured as final for the click listener; a recycled row gets a new listener on every
		// bind, so a tap always acts on the entry the row currently shows.
		final MsgSystemOfficiResponse.MsgSystem item = items.get(position);
		ImageLoader.loadImage(viewHolder.portrait, item.getAppface());
		viewHolder.nickname.setText(item.getNickname());
		CommonUtils.setSexBackground(viewHolder.age, item.getSex(), item.getAge());
		CommonUtils.setLevelBadge(viewHolder.level, item.getSex(), item.getLevel());
		viewHolder.followTime.setText(TimeUtil.getTimeShowString(item.getTimeline(), false));
		viewHolder.sign.setText(item.getContent());
		convertView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpHelper.openH5Url(context, item.getUid(), item.getAppface());
			}
		}));
		return convertView;
	}

	/**
	 * Filled once per inflated row so that rebinding a recycled row needs no findViewById lookups.
	 */
	class FansViewHolder {
		ImageView portrait;
		TextView nickname;
		TextView age;
		TextView level;
		TextView followTime;
		TextView sign;

		public FansViewHolder(View root) {
			portrait = (ImageView) root.findViewById(R.id.im_fans_list_item_portrait);
			nickname = (TextView) root.findViewById(R.id.im_fans_list_item_nickname);
			age = (TextView) root.findViewById(R.id.im_fans_list_item_age);
			level = (TextView) root.findViewById(R.id.im_fans_list_item_level);
			followTime = (TextView) root.findViewById(R.id.im_fans_list_item_follow_time);
			sign = (TextView) root.findViewById(R.id.im_fans_list_item_sign);
		}
	}

}
