/*
 * Binds a list of Friends to ListView rows showing avatar, nickname, intimacy level, age, level,
 * active status and honor badges. A FriendActionListener supplied by the owner drives two things:
 * whether rows show a checkbox for multi-select deletion, with the checked state looked up by uid
 * on every bind, and what happens when a row's card area is tapped. The adapter keeps no selection
 * state of its own, so the owner has to call notifyDataSetChanged after toggling selection mode or
 * a check.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    private List<Friends> friends;
    private Context context;
    /**
     * May be null; rows then show no checkbox and taps on the card do nothing.
     */
    private FriendActionListener listener;

    public FriendListAdapter(List<Friends> friends, Context context, FriendActionListener listener) {
        this.friends = friends;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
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
        FriendViewHolder holder;
        if (convertView == null) {
            // The holder is filled by hand on first inflation only; recycled rows take it back
            // from the view tag.
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_list_relation_and_normal_item_layout, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_list_item_checkbox);//选择删除时使用
            holder.icon = (ImageView) convertView.findViewById(R.id.friend_list_item_icon);
            holder.nickname = (TextView) convertView.findViewById(R.id.friend_list_item_nickname);
            holder.age = (TextView) convertView.findViewById(R.id.friend_list_item_ageeee);
            holder.grade = (TextView) convertView.findViewById(R.id.friend_list_item_grade);
            holder.intimacy = (TextView) convertView.findViewById(R.id.friend_list_item_qingmidu);
            TextView sign = (TextView) convertView.findViewById(R.id.friend_list_item_sign);
            holder.cardTime = (TextView) convertView.findViewById(R.id.cardtime);
            holder.menuContainer = (RelativeLayout) convertView.findViewById(R.id.friend_menu);
            holder.honorContainer = (LinearLayout) convertView.findViewById(R.id.riend_list_honor);

            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        final Friends friend = friends.get(position);
        // Both branches set the checkbox state, so a recycled row never shows a stale tick;
        // isFriendChecked is asked per row by uid.
        if (listener != null && listener.isSelectionMode()) {
            //切换到选择模式
            holder.checkBox.setVisibility(View.VISIBLE);
            if (listener.isFriendChecked(friend.getUid())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            //正常模式
            holder.checkBox.setVisibility(View.GONE);
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(friend.getAppface());
        requestBuilder.apply(new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(0)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        requestBuilder.into(holder.icon);

        holder.nickname.setText(friend.getNickname());
        // Black when there is no honor color, otherwise the parsed honor color, set every time so
        // recycled rows do not keep the old one.
        if(friend.getHonor()==null || TextUtils.isEmpty(friend.getHonor().getColor())){
            holder.nickname.setTextColor(Color.BLACK);
        }else{
            holder.nickname.setTextColor(Color.parseColor(friend.getHonor().getColor()));
        }
        // The sweet level is shown as plain decimal text, e.g. 12 becomes "12".
        holder.intimacy.setText(friend.getSweetLevel() + "");
        holder.intimacy.setVisibility(View.VISIBLE);
        CommonUtils.setSexBackground(holder.age, friend.getSex(), friend.getAge());
        CommonUtils.setLevelByGender(holder.grade, friend.getSex(),friend.getWealthLevel(),friend.getCharmLevel());

        // Text comes from CommonUtils.formatActiveTime on getBeforeSecond. With invisible 0, a
        // string of 5 or more characters is shown gray minus its last 2 characters, so 7
        // characters keep the first 5, and a shorter string shows green 在线. Any non-zero invisible
        // flag shows red 隐身 whatever the time.
        String time = CommonUtils.formatActiveTime(friend.getBeforeSecond());
        if (friend.getInvisible() == 0) {
            if (time.length() >= 5) {
                holder.cardTime.setText(time.substring(0, time.length() - 2));
                holder.cardTime.setTextColor(context.getResources().getColor(R.color.gray_99));
            } else {
                holder.cardTime.setTextColor(context.getResources().getColor(R.color.color_04da64));
                holder.cardTime.setText("在线");
            }
        } else {
            holder.cardTime.setTextColor(context.getResources().getColor(R.color.red));
            holder.cardTime.setText("隐身");
        }

        // Rebuilt on each bind: removeAllViews drops badges left by a recycled row before one
        // ImageView per HonorRoom is added.
        if(friend.getHonor()!=null && friend.getHonor().getU()!=null && friend.getHonor().getU().size()>0){
            holder.honorContainer.setVisibility(View.VISIBLE);
            holder.honorContainer.removeAllViews();

            for (HonorRoom honorUser : friend.getHonor().getU()) {
                // Half the server width in dp by integer division, e.g. 50 gives 25dp, with a
                // fixed 15dp height and 4dp right margin.
                int width=honorUser.getWidth()/2;
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ScreenUtil.dip2px(width),ScreenUtil.dip2px(15));
                lp.rightMargin=ScreenUtil.dip2px(4);

                ImageView honor=new ImageView(context);
                honor.setLayoutParams(lp);
                honor.setScaleType(ImageView.ScaleType.FIT_CENTER);

                Glide.with(context.getApplicationContext()).load(DomainConfig.getHonorImageUrl("user",honorUser.getHid())).into(honor);

                holder.honorContainer.addView(honor);
            }
        }else{
            holder.honorContainer.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so the captured friend always matches the row's
        // current position; taps pass through DotOnclickListener before reaching the owner's
        // onFriendClick.
        holder.menuContainer.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(friend);
                }
            }
        }));
        return convertView;
    }

    /**
     * Implemented by the list's owner; getView calls isSelectionMode for each row and
     * isFriendChecked only while it returns true.
     */
    public interface FriendActionListener {
        /**
         * 是否处于选择模式
         */
        boolean isSelectionMode();

        /**
         * 点击了名片后
         */
        void onFriendClick(Friends friends);

        /**
         * 删除选择时判断是否被选择上了
         */
        boolean isFriendChecked(String uid);
    }

    /**
     * Plain field holder; getView fills it on first inflation and stores it in the row's tag.
     */
    class FriendViewHolder {
        CheckBox checkBox;
        ImageView icon;
        TextView nickname;
        TextView age;
        TextView grade;
        TextView intimacy;
        TextView cardTime;
        RelativeLayout menuContainer;
        LinearLayout honorContainer;
    }
}
