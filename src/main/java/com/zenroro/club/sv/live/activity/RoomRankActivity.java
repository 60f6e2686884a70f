/*
 * Shows a live room's fan contribution ranking on three swipeable pages (week, month and
 * all-time), fed by a single room_rank request whose three lists showRankData spreads across the
 * pages. onCreate reads roomid from the Intent, binds the fixed views in initViews, builds the
 * three pages in initPagers, then calls loadRank; pull-to-refresh on any page calls loadRank
 * again. currentTab is kept in step with the pager by selectTab. It decides which of the viewer's
 * scores updateMyRank shows in the bottom bar, and whether loadRank also fetches the top-three
 * faces for the week page's header. Scrolling a list slides that bottom bar away and back with two
 * AnimatorSets that cancel each other.
 */
package com.zenroro.club.sv.live.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.RoomRankHttpResponse;
import com.zenroro.club.sv.bean.RoomRankHttpResponse.RoomMyRank;
import com.zenroro.club.sv.bean.RoomRankHttpResponse.RoomRank;
import com.zenroro.club.sv.bean.RoomRankHttpResponse.RoomRankData;
import com.zenroro.club.sv.bean.UserInfo;
import com.zenroro.club.sv.bean.http.UserTopRankResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.adapter.RoomRankAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomRankActivity extends BaseActivity implements OnClickListener {
    private TextView tabLine;
    /**
     * Index i of tabTexts, tabLayouts and the per-page arrays below is page i of the ViewPager: 0
     * is week, 1 is month, 2 is history.
     */
    private TextView tabTexts[] = new TextView[3];
    private LinearLayout tabLayouts[] = new LinearLayout[3];
    private ViewPager viewPager;
    private Resources resources;
    /**
     * Index of the selected page; it starts at 0 and only selectTab changes it.
     */
    private int currentTab = 0;
    private ImageView myUserImg;
    private TextView myCouponNumber;
    private TextView myCouponRank;
    private View topRankHeader;
    private TextView topRankTips;
    private View topRankUserLayout;
    /**
     * The three header avatars on page 0, created in initPagers; loadTopRank dereferences them, so
     * it must run only after initPagers.
     */
    private ImageView[] topRankImages;

    /**
     * Pixel width of tabLine, a tenth of the screen width, set in initPagers and used to center
     * the line under a tab.
     */
    private int tabWidth;
    private LayoutInflater inflater;
    private RoomRankAdapter adapters[] = new RoomRankAdapter[3];
    private ListView[] listViews = new ListView[3];
    private PullToRefreshListView[] refreshListViews = new PullToRefreshListView[3];
    /**
     * Backing lists handed to the adapters; showRankData clears and refills these same objects, so
     * the adapters see the new rows after notifyDataSetChanged.
     */
    private List<RoomRank>[] dataLists = new List[3];
    private RelativeLayout[] emptyViews = new RelativeLayout[3];
    /**
     * The viewer's own scores from the last successful load; null until then, in which case
     * updateMyRank does nothing.
     */
    private RoomMyRank myRank;
    private RelativeLayout bottomBar;
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    private String roomId;

    /**
     * Slides the bottom bar back to translationY 0 over 500 ms, starting from wherever it
     * currently is, so a half-finished hide reverses without a jump. A running hideAnimator is
     * cancelled first so the two sets don't drive translationY at the same time.
     */
    private void showBottomBar() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }

        showAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (null != bottomBar) {
            animators.add(ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), 0));
        }

        showAnimator.setDuration(500);
        showAnimator.playTogether(animators);

        showAnimator.start();
    }

    /**
     * Slides the bottom bar down by its own height over 300 ms from its current offset, after
     * cancelling a running showAnimator. Example: a 150 px bar at translationY 40 moves from 40 to
     * 150, ending 150 px below its resting position.
     */
    private void hideBottomBar() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        hideAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (null != bottomBar) {
            animators.add(ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), bottomBar.getHeight()));
        }

        hideAnimator.setDuration(300);
        hideAnimator.playTogether(animators);

        hideAnimator.start();
    }

    /**
     * Fetches the top-ranked users for this room (tuid is the room id, last=1) and shows up to
     * three of their faces in the week page's header. All three images are hidden first, so a
     * result other than 1 or an empty list leaves the header with no faces; a network failure only
     * shows a toast and leaves the images as they were.
     */
    private void loadTopRank() {
        HashMap<String, String> requestParams = CommonUtils.getAuthParams();
        requestParams.put("tuid", roomId);
        requestParams.put("last", "1");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/rank/user_top1_rank"), new RequestParams(requestParams),
                new ApiResponseHandler(UserTopRankResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                topRankImages[0].setVisibility(View.GONE);
                topRankImages[1].setVisibility(View.GONE);
                topRankImages[2].setVisibility(View.GONE);
                if (response.getResult() != 1) {
                    return;
                }
                UserTopRankResponse userTopRankResponse = (UserTopRankResponse) response;
                if (null == userTopRankResponse.getData() ||
                    null == userTopRankResponse.getData().getWeekList() || userTopRankResponse.getData().getWeekList().size() <= 0) {
                    return;
                }
                List<UserInfo> weekList = userTopRankResponse.getData().getWeekList();
                int size = weekList.size();
                // Fills the images in list order and stops after index 2, so a list of 5 shows
                // faces 0 to 2 and a list of 2 leaves the third image hidden; a user with a null
                // appface leaves that slot hidden.
                for (int i = 0; i < size; i++) {
                    if (weekList.get(i).getAppface() != null) {
                        topRankImages[i].setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(topRankImages[i], weekList.get(i).getAppface());
                    }
                    if (i == topRankImages.length - 1) {
                        break;
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Builds the three pages from room_rank_layout and wires up the tab indicator. It needs
     * inflater, tabLine and viewPager already set, so it runs after initViews.
     */
    private void initPagers() {
        LayoutParams params = (LayoutParams) tabLine
                .getLayoutParams();
        // The indicator is a tenth of the screen wide, e.g. 108 px on a 1080 px screen.
        params.width = (int) (ScreenMetrics.screenWidth / 10f);
        tabWidth = params.width;

        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < 3; ++i) {
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.room_rank_layout, null);
            views.add(layout);

            refreshListViews[i] = (PullToRefreshListView) layout.findViewById(R.id.room_rank_list);
            listViews[i] = refreshListViews[i].getRefreshableView();
            emptyViews[i] = (RelativeLayout) layout.findViewById(R.id.room_rank_empty);
            setupListView(refreshListViews[i], listViews[i]);
            // Only the week page gets the header with the top-three faces and the tips line;
            // tapping the faces opens the last-week ranking through onClick.
            if (i == 0) {
                topRankHeader = inflater.inflate(R.layout.room_top_rank_layout, null);
                listViews[i].addHeaderView(topRankHeader);
                topRankTips = (TextView) topRankHeader.findViewById(R.id.user_top_rank_tips);
                topRankUserLayout = topRankHeader.findViewById(R.id.user_top_rank_user_layout);
                topRankImages = new ImageView[3];
                topRankImages[0] = (ImageView) topRankHeader.findViewById(R.id.user_top_rank_user1);
                topRankImages[1] = (ImageView) topRankHeader.findViewById(R.id.user_top_rank_user2);
                topRankImages[2] = (ImageView) topRankHeader.findViewById(R.id.user_top_rank_user3);
                topRankUserLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            }
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 lets the pager keep all of them rather than destroying
        // off-screen pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * Shows the viewer's avatar, score and position for the current tab: 0 reads the week values,
     * 1 the month values, anything else the history values. A rank of 0 or less shows the
     * not-ranked text instead of a position, e.g. weekRank 12 shows 排 12 位 and weekRank 0 shows
     * 未上榜.
     */
    private void updateMyRank() {
        if (null != myRank) {
            ImageLoader.loadImage(myUserImg, myRank.getAppface());
            int tmpCoupon = 0;
            int rank = 0;
            if (currentTab == 0) {
                tmpCoupon = myRank.getWeekScore();
                rank = myRank.getWeekRank();
            } else if (currentTab == 1) {
                tmpCoupon = myRank.getMonthScore();
                rank = myRank.getMonthRank();
            } else {
                tmpCoupon = myRank.getHistoryScore();
                rank = myRank.getHistoryRank();
            }
            myCouponNumber.setText(Html.fromHtml("贡献 <font color='#ffffff'>" + tmpCoupon + "</font>"));
            if (rank > 0) {
                myCouponRank.setText(Html.fromHtml("排 <font color='#ffdb36'>" + rank + "</font> 位"));
            } else {
                myCouponRank.setText("未上榜");
            }
        }
    }

    /**
     * Binds the title, back button, tab headers and bottom bar; roomId must already be read,
     * because it decides the bar's visibility.
     */
    public void initViews() {
        View back = findViewById(R.id.top_back);
        TextView textView = (TextView) findViewById(R.id.top_title);
        textView.setText("粉丝贡献榜");
        back.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        viewPager = (ViewPager) findViewById(R.id.usercentercoupon_viewpager);
        tabLine = (TextView) findViewById(R.id.usercenter_tab_line);
        tabTexts[0] = (TextView) findViewById(R.id.weekcoupon_text);
        tabTexts[1] = (TextView) findViewById(R.id.monthcoupon_text);
        tabTexts[2] = (TextView) findViewById(R.id.totalcoupon_text);
        tabLayouts[0] = (LinearLayout) findViewById(R.id.weekcoupon);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.monthcoupon);
        tabLayouts[2] = (LinearLayout) findViewById(R.id.totalcoupon);
        tabLayouts[0]
                .setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tabLayouts[1]
                .setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tabLayouts[2]
                .setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        myUserImg = (ImageView) findViewById(R.id.myuserimg);
        myCouponNumber = (TextView) findViewById(R.id.myusercouponnumber);
        myCouponRank = (TextView) findViewById(R.id.myusercoupon);
        bottomBar = (RelativeLayout) findViewById(R.id.mycouponbottom);
        // The bar is shown only for a non-empty room id that isn't the current user's own;
        // otherwise it stays GONE, though the scroll animations still move it.
        if (!TextUtils.isEmpty(roomId) && !UserManager.getInstance().isSelf(roomId)) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tab headers only move the pager; the tab colors and the bottom bar follow through
        // PageChangeListener.onPageSelected and selectTab.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.weekcoupon:
                viewPager.setCurrentItem(0);
                break;
            case R.id.monthcoupon:
                viewPager.setCurrentItem(1);
                break;
            case R.id.totalcoupon:
                viewPager.setCurrentItem(2);
                break;
            // Passes on the same roomid extra that this activity read in onCreate.
            case R.id.user_top_rank_user_layout:
                Intent intent = new Intent(this, UserLastWeekRankActivity.class);
                intent.putExtra("roomid", roomId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldcoupon_layout);

        // Order matters: inflater and roomId must be set before initViews and initPagers, and the
        // pages must exist before loadRank, whose callbacks touch every page's list and the header
        // images.
        inflater = LayoutInflater.from(this);
        resources = getResources();
        roomId = getIntent().getStringExtra("roomid");

        initViews();
        initPagers();
        loadRank(true);
    }

    /**
     * Moves the highlight from the old tab's text to the new one and refreshes the bottom bar; the
     * current index returns early and changes nothing.
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }

        tabTexts[currentTab].setTextColor(resources
                .getColor(R.color.gray_99));
        currentTab = index;
        tabTexts[currentTab].setTextColor(resources
                .getColor(R.color.black));
        updateMyRank();
    }

    /**
     * One room_rank request returns the week, month and history lists together, so any refresh
     * reloads all three pages. showPd is true only for the first load; pull-to-refresh passes
     * false because the list shows its own indicator. The top-three header is fetched again only
     * while the week tab is current.
     */
    public void loadRank(final boolean showPd) {
        if (showPd) {
            loading();
        }
        if (currentTab == 0) {
            loadTopRank();
        }
        HashMap<String, String> requestParams = CommonUtils.getAuthParams();
        requestParams.put("roomid", roomId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/rank/room_rank"), new RequestParams(requestParams),
                new ApiResponseHandler(RoomRankHttpResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Every tab's list has its refresh indicators ended. Paging is switched off after
                // every load.
                for (PullToRefreshListView refreshView : refreshListViews) {
                    refreshView.onPullDownRefreshComplete();
                    refreshView.onPullUpRefreshComplete();
                    refreshView.setHasMoreData(false);
                }
                // Data is applied only for result 1 with a non-null body; otherwise the lists keep
                // their previous rows, but the progress dialog is still dismissed.
                if (response.getResult() == 1) {
                    RoomRankHttpResponse rankHttpResponse = (RoomRankHttpResponse) response;
                    RoomRankData data = rankHttpResponse.getData();
                    if (null != data) {
                        showRankData(data);
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                for (PullToRefreshListView refreshView : refreshListViews) {
                    refreshView.onPullDownRefreshComplete();
                    refreshView.onPullUpRefreshComplete();
                }
            }
        });
    }

    /**
     * Keeps the tab header in step with the pager: a selected page updates currentTab, and
     * scrolling slides the indicator.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LayoutParams params = (LayoutParams) tabLine.getLayoutParams();
            // Each tab is screenWidth/3 wide; the indicator is centered in tab arg0 and shifted by
            // the swipe fraction arg1. Example at 1080 px with tabWidth 108: (360 - 108)/2 = 126,
            // so page 0 gives 126, halfway to page 1 gives 126 + 180 = 306, and page 2 gives 126 +
            // 720 = 846.
            params.leftMargin = (int) ((ScreenMetrics.screenWidth / tabTexts.length - tabWidth) / 2.0F
                    + arg0 * ScreenMetrics.screenWidth / tabTexts.length
                    + ScreenMetrics.screenWidth / tabTexts.length * arg1);
            tabLine.setLayoutParams(params);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Pull-down refresh reloads everything through loadRank(false). Scroll loading is enabled, but
     * onLoadMore does nothing and loadRank turns off has-more after each success.
     */
    private void setupListView(PullToRefreshListView refreshView, ListView listView) {
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadRank(false);
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging hides the bar and going idle brings it back; a fling changes neither,
                // so the bar stays where the drag left it until scrolling stops.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideBottomBar();
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    showBottomBar();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Copies each list from the response into its page's backing list, creating adapter i on the
     * first call only. An empty or null list becomes one RoomRank with uid -1, so every page
     * always holds at least one row; how that row looks is up to RoomRankAdapter.
     */
    private void showRankData(final RoomRankData data) {
        for (int i = 0; i < 3; i++) {
            if (adapters[i] == null) {
                dataLists[i] = new ArrayList<RoomRank>();
                adapters[i] = new RoomRankAdapter(dataLists[i], RoomRankActivity.this);
                listViews[i].setAdapter(adapters[i]);
            }

            List<RoomRank> list = null;
            if (i == 0) {
                list = data.getWeekList();
            } else if (i == 1) {
                list = data.getMonthList();
            } else {
                list = data.getHistoryList();
            }

            dataLists[i].clear();
            if (null != list && list.size() > 0) {
                dataLists[i].addAll(list);
            } else {
                RoomRank temp = new RoomRank();
                temp.setUid(-1);
                dataLists[i].add(temp);
            }
            adapters[i].notifyDataSetChanged();

            // Week page only: a non-null weekTips fills the header's tips line, and a non-null
            // weekLink makes that line open the link in H5WebViewActivity; a null weekTips hides
            // the line.
            if (i == 0) {
                if (null != data.getWeekTips()) {
                    topRankTips.setText(data.getWeekTips());
                    if (null != data.getWeekLink()) {
                        topRankTips.setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(RoomRankActivity.this, H5WebViewActivity.class);
                                intent.putExtra("hall_master_data", data.getWeekLink());
                                startActivity(intent);
                            }
                        }));
                    }
                } else {
                    topRankTips.setVisibility(View.GONE);
                }
            }
        }

        // The viewer's rank is refreshed last, after all three lists.
        myRank = data.getMyRank();
        updateMyRank();
    }
}
