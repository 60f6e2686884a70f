/*
 * Shows HallMasterData rows in a RecyclerView; each row is inflated from live_new_list_item_layout
 * and bound by LiveNewViewHolder together with its position.
 */
package com.zenroro.club.sv.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.hall.provider.LiveNewViewHolder;

import java.util.List;

public class HallMasterAdapter extends RecyclerView.Adapter<LiveNewViewHolder>{
    private List<HallMasterData> hallMasters;

    public HallMasterAdapter(List<HallMasterData> data) {
        this.hallMasters = data;
    }

    /**
     * Only swaps the list reference; rows redraw after a notify call on this adapter. The list
     * must not be null, because getItemCount reads its size.
     */
    public void setHallMasters(List<HallMasterData> hallMasters) {
        this.hallMasters = hallMasters;
    }

    @Override
    public int getItemCount() {
        return hallMasters.size();
    }

    @Override
    public void onBindViewHolder(LiveNewViewHolder holder, int position) {
        holder.bindItem(hallMasters.get(position), position);
    }

    @Override
    public LiveNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's layout params come from the
        // RecyclerView.
        View inflaterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_new_list_item_layout,parent,false);
        return new LiveNewViewHolder(inflaterView);
    }
}
