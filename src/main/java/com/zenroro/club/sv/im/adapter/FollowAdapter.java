/*
 * Binds a list of FollowFriends to ListView rows, using the same row layout as the fans list to
 * show avatar, nickname, age, level, intro, honor badges and a match icon. getView reuses recycled
 * rows through the FollowViewHolder in the view tag and sets every visible state on each call, so
 * no value from a previous user remains. Unlike the fans list, rows get no click handling here.
 */
package com.zenroro.club.sv.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.FollowFriends;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.List;

public class FollowAdapter extends BaseAdapter {

    private List<FollowFriends> friends;
    private Context context;

    public FollowAdapter(List<FollowFriends> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return friends != null ? friends.size() : 0;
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
        FollowViewHolder holder;
        if (convertView == null) {
            // Shares follow_fans_item_layout with the fans list; this adapter never looks up
            // click_container.
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout, null);
            holder = new FollowViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }
        FollowFriends friend = friends.get(position);

        // Circle-cropped avatar with the transformed result cached on disk.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(friend.getAppface());
        requestBuilder.apply(new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(0)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        requestBuilder.into(holder.portrait);

        holder.nickname.setText(friend.getNickname());
        // Falls back to black when there is no honor color, so a recycled row does not keep the
        // previous user's color.
        if(friend.getHonor()==null || TextUtils.isEmpty(friend.getHonor().getColor())){
            holder.nickname.setTextColor(Color.BLACK);
        }else{
            holder.nickname.setTextColor(Color.parseColor(friend.getHonor().getColor()));
        }
        CommonUtils.setSexBackground(holder.age, friend.getSex(), friend.getAge());
        CommonUtils.setLevelByGender(holder.level, friend.getSex(),friend.getWealthLevel(),friend.getCharmLevel());
        holder.sign.setText(friend.getIntro());

        // The icon is shown only for a non-zero isfans value and hidden for 0, so a recycled row
        // loses an earlier icon.
        if(friend.getIsfans()==0){
            holder.state.setVisibility(View.GONE);
        }else{
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.follow_fans_match);
        }

        // Rebuilt on each bind: removeAllViews drops badges left by a recycled row before one
        // ImageView per HonorRoom is added.
        if(friend.getHonor()!=null && friend.getHonor().getU()!=null && friend.getHonor().getU().size()>0){
            holder.honorContainer.setVisibility(View.VISIBLE);
            holder.honorContainer.removeAllViews();

            for (HonorRoom honorUser : friend.getHonor().getU()) {
                // Half the server width in dp by integer division, e.g. 40 gives 20dp wide, with a
                // fixed 15dp height and 4dp right margin.
                int width=honorUser.getWidth()/2;
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ScreenUtil.dip2px(width),ScreenUtil.dip2px(15));
                lp.rightMargin=ScreenUtil.dip2px(4);

                ImageView honor=new ImageView(context);
                honor.setLayoutParams(lp);
                honor.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // Badge images load through the application context, so the request is not tied to
                // the hosting screen's lifecycle.
                Glide.with(context.getApplicationContext()).load(DomainConfig.getHonorImageUrl("user",honorUser.getHid())).into(honor);

                holder.honorContainer.addView(honor);
            }
        }else{
            holder.honorContainer.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row so getView avoids repeated findViewById
     * calls.
     */
    class FollowViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView age;
        TextView level;
        ImageView state;
        TextView sign;
        LinearLayout honorContainer;

        public FollowViewHolder(View view) {
            this.portrait = (ImageView) view.findViewById(R.id.follow_and_fans_item_portrait);
            this.nickname = (TextView) view.findViewById(R.id.follow_and_fans_item_nickname);
            this.age = (TextView) view.findViewById(R.id.follow_and_fans_item_age);
            this.level = (TextView) view.findViewById(R.id.follow_and_fans_item_level);
            this.state = (ImageView) view.findViewById(R.id.follow_and_fans_item_state);
            this.sign = (TextView) view.findViewById(R.id.follow_and_fans_item_sign);
            this.honorContainer =  (LinearLayout)view.findViewById(R.id.follow_list_honor);
        }
    }
}
