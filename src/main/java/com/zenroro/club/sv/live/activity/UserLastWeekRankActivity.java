/*
 * Shows a single last-week ranking for one live room. onCreate reads roomid, binds the top and
 * bottom bars in initTopBar and the list in initListView, then loadRank asks room_rank with
 * last=1. A successful response fills the list through showRankData and writes the viewer's week
 * score and week position into the bottom bar; pull-to-refresh repeats loadRank. Dragging the list
 * slides the bottom bar away and stopping brings it back, through two AnimatorSet fields that each
 * method cancels and replaces.
 */
package com.zenroro.club.sv.live.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.RoomRankHttpResponse;
import com.zenroro.club.sv.bean.RoomRankHttpResponse.RoomMyRank;
import com.zenroro.club.sv.bean.RoomRankHttpResponse.RoomRankData;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.adapter.RoomRankAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserLastWeekRankActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout topBack;
    private TextView topTitle;
    private ImageView myUserImg;
    private TextView myCouponNumber;
    private TextView myCouponRank;
    private RelativeLayout bottomBar;
    private RoomRankAdapter adapter;
    private ListView listView;
    private RelativeLayout emptyView;
    /**
     * Backing list handed to the adapter; showRankData refills this same object rather than
     * replacing it.
     */
    private List<RoomRankHttpResponse.RoomRank> weekList = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private RoomMyRank myRank;
    private String roomId;

    /**
     * The start of a drag hides the bottom bar and going idle shows it; a fling is ignored.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                hideBottomBar();
            } else if (scrollState == SCROLL_STATE_IDLE) {
                showBottomBar();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    /**
     * Cancels a running showAnimator, which holds hideBottomBar's slide-down. It then builds a 500
     * ms slide from the current offset back to 0 and keeps it in hideAnimator.
     */
    private void showBottomBar() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }

        hideAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (null != bottomBar) {
            animators.add(ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), 0));
        }

        hideAnimator.setDuration(500);
        hideAnimator.playTogether(animators);

        hideAnimator.start();
    }

    /**
     * Cancels a running hideAnimator, which holds showBottomBar's slide-up. It then builds a 300
     * ms slide from the current offset down by the bar's height and keeps it in showAnimator.
     * Example: a 150 px bar at offset 0 ends at 150.
     */
    private void hideBottomBar() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        showAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (null != bottomBar) {
            animators.add(ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), bottomBar.getHeight()));
        }

        showAnimator.setDuration(300);
        showAnimator.playTogether(animators);

        showAnimator.start();
    }

    /**
     * Binds the bottom bar as well as the title bar; roomId must be read first, since the bar is
     * visible only for a non-empty room id that isn't the current user's.
     */
    public void initTopBar() {
        topBack = (RelativeLayout) findViewById(R.id.top_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("上周榜");
        topBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        myUserImg = (ImageView) findViewById(R.id.myuserimg);
        myCouponNumber = (TextView) findViewById(R.id.myusercouponnumber);
        myCouponRank = (TextView) findViewById(R.id.myusercoupon);
        bottomBar = (RelativeLayout) findViewById(R.id.mycouponbottom);
        if (!TextUtils.isEmpty(roomId) && !UserManager.getInstance().isSelf(roomId)) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Scroll loading is enabled but onLoadMore is empty, and loadRank clears has-more after each
     * success; a pull-down refresh calls loadRank.
     */
    public void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.room_rank_list);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRank();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView = refreshListView.getRefreshableView();
        listView.setOnScrollListener(scrollListener);

        emptyView = (RelativeLayout) findViewById(R.id.room_rank_empty);
    }

    /**
     * Uses the same endpoint as the room ranking, with last=1 added; only the week list and the
     * week score and rank of the response are read.
     */
    public void loadRank() {
        HashMap<String, String> requestParams = CommonUtils.getAuthParams();
        requestParams.put("roomid", roomId);
        requestParams.put("last", "1");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/rank/room_rank"), new RequestParams(requestParams),
                new ApiResponseHandler(RoomRankHttpResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The indicators end and has-more is cleared before the result check, so a result
                // other than 1 still stops the refresh spinner but leaves the list and bar
                // unchanged.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                if (response.getResult() != 1) {
                    return;
                }
                RoomRankHttpResponse rankHttpResponse = (RoomRankHttpResponse) response;
                RoomRankData data = rankHttpResponse.getData();
                if (null != data) {
                    showRankData(data);
                    myRank = data.getMyRank();
                    // A week rank above 0 shows the position; 0 or less shows the not-ranked text.
                    if (null != myRank) {
                        ImageLoader.loadImage(myUserImg, myRank.getAppface());
                        myCouponNumber.setText(Html.fromHtml("贡献 <font color='#ffffff'>" + myRank.getWeekScore() + "</font>"));
                        if (myRank.getWeekRank() > 0) {
                            myCouponRank.setText(Html.fromHtml("排 <font color='#ffdb36'>" + myRank.getWeekRank() + "</font> 位"));
                        } else {
                            myCouponRank.setText("未上榜");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Ends both refresh indicators so a failed pull doesn't keep spinning.
                dismissProgressDialog();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lastweek_rank_layout);

        // roomId is read before initTopBar, and the list is bound before loadRank, whose callbacks
        // use refreshListView, emptyView and the bottom bar views.
        roomId = getIntent().getStringExtra("roomid");
        initTopBar();
        initListView();
        loadRank();
    }

    /**
     * weekList takes the response's list. The adapter is created once, over weekList; later calls
     * only notify it. A null or empty list hides the
     * list and shows the empty view.
     */
    public void showRankData(final RoomRankData data) {
        weekList.clear();
        if (data.getWeekList() != null) {
            weekList.addAll(data.getWeekList());
        }
        if (weekList != null && weekList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new RoomRankAdapter(weekList, UserLastWeekRankActivity.this);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else {
            refreshListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
