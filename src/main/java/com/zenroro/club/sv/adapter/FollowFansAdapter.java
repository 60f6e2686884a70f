/*
 * Shows a list of Friends entries, one row each: a circle-cropped portrait loaded through Glide,
 * the nickname, a sex and age badge, and a wealth or charm level badge. Every row also gets the
 * same fixed sign text and a hidden state icon. getView inflates a row only when no recycled view
 * is given, and keeps a FollowFansViewHolder in the view's tag so later binds skip the child
 * lookups.
 */
package com.zenroro.club.sv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.List;

public class FollowFansAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference, so later changes to that list appear on
     * the next redraw; a null list gives zero rows.
     */
    private List<Friends> friends;
    private Context context;

    public FollowFansAdapter(List<Friends> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list lets the widget draw an empty list instead of calling size()
        // on null.
        if (friends != null) {
            return friends.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowFansViewHolder viewHolder = null;
        // A fresh row is inflated with a null parent and tagged with its holder; a recycled row
        // already carries that tag, so the cast below is valid.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout, null);
            viewHolder = new FollowFansViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FollowFansViewHolder) convertView.getTag();
        }
        Friends friend = friends.get(position);
        // Glide ties the request to the target ImageView, so binding a recycled row replaces
        // whatever load that view had pending.
        RequestBuilder<Drawable> ffRequest = Glide.with(context).load(friend.getAppface());
        // The options are set before into() starts the load; RESOURCE disk caching stores the
        // decoded, transformed image rather than the source data.
        ffRequest.apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .placeholder(0).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
        ffRequest.into(viewHolder.portrait);
        viewHolder.nickname.setText(friend.getNickname());

        //性别，年龄
        CommonUtils.setSexBackground(viewHolder.age, friend.getSex(), friend.getAge());
        //财富，魅力等级
        CommonUtils.setLevelByGender(viewHolder.level, friend.getSex(), friend.getWealthLevel(), friend.getCharmLevel());
        // The same text is set on every row whatever the friend's data; INVISIBLE hides the icon
        // but keeps its space, so the rows stay aligned.
        viewHolder.sign.setText("已被你拉黑");
        viewHolder.stateIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Looks up each child view once per inflated row, so recycled rows reuse the references.
     */
    class FollowFansViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView age;
        TextView level;
        ImageView stateIcon;
        TextView sign;


        public FollowFansViewHolder(View view) {
            portrait = (ImageView) view.findViewById(R.id.follow_and_fans_item_portrait);
            nickname = (TextView) view.findViewById(R.id.follow_and_fans_item_nickname);
            age = (TextView) view.findViewById(R.id.follow_and_fans_item_age);
            level = (TextView) view.findViewById(R.id.follow_and_fans_item_level);
            stateIcon = (ImageView) view.findViewById(R.id.follow_and_fans_item_state);
            sign = (TextView) view.findViewById(R.id.follow_and_fans_item_sign);
            LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.click_container);
        }
    }
}
