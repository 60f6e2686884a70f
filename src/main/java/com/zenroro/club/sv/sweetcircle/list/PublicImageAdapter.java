/*
 * Adapter for the grid of media picked for a new post, with a trailing add cell while fewer than
 * maxCount items are present. Positions below media.size() are media cells (view type 2), and
 * position media.size() is the add cell (type 1). Add taps go to the OnAddClickListener given to
 * the constructor, and media taps go to an optional OnItemClickListener. Each media cell's delete
 * button removes that item from the list held by the adapter, which is the same list object passed
 * to setMedia, so the caller sees deletions.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicImageAdapter extends RecyclerView.Adapter<PublicImageAdapter.ImageViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private OnAddClickListener addListener;

    /**
     * Empty until setMedia replaces it with the caller's list.
     */
    private List<LocalMedia> media = new ArrayList<>();

    /**
     * Limits only what is shown. The add cell disappears once media.size() reaches this value.
     */
    private int maxCount = 9;

    public PublicImageAdapter(Context context, OnAddClickListener addClickListener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addListener = addClickListener;
    }

    @Override
    public int getItemCount() {
        // For example, 3 items with max 9 give 4 cells including add, while 9 items give 9 cells
        // and no add cell.
        if (media.size() < maxCount) {
            return media.size() + 1;
        }
        return media.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return 1;
        }
        return 2;
    }

    private boolean isAddPosition(int position) {
        // Only meaningful while the list is below maxCount. When full, getItemCount stops before
        // this position.
        return position == media.size();
    }

    /**
     * Does not notify. The new limit appears on the next layout or refresh.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sweet_circle_public_img_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must refresh after
     * calling it.
     */
    public void setMedia(List<LocalMedia> list) {
        this.media = list;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // The add cell reuses the media layout. Its delete button is INVISIBLE rather than
            // GONE, so the cell keeps the same layout.
            holder.icon.setImageResource(R.drawable.sweet_circle_img_add);
            holder.icon.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddClick();
                }
            }));
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, because the bound position is
                    // stale after earlier removals.
                    int mPosition = holder.getAdapterPosition();
                    if (mPosition != RecyclerView.NO_POSITION) {
                        media.remove(mPosition);
                        notifyItemRemoved(mPosition);
                        // A full grid had no add cell; it comes back after the last item.
                        if (media.size() == maxCount - 1) {
                            notifyItemInserted(media.size());
                        }
                        // Rebinds from the removed position onward. For example, removing index 1
                        // of 5 leaves 4 items and refreshes positions 1 to 4, add cell included.
                        notifyItemRangeChanged(mPosition, media.size());
                    }
                }
            }));
            LocalMedia media = this.media.get(position);
            int mimeType = media.getMimeType();
            String path;
            // Path choice: cut only uses the cut path, compressed (cut or not) uses the compress
            // path, and anything else uses the original path.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            // 图片
            if (media.isCompressed()) {
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }

            Log.i("原图地址::", media.getPath());
            // The duration label is shown only when isPictureType returns 2. Audio shows it too,
            // as set just below.
            int pictureType = PictureMimeType.isPictureType(media.getPictureType());
            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }
            long duration = media.getDuration();
            holder.durationView.setVisibility(pictureType == 2 ? View.VISIBLE : View.GONE);
            // Audio gets the audio icon beside the duration. Every other type gets the video icon,
            // even when the label stays hidden.
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.durationView.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            }
            holder.durationView.setText(DateUtils.timeParse(duration));

            // 如果是显示图片,则显示真实路径
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.icon.setImageResource(R.drawable.audio_placeholder);
            } else {
                // Videos show a frame taken from the file at path. Images load through Glide with
                // centre crop, caching on disk everything Glide allows.
                if (media.getPictureType().startsWith("video")) {
                    holder.icon.setImageBitmap(CommonUtils.getVideoFrame(path));
                } else {
                    RequestOptions options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
                    RequestBuilder<Drawable> builder = Glide.with(holder.itemView.getContext()).load(path);
                    builder.apply(options);
                    builder.into(holder.icon);
                }
            }

            // The item click is attached only if a listener was set before this bind. Cells bound
            // earlier get it on their next bind.
            if (listener != null) {
                holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position at click time, as the delete button does.
                        int mPosition = holder.getAdapterPosition();
                        listener.onItemClick(mPosition, v);
                    }
                }));
            }
        }
    }

    protected OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * One holder type serves both the add cell and media cells, since both use the same item
     * layout.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView durationView;
        View deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sweet_circle_public_img_item_icon);
            deleteButton = itemView.findViewById(R.id.sweet_circle_public_img_item_del);
            durationView = itemView.findViewById(R.id.sweet_circle_public_img_item_duration);
        }
    }

    /**
     * Fired by a tap on the add cell.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }
}
