/*
 * Shows chat barrage items that scroll right to left across two lanes. addBarrage builds an item
 * view, picks the lane from the parity of a running counter and posts it to a handler with a
 * one-second delay. The handler adds the item to its lane, measures it and animates it off the
 * left edge over eight seconds, removing it when the animation ends. clearAll empties both lanes
 * at once but leaves already-posted messages queued, so those items still appear afterwards.
 */
package com.zenroro.club.sv.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

public class RoomBarrageLayout extends LinearLayout {


    /**
     * Incremented per barrage; even values go to the bottom lane and odd values to the top, so
     * consecutive messages alternate lanes.
     */
    int sequence = 0;


    RelativeLayout topContainer;


    RelativeLayout bottomContainer;

    int screenWidth;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            final View view = (View) msg.obj;

            int num = msg.what;

            if (num == 0) {
                bottomContainer.addView(view);

            } else {
                topContainer.addView(view);

            }

            // Both specs 0 mean UNSPECIFIED, giving the item's natural width before layout, which
            // the animation needs for its end point.
            view. measure(0, 0);
            final int viewWidth = view.getMeasuredWidth();

            // The item starts just past the right edge and ends fully past the left: with a 1080
            // px screen and a 400 px item it moves 1480 px in 8 s, so longer items move faster.
            ValueAnimator animator = ObjectAnimator.ofFloat(view, "translationX", new float[]{screenWidth, -viewWidth});
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The parent check covers items that clearAll already removed before their
                    // animation ended.
                    try {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) {
                            parent.removeView(view);
                        }
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                    }
                    super.onAnimationEnd(animation);
                }
            });
            animator.setDuration(8 * 1000);
            animator.start();
        }
    };

    public RoomBarrageLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoomBarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomBarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_barrage_layout, this);

        screenWidth = (int) ScreenMetrics.screenWidth;

        topContainer = view.findViewById(R.id.room_barrage_container1);
        // Lanes are forced to the screen width, the same width used as the animation's start
        // offset.
        topContainer.getLayoutParams().width = (int) ScreenMetrics.screenWidth;

        bottomContainer = view.findViewById(R.id.room_barrage_container2);
        bottomContainer.getLayoutParams().width = (int) ScreenMetrics.screenWidth;
    }


    public void clearAll() {
        if (topContainer.getChildCount() > 0) {
            topContainer.removeAllViews();
        }

        if (bottomContainer.getChildCount() > 0) {
            bottomContainer.removeAllViews();
        }
    }


    private View createItemView(int nobleType, String level, String face, String msg, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.room_barrage_item_layout, null);
        TextView contentTv = view.findViewById(R.id.room_barrage_item_msg);
        SimpleDraweeView faceView = view.findViewById(R.id.room_barrage_item_appface);
        View toushiLy = view.findViewById(R.id.room_barrage_item_toushi);
        ImageView levelView = view.findViewById(R.id.room_barrage_item_honor_icon);

        ImageLoader.loadImage(faceView, face);
        contentTv.setText(msg);

        // The level icon shows only for types below 3 with a non-empty level url; type 3 shows
        // toushiLy instead.
        if (nobleType < 3 && !TextUtils.isEmpty(level)) {
            levelView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(levelView, level);
        } else {
            levelView.setVisibility(View.GONE);
        }


        int leftMargin = 0;
        int leftPadding = ScreenUtil.dip2px(38);


        // Types 0 to 3 each pick a background; type 3 also shifts the text 13 dp and widens its
        // left padding from 38 to 45 dp to make room for toushiLy. Other values keep the layout's
        // defaults.
        if (nobleType == 0) {
            toushiLy.setVisibility(View.GONE);
            contentTv.setBackgroundResource(R.drawable.shape_rect_corners_50_48000000);
        } else if (nobleType == 1) {
            toushiLy.setVisibility(View.GONE);
            contentTv.setBackgroundResource(R.drawable.shape_rect_corners_50_5068f7);
        } else if (nobleType == 2) {
            toushiLy.setVisibility(View.GONE);
            contentTv.setBackgroundResource(R.drawable.shape_rect_corners_50_fe4d66);
        } else if (nobleType == 3) {
            //贵族
            leftMargin = ScreenUtil.dip2px(13);
            leftPadding = ScreenUtil.dip2px(45);

            toushiLy.setVisibility(View.VISIBLE);
            contentTv.setBackgroundResource(R.drawable.shape_rect_corners_50_dc9b46);
        }


        contentTv.setText(msg);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        param.leftMargin = leftMargin;
        contentTv.setPadding(leftPadding, 0, ScreenUtil.dip2px(15), 0);

        // The listener is wrapped by DotOnclickListener and set on the whole item, not only the
        // text.
        view.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
        return view;

    }

    public void addBarrage(int nobleType, String level, String face, String msg, View.OnClickListener clickListener) {
        // Parity of sequence picks the lane: 0 is the bottom lane, any other remainder the top.
        int index = sequence % 2;


        Message msgObj = messageHandler.obtainMessage();
        msgObj.what = index;

        msgObj.obj = createItemView(nobleType, level, face, msg, clickListener);

        // Each item is shown one second after it is added.
        messageHandler.sendMessageDelayed(msgObj, 1 * 1000);
        sequence++;
    }


}
