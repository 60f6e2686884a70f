/*
 * Shows a list of Visitable items as RecyclerView rows. getItemViewType asks each item for a
 * layout id through the ListTypeFactory, onCreateViewHolder inflates that id, and onBindViewHolder
 * hands the item and its position to the holder.
 */
package com.zenroro.club.sv.bean.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecyclerViewMainAdapter extends RecyclerView.Adapter<BetterViewHolder>{

    private ListTypeFactory mTypeFactory;
    /**
     * The list is kept by reference and never copied, and the adapter sends no change
     * notifications itself.
     */
    private List<Visitable> mVisitables;

    public RecyclerViewMainAdapter(ListTypeFactory typeFactory, List<Visitable> items) {
        this.mTypeFactory = typeFactory;
        this.mVisitables = items;
    }

    @Override
    public BetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType doubles as the layout resource id.
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return mTypeFactory.onCreateViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(BetterViewHolder holder, int position) {
        holder.bindItem(mVisitables.get(position),position);
    }

    @Override
    public int getItemViewType(int position) {
        return mVisitables.get(position).type(mTypeFactory);
    }

    @Override
    public int getItemCount() {
        return mVisitables.size();
    }
}
