/*
 * Configures an LRecyclerView for the app's lists. Construction turns off nested scrolling and
 * focus, attaches the app's pull-to-refresh header and load-more footer, and turns off change
 * animations. It also drops child focus requests.
 */
package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.zenroro.club.sv.common.utils.LogUtil;

public class LoveClubLRecyclerView extends LRecyclerView {

    public LoveClubLRecyclerView(Context context) {
        this(context, null);
    }

    public LoveClubLRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoveClubLRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRefreshStyle(context);
    }

    /**
     * Steps run in order inside one try block. If any step throws, for example when the item
     * animator is null or not a SimpleItemAnimator, the error is logged and the later steps are
     * skipped.
     */
    private void setRefreshStyle(Context context){
        try {
            setNestedScrollingEnabled(false);
            setFocusableInTouchMode(false);
            setFocusable(false);
            setRefreshHeader(new LoveClubRefreshHeader(context));
            setLoadMoreFooter(new LoveClubRefreshFooter(context));
            SimpleItemAnimator animator = (SimpleItemAnimator) getItemAnimator();
            // With change animations off, an item updated through notifyItemChanged is redrawn in
            // place rather than cross-faded.
            animator.setSupportsChangeAnimations(false);
        }catch (Exception  e){
            LogUtil.getInstance().error(e);
        }

    }

    /**
     * The empty body skips RecyclerView's own handling when a child takes focus, including any
     * scrolling to bring that child into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }
}
