/*
 * Binds list items of view type 2 to the live card layout. It fills the text, nickname, avatar and
 * cover image, and shows a distance line only when formatDistance returns usable text. It wires
 * avatar and nickname taps to open the item's uri_url. It also fills the tag row from the item's
 * tag through a RoomHonor that has only its medal set.
 */
package com.zenroro.club.sv.newlike.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

public class LiveItemProvider extends BaseItemProvider<SweetCircleDynamic, BaseViewHolder> {
    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.new_like_hall_live_item_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, SweetCircleDynamic data, int position) {
        Context context = helper.itemView.getContext();
        // A null or empty content clears the title, so a reused view never shows an older card's
        // text.
        if (!TextUtils.isEmpty(data.getContent())) {
            helper.setText(R.id.new_like_hall_live_item_title, data.getContent());
        } else {
            helper.setText(R.id.new_like_hall_live_item_title, "");
        }
        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_live_item_appface), data.getAppface());
        helper.setText(R.id.new_like_hall_live_item_nickname, data.getUname());

        String distanceText = CommonUtils.formatDistance(data.getDistance(), data.getLocation());
        // An empty result or the fixed unknown-distance text hides the distance. setVisible uses
        // INVISIBLE, so the space stays reserved.
        if (!TextUtils.isEmpty(distanceText) && !distanceText.equals("未知距离")) {
            helper.setText(R.id.new_like_hall_live_item_position_text, distanceText);
            helper.setVisible(R.id.new_like_hall_live_item_position_text, true);
            helper.setVisible(R.id.new_like_hall_live_item_position_icon, true);
        } else {
            helper.setText(R.id.new_like_hall_live_item_position_text, "");
            helper.setVisible(R.id.new_like_hall_live_item_position_text, false);
            helper.setVisible(R.id.new_like_hall_live_item_position_icon, false);
        }


        // The cover comes from getImg, not from an images list.
        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_live_item_img), data.getImg());

        View.OnClickListener jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing when the item has no uri_url. The URL is passed where the
                // default card passes the uid.
                if (!TextUtils.isEmpty(data.getUri_url())) {
                    JumpHelper.openH5Url(context, data.getUri_url(), data.getAppface());
                }
            }
        };

        helper.getView(R.id.new_like_hall_live_item_appface).setOnClickListener(DotOnclickListener.getDotOnclickListener(jumpClickListener));
        helper.getView(R.id.new_like_hall_live_item_nickname).setOnClickListener(DotOnclickListener.getDotOnclickListener(jumpClickListener));

        // A fresh RoomHonor is built on each bind to carry only the tag to addHonorTags.
        RoomHonor honor = new RoomHonor();
        honor.setMedal(data.getTag());
        LinearLayout tagLayout = (LinearLayout) helper.getView(R.id.new_like_hall_live_item_tag_layout);
        CommonUtils.addHonorTags(context, honor, false, 2, tagLayout);


    }
}
