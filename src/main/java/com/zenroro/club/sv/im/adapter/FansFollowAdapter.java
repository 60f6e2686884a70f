/*
 * Binds a list of FansFriends to ListView rows showing avatar, nickname, age, level, intro, honor
 * badges and a follow-state icon, and lets the user follow someone straight from the row. getView
 * reuses recycled rows through the FansFollowViewHolder kept in the view tag and resets every
 * visual state on each call. A tap on a row not yet followed sends a follow request through
 * updateFollowState, which updates the shared FansFriends object on success and calls
 * notifyDataSetChanged so getView redraws the icon.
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
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.FansFriends;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;
import java.util.Map;

/**
 * 互相关注或粉丝列表adapter
 *
 */

public class FansFollowAdapter extends BaseAdapter {

    /**
     * Held by reference; changes made by the caller or by updateFollowState show up on the next
     * redraw.
     */
    private List<FansFriends> friends;
    private Context context;

    public FansFollowAdapter(List<FansFriends> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows.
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
        FansFollowViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout_ attributes on the row's root are not applied
            // by the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout, null);
            holder = new FansFollowViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FansFollowViewHolder) convertView.getTag();
        }
        final FansFriends friend = friends.get(position);
        // The avatar is cropped to a circle and the transformed image is cached on disk
        // (RESOURCE), so recycled rows reload it without redoing the crop.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(friend.getAppface());
        requestBuilder.apply(new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(0)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        requestBuilder.into(holder.portrait);

        holder.nickname.setText(friend.getNickname());
        // No honor or an empty color gives black; otherwise the string is parsed by
        // Color.parseColor, e.g. "#FF8800". Setting it in both branches keeps a recycled row from
        // keeping the previous user's color.
        if(friend.getHonor()==null || TextUtils.isEmpty(friend.getHonor().getColor())){
            holder.nickname.setTextColor(Color.BLACK);
        }else{
            holder.nickname.setTextColor(Color.parseColor(friend.getHonor().getColor()));
        }
        CommonUtils.setSexBackground(holder.age, friend.getSex(), friend.getAge());
        CommonUtils.setLevelByGender(holder.level, friend.getSex(),friend.getWealthLevel(),friend.getCharmLevel());
        holder.sign.setText(friend.getIntro());

        holder.state.setVisibility(View.VISIBLE);
        // 0 shows the add icon; any other value shows the match icon.
        if(friend.getFollow()==0){
            holder.state.setImageResource(R.drawable.follow_fans_add);
        }else{
            holder.state.setImageResource(R.drawable.follow_fans_match);
        }

        holder.clickContainer.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 1 ignores the tap; 0 sends a follow request, and any value other than
                // 0 or 1 sends an unfollow request.
                if(friend.getFollow()==1){
                    return;
                }
                if(friend.getFollow()==0){
                    updateFollowState(true,friend);
                }else{
                    updateFollowState(false,friend);
                }
            }
        }));

        // Badges are rebuilt on each bind; removeAllViews is needed because the container may come
        // from a recycled row that still holds another user's badges.
        if(friend.getHonor()!=null && friend.getHonor().getU()!=null && friend.getHonor().getU().size()>0){
            holder.honorContainer.setVisibility(View.VISIBLE);
            holder.honorContainer.removeAllViews();

            for (HonorRoom honorUser : friend.getHonor().getU()) {
                // Badge width is half the server width in dp by integer division, so 61 gives
                // 30dp, beside a fixed 15dp height and a 4dp right gap.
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
            // Hidden rather than cleared; a later bind with badges clears it before adding.
            holder.honorContainer.setVisibility(View.GONE);
        }


        return convertView;
    }


    /**
     * Posts to follow or cancel_follow with the auth params plus follow_uid. Only a response with
     * result 1 changes the local flag (to 1 after a follow, 0 after a cancel); every success
     * callback redraws the list, and a network failure only shows a toast.
     */
    private void updateFollowState(final boolean addFollow, final FansFriends friends) {
        Map param = CommonUtils.getAuthParams();
        //关注和取消关注的api
        String apiUrl = addFollow ? DomainConfig.getApiUrl("/live/fans/follow") :
                DomainConfig.getApiUrl("/live/fans/cancel_follow");
        //被关注的用户ID
        param.put("follow_uid", friends.getUid());
        HttpApiClient.postRequest(apiUrl, new RequestParams(param), new ApiResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null){
                    if (response.getResult() == 1) {
                        if (addFollow) {
                            friends.setFollow(1);
                        } else {
                            friends.setFollow(0);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    class FansFollowViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView age;
        TextView level;
        ImageView state;
        TextView sign;
        LinearLayout honorContainer;
        LinearLayout clickContainer;

        public FansFollowViewHolder(View view) {
            this.portrait = (ImageView) view.findViewById(R.id.follow_and_fans_item_portrait);
            this.nickname = (TextView) view.findViewById(R.id.follow_and_fans_item_nickname);
            this.age = (TextView) view.findViewById(R.id.follow_and_fans_item_age);
            this.level = (TextView) view.findViewById(R.id.follow_and_fans_item_level);
            this.state = (ImageView) view.findViewById(R.id.follow_and_fans_item_state);
            this.sign = (TextView) view.findViewById(R.id.follow_and_fans_item_sign);
            this.clickContainer =  (LinearLayout)view.findViewById(R.id.click_container);
            this.honorContainer =  (LinearLayout)view.findViewById(R.id.follow_list_honor);
        }
    }
}
