/*
 * Shows a vertical list of round avatar images, one per entry in a list it shares with its owner,
 * and reports avatar taps to a click listener by position. The constructor keeps the caller's list
 * itself, not a copy. The owner must therefore change that same list and then call a notify method
 * before the rows change.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class LianMaiAdapter extends RecyclerView.Adapter<LianMaiAdapter.ViewHolder> {

    /**
     * This is the same list instance the caller passed in. getItemCount reads its size, so it must
     * not be null.
     */
    private List<LianMaiListResponse.LianMaiInfo> data;
    private LayoutInflater inflater;
    private LianMaiAdapter.OnItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return data.size();
    }

    public LianMaiAdapter(Context context, List<LianMaiListResponse.LianMaiInfo> data, LianMaiAdapter.OnItemClickListener onItemClickListener) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        itemClickListener = onItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Any exception raised while binding, such as an out-of-range position, is caught and
            // ignored, so the row keeps what it showed before.
            loadAvatar(data.get(position).getAppface(), holder.avatar);
            holder.avatar.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is captured when the row is bound, so the listener receives
                        // the index the row had at its last bind.
                        itemClickListener.onItemClick(position);
                    }
                }
            }));
        } catch (Exception e) {
        }

    }

    @NonNull
    @Override
    public LianMaiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.room_lianmai_list_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The avatar reference is set on the holder here rather than in the holder's constructor,
        // so every holder must come from this method.
        holder.avatar = view.findViewById(R.id.room_lianmai_list_item_photo);
        return holder;
    }

    private void loadAvatar(String appface, ImageView avatar) {
        // A null or empty url triggers no load; any pending load is cancelled and the image cleared.
        if (appface != null && appface.length() > 0) {
            ImageLoader.loadImage(avatar, appface);
        } else {
            Glide.with(avatar).clear(avatar);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    interface OnItemClickListener {
        void onItemClick(int index);
    }
}
