/*
 * Load-more footer that shows one of four states: blank, loading, no more data, or network error.
 * setState is the single path that switches views; onLoading, onNoMore, onComplete and reset all
 * go through it. The loading, no-more and error views come from ViewStubs and are inflated only
 * the first time their state is entered. Hint texts, the text color, the indicator color and the
 * progress style are read only during a state change, so changes to them show from the next
 * different state onward.
 */
package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.axiaodiao.huacha.R;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.view.SimpleViewSwitcher;
import com.tendcloud.dot.DotOnclickListener;

import lib.lrecycler.base.interfaces.LoadMoreFooter;

public class LoveClubRefreshFooter extends RelativeLayout implements LoadMoreFooter {

    /**
     * Each view stays null until its state is first entered, and is then kept for reuse.
     */
    private View loadingView, noMoreView,networkErrorView;
    /**
     * Starting at Normal means the first Normal request returns at the equality check in setState
     * without touching any views.
     */
    protected FooterState state = FooterState.Normal;
    private SimpleViewSwitcher loadingProgress;
    private TextView loadingText,noMoreText,networkErrorText;

    /**
     * Null or empty hints fall back to string resources at display time.
     */
    private String loadingHint, noMoreHint,networkErrorHint;

    /**
     * Chooses the indicator for the loading view: -1, 28 or an AVLoadingIndicatorView id, as
     * handled in createIndicatorView.
     */
    private int progressStyle;
    private int indicatorColor ;
    /**
     * Holds a color resource id, not a color value. It is resolved with ContextCompat.getColor on
     * each state change.
     */
    private int hintTextColor = R.color.gray_99;

    public LoveClubRefreshFooter(Context context) {
        super(context);
        init();
    }

    public LoveClubRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoveClubRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A new view is built on each call. The Loading case calls this every time that state is
     * entered, after clearing the old indicator.
     */
    private View createIndicatorView(int progressStyle) {
        // -1: system progress bar, 28: the app's own loading layout, others: AVLoadingIndicatorView ids
        if (progressStyle == -1) {
            return new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        } else if(progressStyle == 28){
            return LayoutInflater.from(getContext()).inflate(R.layout.lrecyclerview_refresh_loveclub_load_footer,null);

        } else {
            AVLoadingIndicatorView progressView = (AVLoadingIndicatorView) LayoutInflater.from(getContext()).inflate(R.layout.layout_indicator_view, null);
            progressView.setIndicatorId(progressStyle);
            progressView.setIndicatorColor(indicatorColor);
            return progressView;
        }
    }

    @Override
    public void onLoading() {
        setState(FooterState.Loading);
    }

    @Override
    public void reset() {
        onComplete();
    }

    public void init() {
        // Inflates the footer layout that holds the three ViewStubs looked up later in setState.
        RelativeLayout.inflate(getContext(), R.layout.lrecyclerview_refresh_loveclub_footer, this);
        setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
       // Because state already starts as Normal, this call returns without changing any views.
       reset();
        // These defaults are set after reset(), which is safe only because that call does no work.
        // A later setIndicatorColor or setProgressStyle call overrides them.
        indicatorColor =ContextCompat.getColor(getContext(), R.color.colorAccent);
        progressStyle = 28;

    }

    @Override
    public View getFootView() {
        return this;
    }

    @Override
    public void onNoMore() {
        setState(FooterState.NoMore);
    }

    public FooterState getState() {
        return state;
    }

    @Override
    public void onComplete() {
        setState(FooterState.Normal);
    }

    public void setHintTextColor(int colorResId){
        this.hintTextColor = colorResId;
    }


    /**
     * 设置进度条的颜色
     * @param indicatorColor 颜色值
     */
    public void setIndicatorColor(@ColorInt int indicatorColor){
        this.indicatorColor = indicatorColor;
    }

    /**
     * 设置加载中的提示
     */
    public void setLoadingHint(String lodingHint){
        this.loadingHint = lodingHint;
    }
    /**
     * 设置没有更多数据时的提示
     */
    public void setNoMoreHint(String noMoreHint){
        this.noMoreHint = noMoreHint;
    }

    public void setNoNetWorkHint(String noNetWorkHint){
        this.networkErrorHint = noNetWorkHint;
    }

    /**
     * 设置进度条的样式
     * @param progressStyle
     */
    public void setProgressStyle(int progressStyle){
        this.progressStyle = progressStyle;
    }

    /**
     * Shows the new state's view when animate is true.
     */
    public void setState(FooterState mState) {
        setState(mState, true);
    }

