/*
 * Shows the community's top entries as cards with a title, an icon and an optional tag, and opens
 * the linked page when a card is tapped. setItems copies the given entries into the adapter's own
 * list and clears the pause flag; onBindViewHolder hands each entry to its holder's bind. When an
 * entry has more than one tag, bind starts cycleTags, which flips the icon, swaps tag text and
 * icon halfway through the flip, pulses the icon three times and then moves to the next tag and
 * repeats. animationsPaused is shared by all holders and stops the loop at the end of the current
 * cycle, and bind tears down a holder's animators and pending swap before reusing it.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommunityTopAdapter extends RecyclerView.Adapter<CommunityTopAdapter.CommunityTopViewHolder> {
    /**
     * Stays null until the first setItems, and getItemCount reports 0 until then.
     */
    private List<PageJumpModel> items;
    private LayoutInflater inflater;

    /**
     * For a 1080 px screen where dip2px(55) gives 165, cardWidth = (1080 - 4 * 165) / 8 = 52.5,
     * truncated to 52.
     */
    public static final int cardWidth = (int) ((ScreenMetrics.screenWidth - ScreenUtil.dip2px(55) * 4) / 8f);
    /**
     * With the numbers above, expandedWidth = 52 * 2 + 165 = 269 px, the width bind gives to most
     * cards.
     */
    private static final int expandedWidth = cardWidth * 2 + ScreenUtil.dip2px(55);
    private Context context;

    public CommunityTopAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<PageJumpModel> newItems) {
        setAnimationsPaused(false);
        if (items == null) {
            items = new ArrayList<>();
        }
        // The adapter keeps its own list object and copies the elements in, so a null argument
        // just leaves it empty.
        items.clear();
        if (null != newItems) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public CommunityTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.community_top_item_layout, parent, false);
        CommunityTopViewHolder holder = new CommunityTopViewHolder(view);
        holder.defaultIconView = view.findViewById(R.id.community_top_item_icon_default);
        holder.iconView = view.findViewById(R.id.community_top_item_icon);
        holder.titleView = view.findViewById(R.id.community_top_item_title);
        holder.tagView = view.findViewById(R.id.community_top_item_tag);
        return holder;
    }

    /**
     * Read only when cycleTags starts; setting it to true lets the current flip and pulses run
     * out, after which the pulse end calls cycleTags, which then returns without starting another
     * cycle.
     */
    private boolean animationsPaused;

    public void setAnimationsPaused(boolean paused) {
        this.animationsPaused = paused;
    }

    @Override
    public void onBindViewHolder(CommunityTopViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    public class CommunityTopViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView tagView;
        SimpleDraweeView iconView, defaultIconView;
        List<PageJumpModel.Tag> tags;
        /**
         * Index in tags of the tag being shown; it wraps to 0 past the end, and the click handler
         * reads it to choose the live room.
         */
        int tagIndex;
        ObjectAnimator pulseAnimator, flipAnimator;
        /**
         * Kept so bind can remove a swap still waiting from the previous item.
         */
        Runnable tagSwapRunnable;

        public CommunityTopViewHolder(View view) {
            super(view);
        }

        /**
         * Pulse: shrink to 82 percent and back.
         */
        PropertyValuesHolder pulseScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.82f, 1f);
        PropertyValuesHolder pulseScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.82f, 1f);

        /**
         * Flip: collapse to nothing and back, so the icon is invisible at its midpoint.
         */
        PropertyValuesHolder flipScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
        PropertyValuesHolder flipScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);

        /**
         * One cycle lasts 700 ms of flip plus three 1200 ms pulse runs (one plus two repeats),
         * 4300 ms in all, before the pulse end advances tagIndex and calls this again.
         */
        private void cycleTags() {
            if (animationsPaused) {
                if (pulseAnimator != null && pulseAnimator.isRunning()) {
                    pulseAnimator.cancel();
                }
                if (flipAnimator != null && flipAnimator.isRunning()) {
                    flipAnimator.cancel();
                }
                return;
            }
            if (pulseAnimator == null) {
                pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView, pulseScaleX, pulseScaleY).setDuration(1200L);
                pulseAnimator.setRepeatCount(2);
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Wraps the index; with 3 tags, index 2 becomes 3 and is reset to 0.
                        if (tags != null && ++tagIndex >= tags.size()) {
                            tagIndex = 0;
                        }
                        cycleTags();
                    }
                });
            }
            if (flipAnimator == null) {
                flipAnimator = ObjectAnimator.ofPropertyValuesHolder(iconView, flipScaleX, flipScaleY).setDuration(700L);
                flipAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Chains the pulse after the flip, so each cycle runs flip then pulse in
                        // that order.
                        if (pulseAnimator != null) {
                            pulseAnimator.start();
                        }
                    }
                });
            }
            flipAnimator.start();
            // The current tag and icon are read now, so the delayed swap shows these values even
            // if tagIndex changes later.
            String preTag = tags.get(tagIndex).getTag();
            String preIcon = tags.get(tagIndex).getIcon();
            // The next icon is loaded into defaultIconView ahead of time; with 4 tags and tagIndex
            // 3, nextIndex wraps to 0.
            int nextIndex = tagIndex + 1 >= tags.size() ? 0 : tagIndex + 1;
            ImageLoader.loadImage(defaultIconView, tags.get(nextIndex).getIcon());
            tagSwapRunnable = new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(preTag)) {
                        tagView.setText(preTag);
                        tagView.setVisibility(View.VISIBLE);
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                    ImageLoader.loadImage(iconView, preIcon);
                }
            };
            // 350 ms is half the 700 ms flip, the moment its scale reaches 0, so the text and icon
            // change while the icon cannot be seen.
            iconView.postDelayed(tagSwapRunnable, 350L);
        }

        void bind(PageJumpModel model, int position) {
            try {
                // Listeners are removed before cancelling because a cancelled animator also
                // reports its end, which would otherwise start the pulse or call cycleTags for the
                // old item.
                iconView.removeCallbacks(tagSwapRunnable);
                if (pulseAnimator != null) {
                    pulseAnimator.removeAllListeners();
                    if (pulseAnimator.isRunning()) {
                        pulseAnimator.cancel();
                    }
                    pulseAnimator = null;
                }
                if (flipAnimator != null) {
                    flipAnimator.removeAllListeners();
                    if (flipAnimator.isRunning()) {
                        flipAnimator.cancel();
                    }
                    flipAnimator = null;
                }
                titleView.setText(model.getTitle());
                tags = model.getList();
                if (tags != null && tags.size() > 0) {
                    if (tags.size() > 1) {
                        // Each bind starts the cycle at a random tag in 0 to size - 1.
                        tagIndex = new Random().nextInt(tags.size());
                        cycleTags();
                    } else {
                        // A single tag is shown as a still icon and tag with no animation.
                        ImageLoader.loadImage(iconView, tags.get(0).getIcon());
                        String tag = tags.get(0).getTag();
                        if (!TextUtils.isEmpty(tag)) {
                            tagView.setVisibility(View.VISIBLE);
                            tagView.setText(tag);
                        } else {
                            tagView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Without tags, the entry's own icon and tag are used.
                    ImageLoader.loadImage(iconView, model.getIcon());
                    if (!TextUtils.isEmpty(model.getTag())) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setText(model.getTag());
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                }
                // With exactly four items the last card is one cardWidth narrower, 269 - 52 = 217
                // in the example above.
                if (getItemCount() == 4 && position == 3) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(expandedWidth - cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(layoutParams);
                } else {
                    // Every other card, and every card when the count is not four, gets the full
                    // expandedWidth, 269 px in the example.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(expandedWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(layoutParams);
                }

                itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A null type makes the tap do nothing.
                        if (model.getType() != null) {
                            if (model.getType().equals("live")) {
                                String rid = null;
                                // The room comes from the tag at tagIndex at tap time, the one
                                // cycling on screen; with no tags, or the index out of range, rid
                                // stays null.
                                if (tags != null && tags.size() > tagIndex) {
                                    rid = tags.get(tagIndex).getRoomid();
                                }
                                JumpHelper.handleJump(new WeakReference<Context>(context), "recommend_live", rid);
                                EventLogger.logEvent("精彩直播", "社区");
                            } else {
                                // Other types jump by the entry's uri_type and uri_url; only
                                // "yueliao" and "videopa" are also logged.
                                JumpHelper.handleJump(new WeakReference<Context>(context), model.getUri_type(), model.getUri_url());
                                if ("yueliao".equals(model.getUri_type())) {
                                    EventLogger.logEvent("视频配对", "社区");
                                } else if ("videopa".equals(model.getUri_type())) {
                                    EventLogger.logEvent("缘分配对", "社区");
                                }
                            }
                        }
                    }
                }));
            } catch (Exception e) {
                // Any exception while binding is logged and the holder keeps whatever was set
                // before it.
                LogUtil.getInstance().logException(e);
            }
        }
    }
}
