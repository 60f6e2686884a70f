/*
 * Shows room-entry banners of two kinds, a rank card (showType 0) or an honor card (showType 1),
 * one at a time with a slide-in and a timed hide. show packs its arguments into a RoomIn. When
 * queueEnabled is true, the RoomIn is appended to queue and replaces any queued entry with the
 * same uid; otherwise it goes straight to showItem. showItem fills the matching card, slides it in
 * and posts hideTask when the slide starts. hideTask then shows the next queued RoomIn, or hides
 * the view when the queue is empty.
 */
package com.zenroro.club.sv.room.view.roomin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomIn;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.gift.widget.SlideAnimations;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.ScreenMetrics;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class RoomInRankLayout extends LinearLayout {

    private Context context;

    /**
     * First-in, first-out list of pending entries with at most one per uid; only show adds to it
     * and each hideTask run removes one entry.
     */
    private Deque<RoomIn> queue;
    private boolean queueEnabled;
    private int showDuration = 3000;
    private RelativeLayout parentLayout;
    private LinearLayout playLayout;
    private TextView tipsText;
    private TextView nicknameText;
    private ImageView rankImage;

    private RelativeLayout honorLayout;
    private TextView honorRoyalText;
    private ImageView honorBgImage;
    private ImageView honorImage;
    private TextView honorTipsText;
    private TextView honorNicknameText;

    /**
     * Chains queued entries: each run pops the head, and showItem posts this task again when the
     * next slide starts, so queued entries play back to back roughly every showDuration ms until
     * the queue is empty.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            RoomIn roomIn = queue.pollFirst();
            if (roomIn != null) {
                showItem(roomIn);
            } else {
                setVisibility(View.GONE);
            }
        }
    };

    public RoomInRankLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RoomInRankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoomInRankLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoomInRankLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * ty picks the rank card background (1, 2 or 3). The honor id and title are copied only when
     * both honor and honor.getRoom() are non-null; otherwise they are left unset on the RoomIn.
     */
    public void show(int showType, String uid, int rank, String tips, String nickname, int ty, RoomHonor honor, String royal_msg) {
        RoomIn roomIn = new RoomIn();
        roomIn.setShowType(showType);
        roomIn.setUid(uid);
        roomIn.setTips(tips);
        roomIn.setNickname(nickname);
        roomIn.setRank(rank);
        roomIn.setBgType(ty);
        roomIn.setRoyal_msg(royal_msg);
        if (honor != null) {
            roomIn.setHonor(honor);
            if (honor.getRoom() != null) {
                roomIn.setHonorId(honor.getRoom().getHid());
                roomIn.setHonorTitle(honor.getRoom().getTitle());
            }
        }

        // Replacing by uid keeps one entry per user: if a user enters again before their banner
        // plays, the older entry is dropped and the new one goes to the tail, e.g. queue [A, B]
        // plus a new A becomes [B, A].
        if (queueEnabled) {
            RoomIn exitRoomIn = findByUid(uid);
            if (exitRoomIn != null) {
                queue.remove(exitRoomIn);
            }
            queue.add(roomIn);
        } else {
            showItem(roomIn);
        }
    }

    private void showItem(RoomIn roomIn) {
        // hide() cancels the pending hideTask before this item schedules its own, so two timers
        // never run for the same banner; the view is then made visible again right away.
        hide();

        setVisibility(VISIBLE);

        // A showType other than 0 or 1 leaves both cards as they were and still plays the slide.
        if (roomIn.getShowType() == 0) {
            parentLayout.setVisibility(VISIBLE);
            honorLayout.setVisibility(GONE);

            // Rank values outside 1 to 3 keep the image from the previous item; bgType values
            // outside 1 to 3 likewise keep the previous background.
            if (roomIn.getRank() == 1) {
                rankImage.setImageResource(R.drawable.roomin_rank_no1);
            } else if (roomIn.getRank() == 2) {
                rankImage.setImageResource(R.drawable.roomin_rank_no2);
            } else if (roomIn.getRank() == 3) {
                rankImage.setImageResource(R.drawable.roomin_rank_no3);
            }
            tipsText.setText(roomIn.getTips());
            nicknameText.setText(roomIn.getNickname());
            if (roomIn.getBgType() == 1) {
                playLayout.setBackgroundResource(R.drawable.roomin_rank_boy);
            } else if (roomIn.getBgType() == 2) {
                playLayout.setBackgroundResource(R.drawable.roomin_rank_girl);
            } else if (roomIn.getBgType() == 3) {
                playLayout.setBackgroundResource(R.drawable.roomin_rank_local);
            }
            nicknameText.setTextColor(context.getResources().getColor(R.color.color_fff608));
        } else if (roomIn.getShowType() == 1) {
            parentLayout.setVisibility(GONE);
            honorLayout.setVisibility(VISIBLE);

            // Glide is bound to the application context, so the request is not tied to an
            // activity's lifecycle; placeholder(0) sets no placeholder image, and dontAnimate
            // turns off the fade-in.
            RequestBuilder<Drawable> requestBuilder = Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("room", roomIn.getHonorId()));
            RequestOptions requestOptions = new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder.apply(requestOptions);
            requestBuilder.into(honorImage);

            // The background image uses honorId with "_bg" appended as its key, e.g. honor id 7
            // gives "7_bg"; the trailing 0 is passed through to buildHonorImageUrl.
            RequestBuilder<Drawable> requestBuilder2 = Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.buildHonorImageUrl("room", roomIn.getHonorId() + "_bg", 0));
            RequestOptions requestOptions2 = new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder2.apply(requestOptions2);
            requestBuilder2.into(honorBgImage);

            honorTipsText.setText(roomIn.getHonorTitle());
            honorNicknameText.setText(roomIn.getNickname());

            // An empty or null royal message shows a fixed default text instead.
            if (!TextUtils.isEmpty(roomIn.getRoyal_msg())) {
                honorRoyalText.setText(roomIn.getRoyal_msg());
            } else {
                honorRoyalText.setText("进入房间");
            }
        }

        // Starts one full screen width to the left, using ScreenMetrics.screenWidth instead of
        // getWidth(), so the start point does not depend on whether this view has been laid out.
        ObjectAnimator showAnimator = SlideAnimations.slide(this,
                -ScreenMetrics.screenWidth, 0.0f, 350, new OvershootInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setAlpha(1.0f);

                // Because the task is posted at animation start, the next queued entry appears
                // showDuration ms after this one begins sliding.
                postDelayed(hideTask, showDuration);
            }
        });
        showAnimator.start();
    }

    /**
     * Cancelling hideTask also stops the queue from advancing; entries still in queue stay there
     * until a later hideTask run.
     */
    public void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    private void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.roomin_rank_layout, this, true);

        parentLayout = view.findViewById(R.id.room_in_rank_parent);
        playLayout = view.findViewById(R.id.room_in_rank_playout);
        tipsText = view.findViewById(R.id.room_in_rank_tips);
        nicknameText = view.findViewById(R.id.room_in_rank_nickname);
        rankImage = view.findViewById(R.id.room_in_rank_img);

        honorLayout = view.findViewById(R.id.room_in_honor_parent);
        honorRoyalText = view.findViewById(R.id.room_in_honor_royal_msg);
        honorBgImage = view.findViewById(R.id.room_in_honor_bg);
        honorImage = view.findViewById(R.id.room_in_honor_img);
        honorTipsText = view.findViewById(R.id.room_in_honor_tips);
        honorNicknameText = view.findViewById(R.id.room_in_honor_nickname);

        // Every constructor goes through initViews, so queue exists before any show call.
        queue = new LinkedList<>();
    }

    /**
     * Returns the first queued entry whose uid equals the argument, or null when none does.
     */
    private RoomIn findByUid(String uid) {
        Iterator<RoomIn> iterator = queue.iterator();
        while (iterator.hasNext()) {
            RoomIn roomIn = iterator.next();
            if (roomIn.getUid().equals(uid)) {
                return roomIn;
            }
        }
        return null;
    }
}
