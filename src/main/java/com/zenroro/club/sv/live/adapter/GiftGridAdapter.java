/*
 * Binds one page of gifts to grid cells. Each cell shows an icon, a name, a price or count line
 * and an optional coloured tag, and a tap hands the gift to the shared OnGiftClickListener.
 * GiftPagerAdapter creates one instance per page with that page's slice of gifts. getView reuses
 * cells through the GiftViewHolder kept in each view's tag. Backpack entries are told apart by
 * their runtime type and show a quantity instead of a price.
 */
package com.zenroro.club.sv.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.BackpackGetResponse;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;

public class GiftGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * This page's gifts; a null list yields zero cells from getCount.
     */
    private ArrayList<Gift> gifts;
    /**
     * May be null, in which case taps on a cell do nothing.
     */
    private GiftPagerAdapter.OnGiftClickListener listener;

    public GiftGridAdapter(Context context, ArrayList<Gift> gifts, GiftPagerAdapter.OnGiftClickListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            holder = new GiftViewHolder();
            // Inflated with no parent, so the root layout_* attributes of gift_grid_item are
            // dropped and the grid supplies its own params.
            convertView = LayoutInflater.from(context).inflate(R.layout.gift_grid_item, null);
            holder.iconView = convertView.findViewById(R.id.gift_icon);
            holder.priceView = convertView.findViewById(R.id.gift_price);
            holder.nameView = convertView.findViewById(R.id.gift_name);
            holder.tagView = convertView.findViewById(R.id.gift_tag);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        final Gift gift = gifts.get(position);
        // The listener is replaced on every bind because a recycled cell may now show a different
        // gift; the captured gift is the one at this position.
        convertView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftClick(gift);
                }
            }
        }));

        // Every branch sets the tag's visibility, because a recycled cell may still show the
        // previous gift's tag. A non-empty unit name with bg 1 to 4 picks one of four backgrounds:
        // 1 and 4 get white text, 2 and 3 get black text. Any other bg value hides the tag, as
        // does an empty unit name.
        if (!TextUtils.isEmpty(gift.getUnit_name())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(gift.getUnit_name());
            if (gift.getBg() == 1) {
                holder.tagView.setBackgroundResource(R.drawable.room_gift_tag1);
                holder.tagView.setTextColor(Color.WHITE);
            } else if (gift.getBg() == 2) {
                holder.tagView.setBackgroundResource(R.drawable.room_gift_tag2);
                holder.tagView.setTextColor(Color.BLACK);
            } else if (gift.getBg() == 3) {
                holder.tagView.setBackgroundResource(R.drawable.room_gift_tag3);
                holder.tagView.setTextColor(Color.BLACK);
            } else if (gift.getBg() == 4) {
                holder.tagView.setBackgroundResource(R.drawable.room_gift_tag4);
                holder.tagView.setTextColor(Color.WHITE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        holder.nameView.setText(gift.getName());
        String icon = null;
        // Backpack entries use their own picture and show the held count in place of a price, so
        // num 3 gives ×3.
        if (gift instanceof BackpackGetResponse.BackpackGet) {
            icon = ((BackpackGetResponse.BackpackGet) gift).getPic();
            holder.priceView.setText(String.valueOf("×" + ((BackpackGetResponse.BackpackGet) gift).getNum()));
        } else {
            icon = gift.getGiftUrl();
            // The gift whose id equals GiftCache.GIFT_RED_BAG_ID shows a fixed label in a
            // highlight colour instead of its coin amount.
            if (gift.getGiftid() == GiftCache.GIFT_RED_BAG_ID) {
                holder.priceView.setText("吸粉神器");
                holder.priceView.setTextColor(this.context.getResources().getColor(R.color.color_ff156a));
            } else {
                // effect 0 and effect 1 each append their own unit word to the coin amount.
                if (gift.getEffect() == 0) {//能量
                    holder.priceView.setText(String.valueOf(gift.getCoin() + "能量"));
                } else if (gift.getEffect() == 1) {
                    holder.priceView.setText(String.valueOf(gift.getCoin() + "花币"));
                }
                // The colour is reset here because a recycled cell may still carry the highlight
                // colour from the red-bag gift.
                holder.priceView.setTextColor(this.context.getResources().getColor(R.color.gray_99));
            }
        }

        // With no icon URL the image load is skipped.
        if (icon != null) {
            ImageLoader.loadImage(holder.iconView, icon);
        }
        return convertView;
    }

    /**
     * Caches the four child views of one cell, so findViewById runs only when a cell is first
     * inflated.
     */
    public final class GiftViewHolder {
        private SimpleDraweeView iconView;
        private TextView priceView;
        private TextView nameView;
        private TextView tagView;
    }


}