    /**
     * 设置背景色
     * @param colorId
     */
    public void setViewBackgroundColor(int colorId){
        setBackgroundColor(ContextCompat.getColor(getContext(),colorId));
    }


    /**
     * @param state
     * @param animate 为false时隐藏对应状态的视图
     */
    public void setState(FooterState state, boolean animate) {
        // Repeated calls for the current state do nothing. So setState(Loading, false) right after
        // setState(Loading, true) leaves the loading view visible.
        if(this.state == state){
            return;
        }
        this.state = state;

        switch (state) {
            case Normal:
                setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                if(loadingView!=null){
                    loadingView.setVisibility(View.GONE);
                }
                if(noMoreView!=null){
                    noMoreView.setVisibility(View.GONE);
                }
                if(networkErrorView!=null){
                    networkErrorView.setVisibility(View.GONE);
                }
                break;
            case NoMore:
                setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                if(loadingView!=null){
                    loadingView.setVisibility(View.GONE);
                }

                if(networkErrorView!=null){
                    networkErrorView.setVisibility(View.GONE);
                }
                // ViewStub.inflate works only once, because the stub removes itself from the
                // layout. This null check keeps the first inflated view and reuses it afterwards.
                if (noMoreView == null) {
                    ViewStub noMoreStub = (ViewStub) findViewById(R.id.end_viewstub);
                    noMoreView = noMoreStub.inflate();
                    noMoreText = (TextView) noMoreView.findViewById(R.id.loading_end_text);
                } else{
                    noMoreView.setVisibility(View.VISIBLE);
                }
                // This line wins over the VISIBLE set just above: animate false leaves the view
                // hidden.
                noMoreView.setVisibility(animate ? VISIBLE : GONE);
                // For example, with noMoreHint null or "", the text falls back to
                // R.string.pushmsg_center_no_more_msg.
                String noMoreHint = TextUtils.isEmpty(this.noMoreHint) ? getResources().getString(R.string.pushmsg_center_no_more_msg) : this.noMoreHint;
                noMoreText.setText(noMoreHint);
                noMoreText.setTextColor(ContextCompat.getColor(getContext(),hintTextColor));
                break;
            case Loading:
                setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                if(noMoreView!=null){
                    noMoreView.setVisibility(View.GONE);
                }
                if(networkErrorView!=null){
                    networkErrorView.setVisibility(View.GONE);
                }
                // On first use this finds the progress switcher and text inside the inflated view.
                // Later Loading entries reuse them.
                if (loadingView == null) {
                    ViewStub stub = (ViewStub) findViewById(R.id.loading_viewstub);
                    loadingView = stub.inflate();
                    loadingProgress = (SimpleViewSwitcher) loadingView.findViewById(R.id.loading_progressbar);
                    loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
                }
                loadingView.setVisibility(animate ? VISIBLE : GONE);
                loadingProgress.setVisibility(VISIBLE);
                // Old indicators are removed first, so the switcher holds exactly one indicator
                // built with the current progressStyle and indicatorColor.
                loadingProgress.removeAllViews();
                loadingProgress.addView(createIndicatorView(progressStyle));

                String loadingHint = TextUtils.isEmpty(this.loadingHint) ? getResources().getString(R.string.pushmsg_center_load_more_ongoing_text) : this.loadingHint;
                loadingText.setText(loadingHint);
                loadingText.setTextColor(ContextCompat.getColor(getContext(),hintTextColor));
                break;
            case NetWorkError:
                if(loadingView!=null){
                    loadingView.setVisibility(View.GONE);
                }
                if(noMoreView!=null){
                    noMoreView.setVisibility(View.GONE);
                }
                // Same one-time stub inflation as NoMore. This case leaves the click listener
                // unchanged.
                if (networkErrorView == null) {
                    ViewStub networkErrorStub = (ViewStub) findViewById(R.id.network_error_viewstub);
                    networkErrorView = networkErrorStub.inflate();
                    networkErrorText = (TextView) networkErrorView.findViewById(R.id.network_error_text);
                } else{
                    networkErrorView.setVisibility(View.VISIBLE);
                }
                networkErrorView.setVisibility(animate ? VISIBLE : GONE);
                String networkErrorHint = TextUtils.isEmpty(this.networkErrorHint) ? getResources().getString(R.string.list_footer_network_error) : this.networkErrorHint;
                networkErrorText.setText(networkErrorHint);
                networkErrorText.setTextColor(ContextCompat.getColor(getContext(),hintTextColor));
                break;
        }

    }

    /**
     * The states that setState switches between. Each one except Normal has its own lazily
     * inflated view.
     */
    public enum FooterState {
        Normal,
        NoMore,
        Loading,
        NetWorkError
    }
}
