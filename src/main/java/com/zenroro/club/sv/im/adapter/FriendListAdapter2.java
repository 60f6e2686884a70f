/*
 * Fills a ListView from a list of FriendMatchResponse.myFriends, one row per friend. Each row
 * shows a circular avatar loaded with Glide, the nickname, the signature, sex/age and level badges
 * and a formatted active-time label. getView inflates and looks up the child views only when no
 * recycled view is supplied, and caches them in a FriendViewHolder kept in the view's tag. Every
 * call then rebinds every shown field, so a reused row does not keep the previous friend's values.
 * The adapter sets no click handling on its rows.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.http.pay.FriendMatchResponse;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.List;

public class FriendListAdapter2 extends BaseAdapter {

	/**
	 * This holder has no constructor; getView fills its fields right after inflating a row.
	 */
	class FriendViewHolder{
		TextView nickname;
		TextView age;
		TextView grade;
		ImageView icon;
		TextView sign;
		TextView time;
	}
	private List<FriendMatchResponse.myFriends> friends;
	private Context context;

	public FriendListAdapter2(List<FriendMatchResponse.myFriends> friends,Context context){
		this.friends=friends;
		this.context=context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly and rely on
		// positions staying below this count.
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return friends.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is used as the id, so ids are not stable when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		if(convertView==null){
			holder=new FriendViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.friend_list_relation_and_normal_item_layout,null);
			holder.icon=(ImageView) convertView.findViewById(R.id.friend_list_item_icon);
			holder.nickname=(TextView) convertView.findViewById(R.id.friend_list_item_nickname);
			holder.age=(TextView) convertView.findViewById(R.id.friend_list_item_ageeee);
			holder.grade=(TextView) convertView.findViewById(R.id.friend_list_item_grade);
			TextView promise_love = (TextView) convertView.findViewById(R.id.friend_list_item_qingmidu);
			holder.sign=(TextView) convertView.findViewById(R.id.friend_list_item_sign);
			holder.time=(TextView) convertView.findViewById(R.id.cardtime);
			convertView.setTag(holder);
		}else{
			holder=(FriendViewHolder) convertView.getTag();
		}
		final FriendMatchResponse.myFriends friend= friends.get(position);

		// The options are rebuilt on every bind: CircleCrop crops the avatar to a circle,
		// dontAnimate shows it without a cross-fade, and DiskCacheStrategy.RESOURCE caches the
		// transformed image on disk. Loading into holder.icon replaces any earlier Glide request
		// aimed at that ImageView.
		RequestOptions options = new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).placeholder(0).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
		Glide.with(context)
				.load(friend.getAppface())
				.apply(options)
				.into(holder.icon);
		holder.nickname.setText(friend.getNickname());
		holder.sign.setText(friend.getSign());
		CommonUtils.setSexBackground(holder.age, friend.getSex(), friend.getAge());
		CommonUtils.setLevelBadge(holder.grade, friend.getSex(), friend.getLevel());
		// The friend's getBeforeSecond value becomes the label text through
		// CommonUtils.formatActiveTime.
		String t  = CommonUtils.formatActiveTime(friend.getBeforeSecond());
		holder.time.setText(t);
		return convertView;
	}

}
