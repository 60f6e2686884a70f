/*
 * Adapter for a message list that mixes divider rows (SweetCircleEmpty, view type 0) with post
 * rows (type 1). A post row shows the poster's avatar, name and time, plus a thumbnail. The
 * thumbnail is the video cover for video posts and the first image otherwise. Tapping the row
 * opens the poster's H5 page, and tapping the thumbnail opens SweetCircleListActivity in detail
 * mode for that post's dynamic_id. The list is kept as passed, and a null list counts as empty.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleEmpty;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.holder.EmptyHolder;
import com.zenroro.club.sv.sweetcircle.holder.MessageItemHolder;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class SweetCircleMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SweetCircleItem> items;
    private Context context;

    public SweetCircleMsgAdapter(Context context, List<SweetCircleItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SweetCircleItem item = items.get(position);
        // Every item that is not a SweetCircleEmpty is type 1 and is bound as a
        // SweetCircleDynamic.
        if (item instanceof SweetCircleEmpty) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows have nothing to bind.
        if (getItemViewType(position) != 0) {
            MessageItemHolder itemHolder = (MessageItemHolder) holder;
            SweetCircleDynamic dynamic = (SweetCircleDynamic) items.get(position);
            ImageLoader.loadImage(itemHolder.photo, dynamic.getAppface());
            itemHolder.nickname.setText(dynamic.getUname());
            itemHolder.time.setText(dynamic.getTime());
            itemHolder.image.setVisibility(View.VISIBLE);
            String url;
            // Video posts use the video cover. Other posts use the first image, so their image
            // list must not be empty.
            if (dynamic.getType().equals("video")) {
                url = dynamic.getVideo().getPost();
            } else {
                url = dynamic.getImgs().get(0).getUrl();
            }
            ImageLoader.loadImage(itemHolder.image, url);
            itemHolder.parentView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap opens the H5 page for the poster's uid and passes their avatar
                    // along.
                    JumpHelper.openH5Url(context, dynamic.getUid(), dynamic.getAppface());
                }
            }));
            itemHolder.image.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SweetCircleListActivity.class);
                    // The list activity reads isDetail and dynamic_id to show this single post.
                    intent.putExtra("isDetail", true);
                    intent.putExtra("dynamic_id", dynamic.getDynamic_id());
                    context.startActivity(intent);
                }
            }));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The view type picks the layout: the divider layout for 0 and the message item layout
        // otherwise.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_msg_list_item_diver, parent, false);
            holder = new EmptyHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_msg_list_item, parent, false);
            holder = new MessageItemHolder(view);
        }
        return holder;
    }
}
