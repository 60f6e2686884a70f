/*
 * Binds the divider row between followed hosts and recommendations in a multi-type list, under
 * view type 1. Its empty block shows only when the item's default size is zero or less. It is
 * 400dp tall when there are no recommendations and wraps its content otherwise. The recommend
 * header shows only when the recommend size is positive.
 */
package com.zenroro.club.sv.hall.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zenroro.club.sv.bean.HallMasterData;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class FollowBottomEmptyProvider extends BaseItemProvider<HallMasterData, BaseViewHolder> {

    /**
     * Fixed at construction. When false, the tips text is never set here, so the layout's own text
     * stays.
     */
    private boolean showTips;

    public FollowBottomEmptyProvider(boolean showTips) {
        this.showTips = showTips;
    }

    @Override
    public void convert(BaseViewHolder helper, HallMasterData item, int position) {
        View layout = helper.getView(R.id.live_follow_bottom_empty);
        if (item.getDefaultSize() > 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            // 没有推荐的时候展示较高的空布局
            if (item.getRecommendSize() == 0) {
                ((LinearLayout.LayoutParams) layout.getLayoutParams()).height = ScreenUtil.dip2px(400);
            } else {
                ((LinearLayout.LayoutParams) layout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        if (showTips) {
            helper.setText(R.id.live_follow_bottom_empty_tips, "你附近的主播尚未开播");
        }

        // 有推荐时显示推荐信息
        helper.setGone(R.id.live_follow_bottom_recommend, item.getRecommendSize() > 0);
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.live_follow_diver_layout;
    }
}
