/*
 * Binds a grid of icon entries for the "my" page, each with a title, an icon and either a red dot
 * or a tips text. iconStyle is fixed at construction and drives both the cell layout and how each
 * cell is bound. Style 0 loads a remote icon and opens the item's uri through JumpHelper. Any
 * other style uses a local drawable and starts the item's prepared Intent.
 */
package com.zenroro.club.sv.my.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyIconAdapter extends RecyclerView.Adapter<MyIconAdapter.IconViewHolder> {


    private Context context;
    private List<MyIcon> icons;
    /**
     * onBindViewHolder checks for 0 (remote icon, uri jump) and onCreateViewHolder checks for 1
     * (second layout); for example, style 2 gets the first layout but the local-drawable binding.
     */
    private int iconStyle = 0;

    public MyIconAdapter(Context context, List<MyIcon> icons, int iconStyle) {
        this.icons = icons;
        this.context = context;
        this.iconStyle = iconStyle;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty, so the RecyclerView binds nothing.
        return icons == null ? 0 : icons.size();
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        // Click listeners are set on every bind because recycled holders would otherwise keep the
        // previous item's action.
        final MyIcon item = icons.get(position);
        holder.title.setText(item.getTitle());
        if (iconStyle == 0) {
            ImageLoader.loadImage(holder.icon, item.getIcon(), R.color.transparent);
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context is passed wrapped in a WeakReference, as JumpHelper.handleJump
                    // expects.
                    JumpHelper.handleJump(new WeakReference<>(context), item.getUri_type(), item.getUri_param());
                }
            }));
        } else {
            holder.icon.setImageResource(item.getResId());
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Items without an Intent are clickable but do nothing.
                    if (item.getIntent() != null) {
                        context.startActivity(item.getIntent());
                    }
                }
            }));
        }

        // The dot wins over tips: an item with showPoint set never shows its tips text, and tips
        // show only when non-empty.
        if (item.isShowPoint()) {
            holder.pointView.setVisibility(View.VISIBLE);
            holder.tipsView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(item.getTips())) {
            holder.pointView.setVisibility(View.GONE);
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(item.getTips());
        } else {
            holder.pointView.setVisibility(View.GONE);
            holder.tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.my_item_icon_cell1_layout;
        if (iconStyle == 1) {
            layout = R.layout.my_item_icon_cell2_layout;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new IconViewHolder(view);
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        View pointView;
        TextView tipsView;

        public IconViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.my_item_icon_cell_name);
            icon = (ImageView) itemView.findViewById(R.id.my_item_icon_cell_icon);
            pointView = itemView.findViewById(R.id.my_item_icon_cell_point);
            tipsView = (TextView) itemView.findViewById(R.id.my_item_icon_cell_tips);
        }
    }
}
