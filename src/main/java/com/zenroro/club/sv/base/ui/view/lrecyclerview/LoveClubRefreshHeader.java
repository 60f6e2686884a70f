/*
 * Pull-to-refresh header. The visible height of an inner content view tracks the user's drag, and
 * the header moves through integer states that set its hint text. onMove grows or shrinks the
 * height and toggles between states 0 and 1 around headerHeight. onRelease either enters state 2,
 * which starts a self-reposting icon rotation and holds the header at headerHeight, or animates
 * the header closed. State 3 only sets the done text.
 */
package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

import lib.lrecycler.base.interfaces.RefreshHeader;
import lib.lrecycler.base.util.DelayHandler;

public class LoveClubRefreshHeader extends LinearLayout implements RefreshHeader {
    /**
     * 0 means pull hint, 1 means ready to release, 2 means refreshing with the spinning icon, and
     * 3 means done. setState ignores values outside 0 to 3, apart from storing them.
     */
    private int state = 0;
    private View contentView;
    /**
     * Set once at the end of init from the measured height. It is both the drag threshold for
     * refreshing and the height held while a refresh runs.
     */
    public int headerHeight;
    private DelayHandler handler = new DelayHandler();
    private ImageView refreshIcon;
    private TextView refreshText;
    private float rotation;

    /**
     * 获取内容高度
     * @return
     */
    public int getInnerMeasuredHeight(){
        return headerHeight;
    }


    /**
     * 获取当前底部可显示高度<br/>
     * 获取Header内容在未隐藏时的高度<br/>
     * @return
     */
    @Override
    public int getVisibleHeight() {
        // Reads the height from the content view's layout params, which setVisibleHeight writes.
        // The header's own measured height is not used.
        return ((LayoutParams)contentView.getLayoutParams()).height;
    }

    /**
     * 获取可以显示的宽度
     * @return
     */
    public int getVisibleWidth() {
        return 0;
    }

    /**
     * 拖动进行事件处理过程
     * @param totalMoving 当前拖动距离
     * @param move 此次拖动距离
     */
    @Override
    public void onMove(float totalMoving, float move) {
        // totalMoving is used as an increment. For example, visible 40 and totalMoving 15 gives
        // 55. The icon also rotates by the same amount in degrees.
        final int top = getTop();
        if(totalMoving > 0 && top == 0) {
            rotateBy(totalMoving);
            setVisibleHeight((int)totalMoving + getVisibleHeight());
        }  else if(totalMoving < 0 &&  getVisibleHeight() > 0) {
            rotateBy(totalMoving);
            // Pins the header at top 0 while it shrinks.
            layout(getLeft(),0,getRight(),getHeight());
            setVisibleHeight((int)totalMoving + getVisibleHeight());
        }
        // States 2 and 3 are not changed by dragging. Only the hint states 0 and 1 switch as the
        // height crosses headerHeight.
        if(state <= 1) {
            if(getVisibleHeight() > headerHeight){
                setReadyState();
            }else{
                setNormalState();
            }
        }
    }

    public LoveClubRefreshHeader(Context context) {
        super(context);
        init();
    }

    /**
     * 状态改变的更新，只需要片段这次数据变化是否和之前的相同即可
     * @param state
     */
    public void setState(int state) {
        // Same-state calls return early, so the rotation loop in case 2 is started only on
        // entering state 2.
        if (state == this.state) return;
        switch (state) {
            case 0:
                refreshText.setText(R.string.pushmsg_center_pull_down_text);
                break;
            case 1:
                refreshText.setText(R.string.pull_to_refresh_header_hint_ready);
                break;
            case 2:
                startRotation();
                refreshText.setText(R.string.pushmsg_center_load_more_ongoing_text);
                break;
            case 3:
                refreshText.setText(R.string.refresh_done);
                break;
        }
        this.state = state;
    }

    /**
     * 设置Header的可见高度
     * @param height
     */
    public void setVisibleHeight(int height) {
        // Clamps at zero. For example, visible 10 and a move of -25 gives -15, which becomes 0.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    public LoveClubRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 获取RefreshHeaderView
     * @return
     */
    @Override
    public View getHeaderView() {
        return this;
    }

    /**
     * 获取RefreshView 的类型
     * @return
     */
    @Override
    public int getType() {
        return 0;
    }

    private void startRotation() {
        System.currentTimeMillis();
        // After a 50 ms delay the runnable adds 8 degrees and reposts itself. It stops on the
        // first run after state leaves 2. Rotation accumulates with rotateBy because both update
        // the same field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(state == 2) {
                    refreshIcon.setRotation(rotation += 8f);
                    handler.post(this);
                }
            }
        },50);
    }

    private void rotateBy(float degrees) {
        rotation += degrees;
        refreshIcon.setRotation(rotation);
    }

    private void init() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, 0);

        setLayoutParams(params);

        setPadding(0, 0, 0, 0);

        contentView = inflate(getContext(), R.layout.lrecyclerview_refresh_loveclub_header,null);
        // The content starts at height 0, so the header is hidden until a drag grows it. With
        // gravity BOTTOM the content sits at the bottom edge.
        addView(contentView,new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        refreshIcon = (ImageView) findViewById(R.id.lrecyclerview_refresh_icon);
        refreshText = (TextView) findViewById(R.id.lrecyclerview_refresh_text);
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();
    }

    /**
     * 设置为准备刷新状态
     */
    public void setReadyState() {
        setState(1);
    }

    /**
     * 设置恢复正常状态
     */
    public void setNormalState() {
        setState(0);
    }

    /**
     * 当松手开始回弹的时候
     * @return 返回是否开始刷新
     */
    @Override
    public boolean onRelease() {
        int height = getVisibleHeight();
        boolean isOnRefresh = false;
        // Returns true only on the release that starts a refresh. A release during a refresh that
        // is already running returns false.
        if (getVisibleHeight() > headerHeight && state < 2) {
            setState(2);
            isOnRefresh = true;
        }
        if (state == 2 && height > headerHeight) {
            animateHeight(headerHeight);
        }
        // Every release outside state 2 collapses the header to 0, for both state 0 and state 1. A
        // release in state 2 settles it at headerHeight.
        if (state != 2) {
            animateHeight(0);
        }
        if (state == 2) {
            animateHeight(headerHeight);
        }
        return isOnRefresh;
    }

    private void animateHeight(int targetHeight) {
        // Runs for 250 ms, linearly from the current visible height to the target. Each frame is
        // applied through setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), targetHeight);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(250).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
