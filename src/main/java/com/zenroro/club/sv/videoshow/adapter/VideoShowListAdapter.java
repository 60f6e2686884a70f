/*
 * Binds each video-show entry into one grid cell and picks the layout from the entry's type. A
 * live entry shows a live badge, honor tags built from its tag, a distance label and the nickname.
 * Any other non-empty type shows only its image. An entry with no type shows its cover, an online
 * dot when flagged and its intro text. The holder looks up the cell's views once, and convert sets
 * every view it toggles on every path, so a recycled cell never keeps a badge or label from its
 * previous entry.
 */
package com.zenroro.club.sv.videoshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.List;

/**
 * 视频秀的图片列表adapter
 */
public class VideoShowListAdapter extends BaseQuickAdapter<VideoShowInfo, VideoShowListAdapter.VideoShowListHolder> {

    /**
     * Used only when building honor tag views for live entries.
     */
    private Context context;

    /**
     * Finds each child view once when a row is inflated, so convert can set them directly.
     */
    public static class VideoShowListHolder extends BaseViewHolder{
        SimpleDraweeView coverImage;
        View onlineIcon;
        TextView intro;
        View positionIcon;
        TextView positionText;
        LinearLayout tagLayout;
        View liveIcon;

        public VideoShowListHolder(View view) {
            super(view);
            coverImage = (SimpleDraweeView)itemView.findViewById(R.id.video_show_item_img);
            onlineIcon = itemView.findViewById(R.id.video_show_item_online);
            intro = (TextView)itemView.findViewById(R.id.video_show_item_intro);
            positionIcon = itemView.findViewById(R.id.video_show_item_position_icon);
            positionText = (TextView)itemView.findViewById(R.id.video_show_item_position_text);
            tagLayout = (LinearLayout)itemView.findViewById(R.id.video_show_item_tag_layout);
            liveIcon = itemView.findViewById(R.id.video_show_item_live_icon);
        }
    }

    public VideoShowListAdapter(Context context, List<VideoShowInfo> data) {
        // Every row is inflated from video_show_item_layout.
        super(R.layout.video_show_item_layout, data);
        this.context  = context;
    }

    @Override
    protected void convert(VideoShowListHolder holder, VideoShowInfo item) {
        // A non-empty type takes the image from getImg and uses the live/non-live handling below;
        // a null or empty type goes to the cover-and-intro layout in the outer else branch.
        if(!TextUtils.isEmpty(item.getType()))
        {
            if(item.getType().equals("live")){
                //正在直播
                holder.liveIcon.setVisibility(View.VISIBLE);
                holder.tagLayout.setVisibility(View.VISIBLE);
                // Wraps the entry's tag as a medal so the shared honor-tag helper can render it
                // into tagLayout.
                RoomHonor honor = new RoomHonor();
                honor.setMedal(item.getTag());
                CommonUtils.addHonorTags(context, honor, false, 2, holder.tagLayout);

                // formatDistance combines the numeric distance and the location text. An empty
                // result or the literal unknown-distance text hides both the label and its pin.
                // INVISIBLE is used rather than GONE, so the space stays reserved.
                String position = CommonUtils.formatDistance(item.getDistance(), item.getLocation());
                if(!TextUtils.isEmpty(position)&& !position.equals("未知距离")){
                    holder.positionText.setText(position);
                    holder.positionText.setVisibility(View.VISIBLE);
                    holder.positionIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.positionText.setText("");
                    holder.positionText.setVisibility(View.INVISIBLE);
                    holder.positionIcon.setVisibility(View.INVISIBLE);
                }
                holder.intro.setText(item.getNickname());
            }else {
                holder.positionText.setVisibility(View.INVISIBLE);
                holder.positionIcon.setVisibility(View.INVISIBLE);
                holder.liveIcon.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.GONE);
                holder.intro.setText("");
            }
            // With no URL the default background drawable is set, so a recycled cell does not keep
            // showing the previous entry's picture.
            if(!TextUtils.isEmpty(item.getImg()))
            {
                ImageLoader.loadImage(holder.coverImage, item.getImg());
            }else
            {
                holder.coverImage.setActualImageResource(R.drawable.default_img_bg);
            }
            holder.onlineIcon.setVisibility(View.GONE);
        }else{
            if(!TextUtils.isEmpty(item.getCover()))
            {
                ImageLoader.loadImage(holder.coverImage, item.getCover());
            }else {
                holder.coverImage.setActualImageResource(R.drawable.default_img_bg);
            }
            holder.tagLayout.setVisibility(View.GONE);
            holder.liveIcon.setVisibility(View.GONE);
            holder.positionText.setText("");
            holder.positionText.setVisibility(View.INVISIBLE);
            holder.positionIcon.setVisibility(View.INVISIBLE);
            // Only the exact value 1 counts as online; 0 or any other value hides the dot.
            if(item.getOnline()== 1){
                holder.onlineIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.onlineIcon.setVisibility(View.GONE);
            }
            holder.intro.setText(item.getIntro());
        }

    }

}
