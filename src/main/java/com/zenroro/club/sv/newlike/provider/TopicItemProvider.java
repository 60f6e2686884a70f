/*
 * Binds list items of view type 4 to the topic card layout. It shows the cover image and the title
 * with a leading "#", and shows the participation text only when it applies. It then adds tag
 * views from the item's tag through a RoomHonor that carries only the medal. No click listeners
 * are set here.
 */
package com.zenroro.club.sv.newlike.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;

public class TopicItemProvider extends BaseItemProvider<SweetCircleDynamic, BaseViewHolder> {
    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.new_like_hall_topic_item_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, SweetCircleDynamic data, int position) {

        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_topic_item_img), data.getImg());
        // The "#" is added on every bind, so a null title shows as "#null".
        helper.setText(R.id.new_like_hall_topic_item_title, "#" + data.getTitle());

        String type = data.getType();
        TextView contentTv = (TextView) helper.getView(R.id.new_like_hall_topic_item_content);

        // Items of type "allTopic" never show the participation text, and others hide it when it
        // is empty. GONE removes its space from the layout. The type must not be null here.
        if (type.equals("allTopic") || TextUtils.isEmpty(data.getAttend())) {
            contentTv.setVisibility(View.GONE);
        } else {
            // Visibility is set both ways because views are reused between items.
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(data.getAttend());
        }

        Context context = helper.itemView.getContext();
        LinearLayout tagLayout = (LinearLayout) helper.getView(R.id.new_like_hall_topic_item_tag_layout);
        RoomHonor roomHonor = new RoomHonor();
        roomHonor.setMedal(data.getTag());
        // The same tag helper as the live card, called with 1 where that card passes 2.
        CommonUtils.addHonorTags(context, roomHonor, false, 1, tagLayout);
    }
}
