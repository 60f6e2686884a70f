/*
 * Binds list items of view type 1 to the banner layout. Every item loads its image from getImg.
 * Items of type "banner" or "ads" show only the picture. Any other type also shows a text block
 * with the item's online count.
 */
package com.zenroro.club.sv.newlike.provider;

import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.util.ImageLoader;

public class BannerItemProvider extends BaseItemProvider<SweetCircleDynamic, BaseViewHolder> {
    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.new_like_hall_banner_item_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, SweetCircleDynamic data, int position) {
        helper.itemView.getContext();
        // The image is loaded for every type before the text block is decided.
        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_banner_item_img), data.getImg());

        String type = data.getType();
        // getType is compared without a null check, so each item reaching this provider needs a
        // type.
        if (type.equals("banner") || type.equals("ads")) {
            // In BaseViewHolder.setGone, false means GONE and true means VISIBLE.
            helper.setGone(R.id.new_like_hall_banner_item_text_layout, false);
        } else {
            helper.setGone(R.id.new_like_hall_banner_item_text_layout, true);
            // The online count is concatenated with the suffix text into one string, which
            // String.valueOf returns unchanged.
            helper.setText(R.id.new_like_hall_banner_item_num, String.valueOf(data.getOnline() + "人热聊中"));
        }
    }
}
