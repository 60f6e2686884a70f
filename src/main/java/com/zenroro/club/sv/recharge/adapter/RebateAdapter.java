/*
 * Lists recharge amounts as rows that show the energy gained (price times energyRate), the price
 * in yuan and optional tips. A footer row always follows the list. It holds styled agreement text
 * with two highlighted parts that can be tapped. Tapping an amount row reports its price to the
 * listener with no package attached. When the list is null or the rate is zero, only the footer
 * appears.
 */
package com.zenroro.club.sv.recharge.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.pay.PayRebate;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.recharge.PayPkgListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;

public class RebateAdapter extends RecyclerView.Adapter<RebateAdapter.RebateViewHolder> {

    private ArrayList<PayRebate> rebates;
    /**
     * The multiplier from price to energy. A zero value hides every amount row.
     */
    private int energyRate;
    private LayoutInflater inflater;
    private PayPkgListener listener;

    public RebateAdapter(Context context, int energyRate, ArrayList<PayRebate> rebates, PayPkgListener listener) {
        this.energyRate = energyRate;
        this.rebates = rebates;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    // One extra item at the end holds the recharge agreement footer.
    @Override
    public int getItemCount() {
        // Example: 3 rebates at rate 10 give 4 items, while a rate of 0 or a null list gives just
        // the footer.
        return rebates == null || energyRate == 0 ? 1 : rebates.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is view type 1 (the footer), and every other position is type 0 (an
        // amount row).
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RebateViewHolder holder, final int position) {
        try {
        int itemType = getItemViewType(position);
        if(itemType == 1) {
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild();
            // The footer text is built from four spans. Grey spans alternate with two highlighted
            // spans, and each highlighted span gets a clickable unit tied to clickListener.
            SpecialTextUnit span = new SpecialTextUnit("1.充值：充值即代表同意", Color.rgb(0x99, 0x99, 0x99));
            spanBuilder.append(span);
            span = new SpecialTextUnit("《用户充值协议》", Color.rgb(0xff, 0x34, 0x6f));
            SpecialClickableUnit clickSpan = new SpecialClickableUnit(holder.tipsText, clickListener);
            span.setClickableUnit(clickSpan);
            spanBuilder.append(span);

            span = new SpecialTextUnit("；充值遇到问题请及时", Color.rgb(0x99, 0x99, 0x99));
            spanBuilder.append(span);

            span = new SpecialTextUnit("联系客服 >", Color.rgb(0xff, 0x34, 0x6f));
            clickSpan = new SpecialClickableUnit(holder.tipsText, clickListener);
            span.setClickableUnit(clickSpan);
            spanBuilder.append(span);

            holder.tipsText.setText(spanBuilder.build());

            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        } else {
            final PayRebate rebate = rebates.get(position);
            if(rebate != null && energyRate != 0) {
                // Example: a price of 6 at a rate of 10 shows "60能量".
                holder.energyText.setText(String.valueOf(rebate.getPrice() * energyRate + "能量"));
                holder.priceText.setText(String.valueOf(rebate.getPrice() + "元"));
                // Tips are shown only when present. Otherwise they are set to GONE, so a reused
                // row does not keep stale tips.
                if(!TextUtils.isEmpty(rebate.getTips())) {
                    holder.tipsText.setVisibility(View.VISIBLE);
                    holder.tipsText.setText(rebate.getTips());
                } else {
                    holder.tipsText.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            // The price is passed as payMoney, with null in place of a package.
                            listener.onPkgSelected(rebate.getPrice(), null);
                        }
                    }
                }));
            }
        }
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    @Override
    public RebateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RebateViewHolder holder = null;
        View view = null;
        // Footer holders only set tipsText, so their energyText and priceText stay null. Type-1
        // binding touches only tipsText.
        if(viewType == 1) {
            view = inflater.inflate(R.layout.recharge_item_bottom_layout, parent, false);
            holder = new RebateViewHolder(view);
            holder.tipsText = view.findViewById(R.id.recharge_item_bottom_tips);
        } else {
            view = inflater.inflate(R.layout.recharge_item_layout, parent, false);
            holder = new RebateViewHolder(view);
            holder.energyText = view.findViewById(R.id.recharge_item_energy);
            holder.priceText = view.findViewById(R.id.recharge_item_price);
            holder.tipsText = view.findViewById(R.id.recharge_item_tips);
        }
        return holder;
    }

    static class RebateViewHolder extends RecyclerView.ViewHolder {

        RebateViewHolder(View view) {
            super(view);
        }

        TextView energyText;
        TextView priceText;
        TextView tipsText;
    }

    /**
     * The shared span listener attached to both highlighted footer spans.
     */
    private OnClickableSpanListener clickListener = new OnClickableSpanListener() {
        @Override
        public void onSpanClick(TextView view, String text) {

        }
    };
}
