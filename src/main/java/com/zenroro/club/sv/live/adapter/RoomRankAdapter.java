/*
 * Fills a contribution ranking list with one row per RoomRank. The first three positions use a
 * larger podium layout with a rank medal, a sized icon and a tinted background. Every later
 * position uses a compact layout showing "NO." and its one-based rank. Both layouts show the
 * avatar, nickname, level badge, score, honor badges and head effect. A tap either opens a
 * mystery-user dialog or opens the user's page by uid through JumpHelper. Each layout keeps its
 * own holder type in the view tag, and that type decides whether a recycled view can be reused.
 */
package com.zenroro.club.sv.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.RoomRankHttpResponse.RoomRank;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.widget.dialog.MysteryUserDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class RoomRankAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount reads its size.
     */
    private List<RoomRank> rankList;
    private Context context;

    public RoomRankAdapter(List<RoomRank> rankList, Context context) {
        this.rankList = rankList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RankTopHolder holder1 = null;
        RankBehindHolder holder2 = null;
        // Captured by the click handlers below, so a tap acts on the row most recently bound to
        // that view.
        final RoomRank rank = rankList.get(position);

        // Positions 0, 1 and 2 take the podium layout; position 3 and later take the compact
        // layout.
        if (position <= 2) {
            // A convertView is reused only if its tag is a RankTopHolder. A compact row handed
            // back here is dropped and a podium row is inflated instead.
            if (convertView != null && convertView.getTag() instanceof RankTopHolder) {
                holder1 = (RankTopHolder) convertView.getTag();
            } else {
                holder1 = new RankTopHolder();
                view = LayoutInflater.from(context).inflate(R.layout.coupon_list_layout, null);
                holder1.topMenuLayout = (RelativeLayout) view.findViewById(R.id.topmenu);
                holder1.rankIconView = (ImageView) view.findViewById(R.id.leftimgRanking);
                holder1.avatarView = (SimpleDraweeView) view.findViewById(R.id.couponimg);
                holder1.headEffectView = (SimpleDraweeView) view.findViewById(R.id.user_head_effect);
                holder1.nameView = (TextView) view.findViewById(R.id.usergouponname);
                holder1.honorLayout = (LinearLayout) view.findViewById(R.id.user_honor_layout);
                holder1.levelView = (TextView) view.findViewById(R.id.usergouponlevle);
                holder1.scoreView = (TextView) view.findViewById(R.id.usercouponnumber);
                holder1.infoLayout = (RelativeLayout) view.findViewById(R.id.userinfo_photo_layout);
                ImageView ivVip = (ImageView) view.findViewById(R.id.usergouponvip);
                view.setTag(holder1);
            }

            // The podium icon shrinks with rank: 110×140, 100×130 and 90×120 pixels for positions
            // 0, 1 and 2. The same params object is edited and set back each time, because a
            // recycled podium view may hold another rank's size.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.rankIconView.getLayoutParams();
            if (position == 0) {
                holder1.rankIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.rankingnb1));
                params.width = 110;
                params.height = 140;
                holder1.rankIconView.setLayoutParams(params);
                holder1.infoLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rankingnb1_bg));
            } else if (position == 1) {
                holder1.rankIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.rankingnb2));
                params.width = 100;
                params.height = 130;
                holder1.rankIconView.setLayoutParams(params);
                holder1.infoLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rankingnb2_bg));
            } else if (position == 2) {
                holder1.rankIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.rankingnb3));
                params.width = 90;
                params.height = 120;
                holder1.rankIconView.setLayoutParams(params);
                holder1.infoLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rankingnb3_bg));
            }

            holder1.topMenuLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRankItemClick(rank);
                }
            }));
            loadAvatar(rank, holder1.avatarView);
            setNickname(rank.getNickname(), holder1.nameView);
            // The honor colour goes through Color.parseColor, which throws for text it cannot
            // parse. Without an honor colour, the default main text colour is restored so a
            // recycled view does not keep the previous row's tint.
            if (rank.getHonor() != null && !TextUtils.isEmpty(rank.getHonor().getColor())) {
                holder1.nameView.setTextColor(Color.parseColor(rank.getHonor().getColor()));
            } else {
                holder1.nameView.setTextColor(context.getResources().getColor(R.color.main_text_color));
            }

            // Mystery users (mystery == 1) show no level badge. For everyone else the badge is
            // made visible again, because a recycled view may have hidden it.
            if (rank.getMystery() == 1) {
                holder1.levelView.setVisibility(View.GONE);
            } else {
                holder1.levelView.setVisibility(View.VISIBLE);
                CommonUtils.setLevelBadge(holder1.levelView, 1, rank.getLevel());
            }
            // Html.fromHtml renders the score in a coloured span after a fixed label.
            holder1.scoreView.setText(Html.fromHtml("贡献 <font color='#ff5a21'>" + rank.getSocre() + "</font>"));
            // Badges are rebuilt on every bind: removeAllViews clears the ones left by the
            // previous row, then one ImageView is added per honor entry.
            if (rank.getHonor() != null && rank.getHonor().getU() != null && rank.getHonor().getU().size() > 0) {
                holder1.honorLayout.setVisibility(View.VISIBLE);
                holder1.honorLayout.removeAllViews();
                List<HonorRoom> honorUserList = rank.getHonor().getU();
                for (HonorRoom honorRoom : honorUserList) {
                    int roomWidth = honorRoom.getWidth();
                    // Each badge is half the entry's width in dp, using integer division, and 15
                    // dp high; a width of 61 gives 30 dp. A 4 dp right margin separates badges.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(roomWidth / 2), ScreenUtil.dip2px(15));
                    layoutParams.rightMargin = ScreenUtil.dip2px(4);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder1.honorLayout.addView(imageView);

                    // The badge URL comes from DomainConfig using the fixed kind "user" and the
                    // entry's hid.
                    String url = DomainConfig.getHonorImageUrl("user", honorRoom.getHid());
                    // Loading through the application context ties the request to the application
                    // rather than to one Activity. RESOURCE caches the decoded image on disk.
                    RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url);
                    request.apply(
                            new RequestOptions()
                                    .placeholder(0)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                    request.into(imageView);
                }
            } else {
                holder1.honorLayout.setVisibility(View.GONE);
            }
            // The head-effect overlay shows only when the honor has a non-empty head image URL.
            if (rank.getHonor() != null && rank.getHonor().getHead() != null && !TextUtils.isEmpty(rank.getHonor().getHead().getImg())) {
                holder1.headEffectView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder1.headEffectView, rank.getHonor().getHead().getImg());
            } else {
                holder1.headEffectView.setVisibility(View.GONE);
            }

        } else {
            // Same reuse rule as the podium branch, keyed on RankBehindHolder.
            if (convertView != null && convertView.getTag() instanceof RankBehindHolder) {
                holder2 = (RankBehindHolder) convertView.getTag();
            } else {
                holder2 = new RankBehindHolder();
                view = LayoutInflater.from(context).inflate(R.layout.coupon_list_behind_layout, null);
                holder2.menuLayout = (LinearLayout) view.findViewById(R.id.fourmenu);
                holder2.rankNumView = (TextView) view.findViewById(R.id.rankingnum);
                holder2.avatarView = (SimpleDraweeView) view.findViewById(R.id.userimg);
                holder2.headEffectView = (SimpleDraweeView) view.findViewById(R.id.user_head_effect);
                holder2.nameView = (TextView) view.findViewById(R.id.fourusergouponname);
                holder2.honorLayout = (LinearLayout) view.findViewById(R.id.four_honor_layout);
                holder2.levelView = (TextView) view.findViewById(R.id.fourusergouponlevle);
                holder2.scoreView = (TextView) view.findViewById(R.id.fourusercouponnumber);
                ImageView ivVip = (ImageView) view.findViewById(R.id.fourusergouponvip);
                view.setTag(holder2);
            }

            holder2.menuLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRankItemClick(rank);
                }
            }));
            // The rank text is one-based: position 3 shows NO.4.
            holder2.rankNumView.setText("NO." + (position + 1));
            loadAvatar(rank, holder2.avatarView);
            setNickname(rank.getNickname(), holder2.nameView);

            // From here the compact branch repeats the podium branch's colour, level, score, badge
            // and head-effect steps on its own holder.
            if (rank.getHonor() != null && !TextUtils.isEmpty(rank.getHonor().getColor())) {
                holder2.nameView.setTextColor(Color.parseColor(rank.getHonor().getColor()));
            } else {
                holder2.nameView.setTextColor(context.getResources().getColor(R.color.main_text_color));
            }

            if (rank.getMystery() == 1) {
                holder2.levelView.setVisibility(View.GONE);
            } else {
                holder2.levelView.setVisibility(View.VISIBLE);
                CommonUtils.setLevelBadge(holder2.levelView, 1, rank.getLevel());
            }
            holder2.scoreView.setText(Html.fromHtml("贡献 <font color='#ff5a21'>" + rank.getSocre() + "</font>"));
            if (rank.getHonor() != null && rank.getHonor().getU() != null && rank.getHonor().getU().size() > 0) {
                holder2.honorLayout.setVisibility(View.VISIBLE);
                holder2.honorLayout.removeAllViews();
                List<HonorRoom> honorUserList = rank.getHonor().getU();
                for (HonorRoom honorRoom : honorUserList) {
                    int roomWidth = honorRoom.getWidth();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(roomWidth / 2), ScreenUtil.dip2px(15));
                    layoutParams.rightMargin = ScreenUtil.dip2px(4);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder2.honorLayout.addView(imageView);

                    String url = DomainConfig.getHonorImageUrl("user", honorRoom.getHid());
                    RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url);
                    request.apply(
                            new RequestOptions()
                                    .placeholder(0)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                    request.into(imageView);
                }
            } else {
                holder2.honorLayout.setVisibility(View.GONE);
            }
            if (rank.getHonor() != null && rank.getHonor().getHead() != null && !TextUtils.isEmpty(rank.getHonor().getHead().getImg())) {
                holder2.headEffectView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder2.headEffectView, rank.getHonor().getHead().getImg());
            } else {
                holder2.headEffectView.setVisibility(View.GONE);
            }

        }
        return view;
    }

    /**
     * The avatar comes from the row's appface URL, which onRankItemClick also passes on when
     * opening the user page.
     */
    private void loadAvatar(RoomRank rank, SimpleDraweeView avatarView) {
        ImageLoader.loadImage(avatarView, rank.getAppface());
    }

    /**
     * An empty or missing nickname clears the view.
     */
    private void setNickname(String nickname, TextView callNameView) {
        if (!TextUtils.isEmpty(nickname)) {
            callNameView.setText(nickname);
        } else {
            // Setting an empty string matters for recycled rows, which would otherwise keep the
            // previous nickname.
            callNameView.setText("");
        }
    }

    private void onRankItemClick(RoomRank rank) {
        // mystery == 1 opens MysteryUserDialog instead of the user page. Any other value opens the
        // page using the uid turned into a string, along with appface.
        if (rank.getMystery() == 1) {
            new MysteryUserDialog(context).show();
        } else {
            JumpHelper.openH5Url(context, "" + rank.getUid(), rank.getAppface());
        }
    }

    /**
     * Holds the podium layout's views so a reused view skips findViewById. Its type also marks a
     * view as a podium row for the reuse check in getView.
     */
    class RankTopHolder {
        RelativeLayout topMenuLayout;
        ImageView rankIconView;
        SimpleDraweeView avatarView;
        SimpleDraweeView headEffectView;
        TextView nameView;
        LinearLayout honorLayout;
        TextView levelView;
        TextView scoreView;
        RelativeLayout infoLayout;
    }

    /**
     * Compact-layout counterpart of RankTopHolder, with a rank number view and no info background.
     */
    class RankBehindHolder {
        LinearLayout menuLayout;
        TextView rankNumView;
        SimpleDraweeView avatarView;
        SimpleDraweeView headEffectView;
        TextView nameView;
        LinearLayout honorLayout;
        TextView levelView;
        TextView scoreView;
    }
}
