/*
 * Renders a list of recommended users plus special "view all" tiles; each user row shows an
 * avatar, a status badge, a nickname and one line of extra info. The host fills the list with
 * replaceItems, then RecyclerView creates and binds holders. Each bind first clears any animation
 * left over from a recycled row. It then fills the row from the item's uid and live flag and the
 * adapter's pageType. A tap opens a full-list screen chosen by pageType, enters the user's live
 * room through JumpHelper, or opens the chat page through openChat.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.view.RippleBackground;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeRecommendActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewLikeHomeAdapter extends RecyclerView.Adapter<NewLikeHomeAdapter.NewLikeHomeViewHolder> {

    private LayoutInflater inflater;
    private List<RecommendItem> items;
    private Context context;
    /**
     * Chooses the row variant. 3 shows the intro text and opens NewLikeMyActivity. 2 shows the
     * distance and passes "type" to NewLikeRecommendActivity. Any other value shows a random skill
     * name.
     */
    private int pageType;

    public NewLikeHomeAdapter(Context context, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is created once here and only refilled in place by replaceItems, so
        // getItemCount never sees null.
        this.items = new ArrayList<>();
        this.pageType = type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public NewLikeHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are looked up once per holder here, so onBindViewHolder only sets content.
        View contentView = inflater.inflate(R.layout.new_like_home_item_layout, parent, false);
        NewLikeHomeViewHolder holder = new NewLikeHomeViewHolder(contentView);
        holder.itemLayout = contentView.findViewById(R.id.new_like_home_item_layout);
        holder.photo = contentView.findViewById(R.id.new_like_home_item_photo);
        holder.onlineRing = contentView.findViewById(R.id.new_like_home_item_online_ring);
        holder.onlineText = contentView.findViewById(R.id.new_like_home_item_online_text);
        holder.onlineRipple = contentView.findViewById(R.id.new_like_home_item_online_ripple);
        holder.nickname = contentView.findViewById(R.id.new_like_home_item_nickname);
        holder.info = contentView.findViewById(R.id.new_like_home_item_info);
        holder.allButton = contentView.findViewById(R.id.new_like_home_item_all);
        return holder;
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's reference; a
     * null argument throws from addAll. Nothing is notified, so the caller must call a notify
     * method afterwards for the rows to redraw.
     */
    public void replaceItems(List<RecommendItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(NewLikeHomeViewHolder holder, int position) {
        try {
            final RecommendItem item = items.get(position);
            // A new listener is set on each bind, so a recycled row never keeps the previous
            // item's click target.
            holder.itemLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uid -1 and -2 open a full list. Every other uid opens a live room or a chat.
                    if (item.getUid() == -1 || item.getUid() == -2) {//查看全部
                        //跳转到查看全部界面
                        Intent intent;
                        // Example: pageType 3 opens NewLikeMyActivity, pageType 2 opens
                        // NewLikeRecommendActivity with extra type=2, and pageType 1 opens the
                        // same activity with no extra.
                        if (pageType == 3) {
                            intent = new Intent(context, NewLikeMyActivity.class);
                        } else {
                            intent = new Intent(context, NewLikeRecommendActivity.class);
                            if (pageType == 2) {
                                intent.putExtra("type", pageType);
                            }
                        }
                        context.startActivity(intent);
                    } else {
                        if (item.getIsLive() == 1) {//正在直播-直接跳直播间
                            JumpHelper.enterUserRoom(new WeakReference<Context>(context), String.valueOf(item.getUid()));
                        } else {//跳私信页
                            openChat(item);
                        }
                    }
                }
            }));

            // A recycled holder may come from a live row, so the pulse is stopped, the photo scale
            // is set back to 1 and the ripple is hidden first. Without this, a non-live row could
            // keep pulsing at a scale between 0.8 and 0.9.
            if (holder.scaleAnimator != null) {
                holder.scaleAnimator.cancel();
            }
            holder.photo.setScaleX(1f);
            holder.photo.setScaleY(1f);
            holder.onlineRipple.setVisibility(View.GONE);
            holder.onlineRipple.stopRippleAnimation();

            // Real users get a nickname and info line. The -1/-2 tiles fall to the else branch,
            // which shows only the view-all icon and button.
            if (item.getUid() != -1 && item.getUid() != -2) {
                holder.nickname.setVisibility(View.VISIBLE);
                holder.info.setVisibility(View.VISIBLE);
                holder.allButton.setVisibility(View.GONE);

                // When the avatar URL is empty the default image is shown instead.
                loadAvatar(item, holder.photo);
                if (item.getIsLive() == 0) {
                    //判断在线状态
                    if (CommonUtils.formatActiveTime(item.getBeforeSecond()).length() < 5) {
                        holder.onlineText.setText("在线");
                        holder.onlineText.setBackgroundResource(R.drawable.shape_rect_corners_9_07da66);
                        holder.onlineRing.setImageResource(R.drawable.shape_oval_stroke_1_5_07da66);
                        holder.onlineText.setVisibility(View.VISIBLE);
                        holder.onlineRing.setVisibility(View.VISIBLE);
                    } else {
                        holder.onlineText.setVisibility(View.GONE);
                        holder.onlineRing.setVisibility(View.GONE);
                    }
                } else {
                    //正在直播
                    if (holder.scaleAnimator == null) {
                        // The animator is built once per holder and reused on later binds. It
                        // pulses the photo from 0.8 to 0.9 and back over 1500 ms, repeating
                        // forever with linear timing.
                        PropertyValuesHolder animX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 0.9f, 0.8f);
                        PropertyValuesHolder animY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 0.9f, 0.8f);
                        holder.scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.photo, animX, animY).setDuration(1500);
                        holder.scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                        holder.scaleAnimator.setRepeatMode(ObjectAnimator.RESTART);
                        holder.scaleAnimator.setInterpolator(new LinearInterpolator());
                    }
                    holder.scaleAnimator.start();
                    holder.onlineRipple.setVisibility(View.VISIBLE);
                    holder.onlineRipple.startRippleAnimation();

                    holder.onlineText.setVisibility(View.VISIBLE);
                    holder.onlineRing.setVisibility(View.VISIBLE);
                    holder.onlineText.setText("Live");
                    holder.onlineText.setBackgroundResource(R.drawable.shape_rect_corners_9_ff3473);
                    holder.onlineRing.setImageResource(R.drawable.shape_oval_stroke_1_5_ff3473);
                }
                holder.nickname.setText(item.getNickname());
                if (pageType == 3) {//展示签名
                    holder.info.setText(item.getIntro());
                } else if (pageType == 2) {
                    String distance = CommonUtils.formatDistance(item.getDistance(), item.getLocation());
                    holder.info.setText(distance);
                } else {
                    // A skill is picked at random on every bind, so a row may show a different
                    // skill after scrolling back to it. Gender 2 reads getName, other values read
                    // getGirl_name, and an empty skill list leaves the text blank.
                    String skilName = "";
                    if (item.getSkills() != null && item.getSkills().size() > 0) {
                        if (UserManager.getInstance().getGender() == 2) {
                            skilName = item.getSkills().get(new Random().nextInt(item.getSkills().size())).getName();
                        } else {
                            skilName = item.getSkills().get(new Random().nextInt(item.getSkills().size())).getGirl_name();
                        }
                    }
                    holder.info.setText(skilName);
                }
            } else {
                holder.photo.setImageResource(R.drawable.view_all_icon);
                holder.onlineText.setVisibility(View.GONE);
                holder.onlineRing.setVisibility(View.GONE);
                holder.nickname.setVisibility(View.GONE);
                holder.info.setVisibility(View.GONE);
                holder.allButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception while binding is only logged, so the row may stay partly filled from a
            // previous bind.
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * Glide runs through the application context, and the default image serves as both placeholder
     * and error image. DiskCacheStrategy.RESOURCE caches the decoded result rather than the source
     * data.
     */
    private void loadAvatar(RecommendItem item, final ImageView imageView) {
        String url = item.getAppface_webp();
        if (url != null && url.length() > 0) {
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context.getApplicationContext())
                    .load(url);
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.default_img_bg)
                    .placeholder(R.drawable.default_img_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            drawableRequestBuilder.apply(options);
            drawableRequestBuilder.into(imageView);
        } else {
            // Clearing cancels any load still pending for this recycled ImageView, so an earlier
            // user's avatar can't arrive after the default image is set.
            Glide.with(context.getApplicationContext()).clear(imageView);
            imageView.setImageResource(R.drawable.default_img_bg);
        }
    }

    public static class NewLikeHomeViewHolder extends RecyclerView.ViewHolder {

        View allButton;
        View itemLayout;
        ImageView photo;
        ImageView onlineRing;
        TextView onlineText;
        TextView nickname;
        TextView info;
        RippleBackground onlineRipple;

        /**
         * Created lazily by the first live bind and kept for the holder's lifetime; null means
         * this holder has never shown a live item.
         */
        ObjectAnimator scaleAnimator;

        public NewLikeHomeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Passes the uid as a string and the webp avatar URL to JumpHelper.openH5Url to show the chat
     * page.
     */
    private void openChat(RecommendItem item) {
        JumpHelper.openH5Url(context, "" + item.getUid(), item.getAppface_webp());
    }
}
