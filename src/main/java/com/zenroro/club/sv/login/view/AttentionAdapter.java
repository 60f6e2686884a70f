/*
 * Binds SkillGirlBean items to item_attention rows and reads back which ones are selected.
 * Selection lives in each bean's isSelect flag, which convert draws as a checked or unchecked
 * circle. getSelectedUids and joinSelectedUids collect the uids of selected beans in list order.
 */
package com.zenroro.club.sv.login.view;

import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.SkillGirlResponse;
import com.zenroro.club.sv.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BaseQuickAdapter<SkillGirlResponse.SkillGirlBean, BaseViewHolder> {

    public AttentionAdapter(List<SkillGirlResponse.SkillGirlBean> data) {
        super(R.layout.item_attention, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkillGirlResponse.SkillGirlBean item) {

        ImageLoader.loadImage((ImageView) helper.getView(R.id.item_attention_iv_circular), item.getAppface());
        // Image resource 0 clears the status icon for unselected items, leaving only the unchecked
        // circle background.
        helper.setText(R.id.item_attention_tv_nickname, item.getNickname())
              .setText(R.id.item_attention_tv_features, item.getSkill())
              .setText(R.id.item_attention_tv_age, item.getAge() + "")
              .setBackgroundRes(R.id.item_attention_iv_status, item.isSelect() ? R.drawable.shape_circle_check : R.drawable.shape_circle_uncheck)
              .setImageResource(R.id.item_attention_iv_status, item.isSelect() ? R.drawable.dialog_signin_ok : 0);
    }

    /**
     * Joins the selected uids with commas and no trailing separator; for example, uids 12, 7 and
     * 30 give "12,7,30", a single uid gives just that uid, and no selection gives an empty string.
     */
    public String joinSelectedUids() {
        StringBuilder sb = new StringBuilder();
        List<String> uids = getSelectedUids();
        for (int i = 0; i < uids.size(); i++) {
            if (i < uids.size() - 1) {
                sb.append(uids.get(i));
                sb.append(",");
            } else {
                sb.append(uids.get(i));
            }
        }

        return sb.toString();
    }

    public List<String> getSelectedUids() {
        List<SkillGirlResponse.SkillGirlBean> datas = getData();
        List<String> uids = new ArrayList<>();
        for (SkillGirlResponse.SkillGirlBean data : datas) {
            if (data.isSelect()) {
                uids.add(data.getUid() + "");
            }
        }

        return uids;
    }
}
