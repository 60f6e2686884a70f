/*
 * Binds list items of view type 3 to the vshow card layout, in the same steps as the live card.
 * The differences: the nickname comes from getNickname, and avatar or nickname taps open the
 * poster by uid. A distance line is shown only when formatDistance returns usable text. The tag
 * row is filled through a RoomHonor that carries only the item's tag.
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

public class VshowItemProvider extends BaseItemProvider<SweetCircleDynamic,BaseViewHolder> {
    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.new_like_hall_vshow_item_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, SweetCircleDynamic data, int position) {
        Context context = helper.itemView.getContext();
        if (!TextUtils.isEmpty(data.getContent())) {
            helper.setText(R.id.new_like_hall_vshow_item_title, data.getContent());
        } else {
            helper.setText(R.id.new_like_hall_vshow_item_title, "");
        }
        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_vshow_item_appface), data.getAppface());
        // This card reads getNickname where the default and live cards read getUname.
        helper.setText(R.id.new_like_hall_vshow_item_nickname, data.getNickname());

        String distanceText = CommonUtils.formatDistance(data.getDistance(), data.getLocation());
        // An empty distance or the fixed unknown-distance text hides both the text and its icon.
        // INVISIBLE keeps their space in the layout.
        if (!TextUtils.isEmpty(distanceText) && !distanceText.equals("未知距离")) {
            helper.setText(R.id.new_like_hall_vshow_item_position_text, distanceText);
            helper.setVisible(R.id.new_like_hall_vshow_item_position_text, true);
            helper.setVisible(R.id.new_like_hall_vshow_item_position_icon, true);
        } else {
            // The text is cleared too, so a reused row cannot keep an older card's distance.
            helper.setText(R.id.new_like_hall_vshow_item_position_text, "");
            helper.setVisible(R.id.new_like_hall_vshow_item_position_text, false);
            helper.setVisible(R.id.new_like_hall_vshow_item_position_icon, false);
        }


        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_vshow_item_img), data.getImg());

        View.OnClickListener jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when the uid is empty. Otherwise the uid and avatar are passed
                // to openH5Url, as in the default card.
                if (!TextUtils.isEmpty(data.getUid())) {
                    JumpHelper.openH5Url(context, data.getUid(), data.getAppface());
                }
            }
        };
        helper.getView(R.id.new_like_hall_vshow_item_appface).setOnClickListener(DotOnclickListener.getDotOnclickListener(jumpClickListener));
        helper.getView(R.id.new_like_hall_vshow_item_nickname).setOnClickListener(DotOnclickListener.getDotOnclickListener(jumpClickListener));


        RoomHonor honor = new RoomHonor();
        honor.setMedal(data.getTag());
        LinearLayout tagLayout = (LinearLayout) helper.getView(R.id.new_like_hall_vshow_item_tag_layout);
        // Builds the tag views into tagLayout from a fresh RoomHonor whose medal is the item's
        // tag.
        CommonUtils.addHonorTags(context, honor, false, 2, tagLayout);

    }
}
