/*
 * Lists streamers for go-live reminders. Each row shows a portrait, nickname, level badge and an
 * on/off icon taken from the item's status, where 0 means on. Tapping a row's container flips that
 * item's status in place, posts the new setting to /pushsetting/setLivePush through
 * updateLivePushStatus, and swaps the icon at once through setStateIcon without waiting for the
 * server. Both binding and tapping write the shared live field.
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
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.PushLiveListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

public class PushLiveAdapter extends BaseAdapter {
    private List<PushLiveListResponse.PushLive> lives;
    private Context context;
    /**
     * The last row's reminder state; a tap flips the tapped row's own status and keeps it in
     * that row's item.
     */
    private boolean live;//是否推开播提醒

    public PushLiveAdapter(List<PushLiveListResponse.PushLive> lives, Context context) {
        this.lives = lives;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows so the widget can draw before any data arrives.
        if (lives != null) {
            return lives.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return lives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPush viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.begin_list_layout, null);
            viewHolder = new ViewHolderPush(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderPush) convertView.getTag();
        }

        // Declared final so the click listener can capture it; each bind installs a new listener,
        // so a recycled row always acts on the item it now shows.
        final PushLiveListResponse.PushLive pushLive = lives.get(position);
        RequestBuilder<Drawable> request = Glide.with(context).load(pushLive.getAppface());
        request.apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).placeholder(0).dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
        request.into(viewHolder.portrait);
        viewHolder.nickname.setText(pushLive.getNickname());
        CommonUtils.setLevelBadge(viewHolder.level, 2, pushLive.getLevel());
        // Status 0 shows the on icon and any other value shows off, matching setStateIcon.
        if (pushLive.getStatus() == 0) {//是否推开播提醒
            live = true;
            viewHolder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        } else {
            live = false;
            viewHolder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.off));

        }
        // The final copy lets the anonymous listener reach this row's icon.
        final ViewHolderPush holder = viewHolder;
        //item点击事件
        viewHolder.clickContainer.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: status 0 (on) gives live=false, so status becomes 1, the request sends
                // "1" and the icon turns off. Status 1 gives live=true, so status becomes 0, "0"
                // is sent and the icon turns on.
                live = pushLive.getStatus() != 0;
                pushLive.setStatus(live ? 0 : 1);
                // The item and icon change before the server answers; the failure callback only
                // shows a toast and does not restore either.
                updateLivePushStatus(pushLive.getUid(), live);
                setStateIcon(holder.stateIcon, live);
            }
        }));
        return convertView;
    }

    /**
     * Sends the authenticated params plus roomid (the streamer uid) and status "0" for on or "1"
     * for off, the same encoding the items use.
     */
    public void updateLivePushStatus(int uid, boolean live) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", uid + "");
        if (live) {
            params.put("status", "0");//开启直播提醒
        } else {
            params.put("status", "1");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/setLivePush"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                response.getResult();
            }
        });
    }

    /**
     * Uses the same boolean-to-drawable mapping as getView, so a tapped row looks the same as
     * after a rebind.
     */
    private void setStateIcon(ImageView stateIcon, boolean live) {
        if (live) {//开启
            stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        } else {
            stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * Caches one row's views; clickContainer is the tap target for toggling.
     */
    class ViewHolderPush {
        ImageView portrait;
        TextView nickname;
        TextView level;
        ImageView stateIcon;
        LinearLayout clickContainer;


        public ViewHolderPush(View view) {
            portrait = (ImageView) view.findViewById(R.id.img_item_portrait);
            nickname = (TextView) view.findViewById(R.id.item_nickname);
            level = (TextView) view.findViewById(R.id.item_level);
            stateIcon = (ImageView) view.findViewById(R.id.item_state);
            clickContainer = (LinearLayout) view.findViewById(R.id.click_container);
        }
    }
}
