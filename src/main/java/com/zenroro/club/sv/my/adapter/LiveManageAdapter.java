/*
 * Binds users in a live-room management list, showing avatar, name, a verification icon, and sex
 * and level badges. Flags passed at construction decide whether each row has a remove action and
 * what it says. Clicks on the avatar and the remove text are registered as child clicks, for
 * whoever owns the adapter to handle.
 */
package com.zenroro.club.sv.my.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;

import java.util.List;

public class LiveManageAdapter extends BaseQuickAdapter<LiveManageBean, BaseViewHolder> {

    /**
     * When true, each row shows the remove text and registers it for child clicks; when false it
     * is hidden.
     */
    private boolean showRemove;
    /**
     * Only chooses the remove label: true for the revoke-manager text, false for the lift-mute
     * text.
     */
    private boolean isManager;

    public LiveManageAdapter(boolean showRemove, boolean isManager, List<LiveManageBean> dataList, Context context) {
        super(R.layout.live_manage_list_item_layout, dataList);
        this.showRemove = showRemove;
        this.isManager = isManager;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveManageBean item) {

        ImageView photo = helper.getView(R.id.live_manage_list_item_photo);
        ImageLoader.loadImage(photo, item.getAppface());
        // Registers the avatar so its clicks reach the adapter's child-click listener, with the
        // row position.
        helper.addOnClickListener(R.id.live_manage_list_item_photo);

        helper.setText(R.id.live_manage_list_item_name, item.getNickname());
        ImageView authIco = helper.getView(R.id.live_manage_list_item_auth);
        // Only a videoverify value of 1 shows the verified icon; every other value hides it.
        if (item.getVideoverify() == 1) {
            authIco.setVisibility(View.VISIBLE);
        } else {
            authIco.setVisibility(View.GONE);
        }

        TextView sexView = helper.getView(R.id.live_manage_list_item_sex);
        TextView levelView = helper.getView(R.id.live_manage_list_item_level);
        // Users with mystery == 1 have their sex and level badges hidden; otherwise both are shown
        // and styled from sex, age and the wealth or charm level.
        if (item.getMystery() == 1) {
            sexView.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
        } else {
            sexView.setVisibility(View.VISIBLE);
            levelView.setVisibility(View.VISIBLE);
            CommonUtils.setSexBackground(sexView, item.getSex(),item.getAge());
            CommonUtils.setLevelByGender(levelView, item.getSex(), item.getWealthLevel(), item.getCharmLevel());
        }

        TextView removeText = helper.getView(R.id.live_manage_list_item_remove);
        if (showRemove) {
            removeText.setVisibility(View.VISIBLE);
            // "解除管理" revokes manager status and "解除禁言" lifts a mute, and the choice depends only
            // on isManager.
            if (isManager) {
                removeText.setText("解除管理");
            } else {
                removeText.setText("解除禁言");
            }
            helper.addOnClickListener(R.id.live_manage_list_item_remove);
        } else {
            removeText.setVisibility(View.GONE);
        }
    }
}
