package com.zenroro.club.sv.base.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

/**
 * A refreshable view (a list) under a pull-down header and over a load-more footer. Pulling the
 * view down from its top past the header height starts a refresh; pulling up at its end (pull
 * load) or scrolling to its end (scroll load) loads more while there is more data. The owner ends
 * either state with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Screens implement one of the two pairs: onPullDownToRefresh/onPullUpToRefresh or
     * onRefresh/onLoadMore. The first pair hands on to the second.
     */
    public interface OnRefreshListener<V extends View> {
        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) { onRefresh(refreshView); }
        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) { onLoadMore(refreshView); }
        default void onRefresh(PullToRefreshBase<V> refreshView) { }
        default void onLoadMore(PullToRefreshBase<V> refreshView) { }
    }

    private final TextView headerView;
    private final TextView footerView;
    private final T refreshableView;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private boolean interceptEnabled = true;
    private boolean hasMoreData = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int pullState; // 0 none, 1 pulling down, 2 pulling up

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createStateView(context, R.string.pull_to_refresh_pull);
        footerView = createStateView(context, R.string.pull_to_refresh_loading);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        footerView.setVisibility(GONE);
    }

    private TextView createStateView(Context context, int text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** True when the view shows its last row, so a pull up or scroll load may start. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setInterceptTouchEventEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    /** Without more data no load starts, and the footer says so at the end of the list. */
    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        if (!loading) {
            footerView.setText(R.string.pull_to_refresh_no_more);
            footerView.setVisibility(hasMore || !scrollLoadEnabled ? GONE : VISIBLE);
        }
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        setHasMoreData(hasMoreData);
    }

    public void stopRefreshing() {
        onPullDownRefreshComplete();
    }

    public void stopRefresh() {
        onPullDownRefreshComplete();
    }

    public void stopLoadingMore() {
        onPullUpRefreshComplete();
    }

    public void stopLoadMore() {
        onPullUpRefreshComplete();
    }

    private void startRefreshing() {
        refreshing = true;
        headerView.setText(R.string.pull_to_refresh_refreshing);
        setHeaderHeight(headerHeight);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /** Starts loading more unless a refresh or load runs or there is no more data. */
    protected void startLoading() {
        if (refreshing || loading || !hasMoreData) {
            return;
        }
        loading = true;
        footerView.setText(R.string.pull_to_refresh_loading);
        footerView.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    /** Called by the refreshable view whenever it scrolls. */
    protected void onRefreshableViewScrolled() {
        if (scrollLoadEnabled && isReadyForPullUp()) {
            startLoading();
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    /** Decides on a move whether the gesture pulls the header down or the footer up. */
    private void detectPull(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pullState = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pullState == 0) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                pullState = 1;
            } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
                pullState = 2;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!interceptEnabled || refreshing || loading) {
            return false;
        }
        detectPull(event);
        return pullState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || loading) {
            return false;
        }
        // Also reached when the list does not take the touch, for example while it is empty.
        detectPull(event);
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pullState == 1) {
                    // The header follows the finger at half its speed.
                    setHeaderHeight((int) Math.max(0, dy / 2));
                    headerView.setText(dy / 2 >= headerHeight ? R.string.pull_to_refresh_release
                            : R.string.pull_to_refresh_pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = event.getAction() == MotionEvent.ACTION_UP;
                if (pullState == 1 && released && dy / 2 >= headerHeight) {
                    startRefreshing();
                } else if (pullState == 1) {
                    setHeaderHeight(0);
                } else if (pullState == 2 && released) {
                    startLoading();
                }
                pullState = 0;
                return true;
            default:
                return true;
        }
    }
}
