/*
 * Adapts a list of recharge records to a ListView. Each row shows the date part of the record's
 * timeline, its coin amount and its payment method. The row view and its holder are created once
 * and kept in the view's tag, so recycled views skip inflation and lookups.
 */
package com.zenroro.club.sv.recharge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.pay.RechargeDetailResponse;

import java.util.ArrayList;

public class RechargeDetailAdapter extends BaseAdapter {
    private ArrayList<RechargeDetailResponse.RechargeDetail> details;
    private Context context;
    public RechargeDetailAdapter(Context context, ArrayList<RechargeDetailResponse.RechargeDetail> details) {
        this.details = details;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because this call does not guard against null.
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder viewHolder;
        // The holder is created once per inflated view and stored as its tag, and later calls read
        // it back.
        if(convertView == null) {
            viewHolder = new DetailViewHolder();
            // Inflating with a null root ignores the layout params on the item's XML root, which
            // the SuppressLint acknowledges.
            convertView = LayoutInflater.from(context).inflate(R.layout.recharge_detail_item_layout, null);
            viewHolder.dateView = convertView.findViewById(R.id.gold_detail_date);
            viewHolder.contentView = convertView.findViewById(R.id.gold_detail_content);
            viewHolder.balanceView = convertView.findViewById(R.id.gold_detail_balance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }
        RechargeDetailResponse.RechargeDetail detail = details.get(position);
        if(detail != null) {
            // Keeps the text before the first space. Example: "a b" becomes "a". A null timeline
            // would throw here.
            setTextIfNotEmpty(detail.getTimeline().split(" ")[0], viewHolder.dateView);
            // Concatenating with "" never gives an empty string, so the coin text is always set.
            setTextIfNotEmpty(detail.getCoin() + "", viewHolder.contentView);
            setTextIfNotEmpty(detail.getPaymethod(), viewHolder.balanceView);
        }
        return convertView;
    }

    /**
     * Empty content clears the text, so a reused view does not keep the previous row's.
     */
    private void setTextIfNotEmpty(String content, TextView view) {
        if(!TextUtils.isEmpty(content)) {
            view.setText(content);
        } else {
            view.setText("");
        }
    }

    class DetailViewHolder {
        TextView dateView;
        TextView contentView;
        TextView balanceView;
    }
}
