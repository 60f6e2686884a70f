/*
 * Keeps the caller's list and listener by reference, so later changes to the list appear only
 * after the adapter is notified. Each bind fills an area_code_item row and sets a click listener
 * bound to that row's item, so a tap reports the item that was shown.
 */
package com.zenroro.club.sv.base.ui.view.areacode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;

import java.util.List;

/**
 * Lists areas as name and dialing code; a tap hands the area to the listener.
 */
public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.AreaViewHolder> {

    public interface OnAreaSelectedListener {
        void onAreaSelected(AreaCodeItem item);
    }

    private final List<AreaCodeItem> items;
    private final OnAreaSelectedListener listener;

    public AreaCodeAdapter(List<AreaCodeItem> items, OnAreaSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public AreaCodeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.area_code_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        final AreaCodeItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.code.setText(item.getCode());
        // Set again on every bind because holders are recycled, so the tap follows the row's
        // current item. listener must not be null, since it is called without a check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAreaSelected(item);
            }
        });
    }

    /**
     * Finds the two text views once per holder, so binding does not search the layout again.
     */
    static class AreaViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        AreaViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.area_code_item_name);
            code = (TextView) itemView.findViewById(R.id.area_code_item_code);
        }
    }
}
