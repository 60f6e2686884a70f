/*
 * Binds a live host card under view type 0, filling its picture, nickname, region, viewer count
 * and badges from a HallMasterData. It then hands the pull stream and the row position to the
 * embedded ListPlayView. Each badge and divider is set through setGone with an explicit flag, so
 * recycled views carry no state from an earlier item.
 */
package com.zenroro.club.sv.hall.provider;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.room.listplay.ListPlayView;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class HallListItemProvider extends BaseItemProvider<HallMasterData, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, HallMasterData item, int position) {
        SimpleDraweeView imgView = (SimpleDraweeView) helper.getView(R.id.hall_list_item_img);
        // A non-empty URL loads at 100dp square; otherwise the default background is shown.
        if (!TextUtils.isEmpty(item.getRoombg())) {
            ImageLoader.loadImage(imgView, item.getRoombg(), ScreenUtil.dip2px(100), ScreenUtil.dip2px(100));
        } else {
            imgView.setImageResource(R.drawable.default_img_bg);
        }

        if (!TextUtils.isEmpty(item.getNickname())) {
            helper.setText(R.id.hall_list_item_nickname, item.getNickname());
        } else {
            helper.setText(R.id.hall_list_item_nickname, "");
        }

        if (!TextUtils.isEmpty(item.getRegion())) {
            helper.setText(R.id.hall_list_item_pos, item.getRegion());
        } else {
            helper.setText(R.id.hall_list_item_pos, "");
        }

        helper.setText(R.id.hall_list_item_view_num, String.valueOf(item.getView_num()));

        if (item.getRedbag() == 1) {
            helper.setGone(R.id.hall_list_item_red_bag, true);
        } else {
            helper.setGone(R.id.hall_list_item_red_bag, false);
        }

        boolean isWheelsurf = false;
        boolean isPk = false;
        // Scans every honor tag. A null honor or tag list leaves both the PK and wheel badges
        // hidden, and a host with both tags shows both.
        if (item.getHonor() != null && item.getHonor().getTags() != null && item.getHonor().getTags().size() > 0) {
            for (Integer idx : item.getHonor().getTags()) {
                if (idx == 1117) {// 跨房PK
                    isPk = true;
                } else if (idx == 1118) {// 大转盘
                    isWheelsurf = true;
                }
            }
        }
        helper.setGone(R.id.hall_list_item_wheelsurf, isWheelsurf);
        helper.setGone(R.id.hall_list_item_pk, isPk);
        // The car badge is visible only for a non-empty rocket room id other than "0".
        helper.setGone(R.id.hall_list_item_car, !TextUtils.isEmpty(item.getRocketRoomid()) && !"0".equals(item.getRocketRoomid()));

        // 添加标签
        LinearLayout tagLayout = helper.getView(R.id.hall_list_item_living_tag_layout);
        CommonUtils.addHonorTags(tagLayout.getContext(), item.getHonor(), false, 2, tagLayout);

        // Uses the raw adapter position with no offset. Even positions show the left divider and
        // hide the right; odd positions do the reverse.
        helper.setGone(R.id.diver_left, position % 2 == 0);
        helper.setGone(R.id.diver_right, position % 2 != 0);

        // 视频
        ListPlayView playView = (ListPlayView) helper.getView(R.id.hall_list_item_play_view);
        // Rebinds the play view with this item's pull stream and position on every bind, including
        // for recycled rows.
        playView.setUp(item.getPull_stream(), position);
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.live_hall_list_item_layout;
    }
}
