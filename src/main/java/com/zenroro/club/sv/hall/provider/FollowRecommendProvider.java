/*
 * Binds a recommended-host card in the multi-type list under view type 2, filling its picture,
 * nickname, region, viewer count and badge icons from a HallMasterData. BaseViewHolder.setGone
 * shows the view when its flag is true and hides it otherwise. Every badge therefore gets an
 * explicit state on each bind, and a recycled card keeps nothing from its earlier item. The follow
 * button gets a click listener only while the host is not followed. The divider side comes from
 * the card's position counted from the end of the default items.
 */
package com.zenroro.club.sv.hall.provider;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class FollowRecommendProvider extends BaseItemProvider<HallMasterData, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, HallMasterData item, int position) {
        SimpleDraweeView imgView = (SimpleDraweeView) helper.getView(R.id.follow_recommend_list_item_img);
        // A null or empty room background falls back to the default image; otherwise the image
        // loads at 100dp by 100dp.
        if (!TextUtils.isEmpty(item.getRoombg())) {
            ImageLoader.loadImage(imgView, item.getRoombg(), ScreenUtil.dip2px(100), ScreenUtil.dip2px(100));
        } else {
            imgView.setImageResource(R.drawable.default_img_bg);
        }

        if (!TextUtils.isEmpty(item.getNickname())) {
            helper.setText(R.id.follow_recommend_list_item_nickname, item.getNickname());
        } else {
            helper.setText(R.id.follow_recommend_list_item_nickname, "");
        }

        if (!TextUtils.isEmpty(item.getRegion())) {
            helper.setText(R.id.follow_recommend_list_item_pos, item.getRegion());
        } else {
            helper.setText(R.id.follow_recommend_list_item_pos, "");
        }

        // The view count is printed as a number, so zero shows as "0".
        helper.setText(R.id.follow_recommend_list_item_view_num, String.valueOf(item.getView_num()));

        if (item.getRedbag() == 1) {
            helper.setGone(R.id.follow_recommend_list_item_red_bag, true);
        } else {
            helper.setGone(R.id.follow_recommend_list_item_red_bag, false);
        }

        boolean isWheelsurf = false;
        boolean isPk = false;
        // Both flags start false and every tag is scanned, so a host carrying both tags shows both
        // badges. A null honor or an empty tag list leaves both badges hidden.
        if (item.getHonor() != null && item.getHonor().getTags() != null && item.getHonor().getTags().size() > 0) {
            for (Integer idx : item.getHonor().getTags()) {
                if (idx == 1117) {// 跨房PK
                    isPk = true;
                } else if (idx == 1118) {// 大转盘
                    isWheelsurf = true;
                }
            }
        }
        helper.setGone(R.id.follow_recommend_list_item_wheelsurf, isWheelsurf);
        helper.setGone(R.id.follow_recommend_list_item_pk, isPk);
        // The car badge shows only when the rocket room id is non-empty and not "0".
        helper.setGone(R.id.follow_recommend_list_item_car, !TextUtils.isEmpty(item.getRocketRoomid()) && !"0".equals(item.getRocketRoomid()));

        // 添加标签
        LinearLayout tagLayout = helper.getView(R.id.follow_recommend_list_item_tag);
        // The honor object may be null here; it goes to CommonUtils.addHonorTags together with
        // false and 2.
        CommonUtils.addHonorTags(tagLayout.getContext(), item.getHonor(), false, 2, tagLayout);

        // Followed hosts see the second button and others see the first. Only in the second case
        // is the first button's click registered with the adapter.
        if (item.getFollow() == 1) {
            helper.setGone(R.id.follow_recommend_list_item_btn, false);
            helper.setGone(R.id.follow_recommend_list_item_btn2, true);
        } else {
            helper.setGone(R.id.follow_recommend_list_item_btn, true);
            helper.setGone(R.id.follow_recommend_list_item_btn2, false);
            helper.addOnClickListener(R.id.follow_recommend_list_item_btn);
        }

        // 分割线
        helper.setGone(R.id.diver_left, (position - item.getDefaultSize()) % 2 != 0);
        helper.setGone(R.id.diver_right, (position - item.getDefaultSize()) % 2 == 0);
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.live_recommend_list_item_layout;
    }
}
