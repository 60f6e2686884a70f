/*
 * Shows the live hall as a two-column grid whose header holds a banner carousel and an empty-state
 * panel, both refilled by the list and banner requests that a pull to refresh starts. Besides
 * listing rooms, it picks one visible playable cell and starts its inline video. The visible range
 * is recorded in firstVisiblePosition and lastVisiblePosition and passed to playVisibleVideo after
 * a scroll settles and when the first player cell attaches; when the page comes back into view,
 * the last recorded range is reused. Playback is stopped through the shared ListPlayManager when
 * the page stops or is marked invisible. initViews must create the adapter before addBannerHeader,
 * because the header is added to it and the empty-state views it finds are used by later
 * showEmptyState calls.
 */
package com.zenroro.club.sv.hall.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.BannerHttpResponse;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.HallResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.adapter.LiveHallAdapter;
import com.zenroro.club.sv.room.listplay.ListPlayManager;
import com.zenroro.club.sv.room.listplay.ListPlayView;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LiveHallFragment extends TabIndicatorFragment {
    /**
     * Weak handle to the host activity, set in initViews; every inflate and jump in this class
     * goes through activityRef.get().
     */
    private WeakReference<Activity> activityRef;
    //布局
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView = null;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    //banner
    private BannerView bannerView;
    //功能
    private LiveHallAdapter hallAdapter = null;
    /**
     * Kept as a field so findPlayViewInRange can map adapter positions back to the attached item
     * views.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Adapter positions, header included, of the last range recorded on scroll-idle or first
     * player attach. Both start at 0, so an autoplay before any recording only examines data item
     * 0 once the header offset is removed.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * Set once a child holding a player view attaches, so the attach listener schedules autoplay
     * only once per data load; loadHallList clears it when a new non-empty list arrives.
     */
    private boolean playerAttached;
    /**
     * Roughly one grid cell's width: for a 1080-pixel-wide screen where dip2px(7.5f) gives 22,
     * this is (int)(540 - 22) = 518 pixels, used below as the visibility threshold for playable
     * cells.
     */
    private int halfItemWidth = (int) (ScreenMetrics.screenWidth / 2f - ScreenUtil.dip2px(7.5f));

    /**
     * Posts the authenticated hall-list request and replaces the adapter data with the result; it
     * is started from the pull-to-refresh listener.
     */
    private void loadHallList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/livelist"), new RequestParams(params), new ApiResponseHandler(HallResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // A failed request keeps any list already shown and only switches to the
                // network-error panel when there is nothing to show.
                if (hallAdapter.getData().size() <= 0) {
                    showEmptyState(2);
                }
                // Passing false tells the refresh header that this refresh failed.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                refreshLayout.finishRefresh();
                // Only result 1 counts as success; any other result, or a null or empty list,
                // clears the grid and shows the no-live panel (state 1).
                if (baseResponse.getResult() == 1) {
                    HallResponse response = (HallResponse) baseResponse;
                    if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                        List<HallMasterData> masters = response.getData().getList();
                        showEmptyState(0);
                        hallAdapter.setNewData(masters);
                        // Clearing the flag re-arms the attach listener, so the first player cell
                        // of the new list triggers autoplay again.
                        if (playerAttached) {
                            playerAttached = false;
                        }
                    } else {
                        showEmptyState(1);
                        hallAdapter.setNewData(null);
                    }
                } else {
                    showEmptyState(1);
                    hallAdapter.setNewData(null);
                }
            }
        });
    }

    public static LiveHallFragment newInstance() {
        Bundle args = new Bundle();
        LiveHallFragment fragment = new LiveHallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the header that carries both the banner and the empty-state panel, so the empty
     * message sits above the grid cells and scrolls with them. The header shifts every cell's
     * adapter position by getHeaderLayoutCount.
     */
    private void addBannerHeader() {
        View hallHeaderView = LayoutInflater.from(activityRef.get()).inflate(R.layout.live_hall_top_layout_new, null);
        bannerView = (BannerView) hallHeaderView.findViewById(R.id.live_hall_top_banner_view);
        bannerView.setBannerFactory(new BannerView.BannerViewFactory<Banner>() {
            @Override
            public View createView(Banner banner, int position, ViewGroup parent) {
                // Each banner page is a fresh image view whose click opens the banner by its type,
                // using whatever activity the weak reference holds at click time.
                SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(activityRef.get()).inflate(R.layout.banner_item_image_view, null);
                ImageLoader.loadImage(imageView, banner.getImgUrl());
                imageView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpHelper.openBanner(new WeakReference(activityRef.get()), banner, banner.getType());
                    }
                }));
                return imageView;
            }
        });
        emptyLayout = (LinearLayout) hallHeaderView.findViewById(R.id.no_content);
        emptyImage = (ImageView) hallHeaderView.findViewById(R.id.no_content_img);
        emptyText = (TextView) hallHeaderView.findViewById(R.id.no_content_text);
        LinearLayout.LayoutParams emptyLayoutParams = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        // Fixes the empty panel at 400dp tall.
        emptyLayoutParams.height = ScreenUtil.dip2px(400);
        // Hidden until a request reports an empty list or a failure.
        showEmptyState(0);
        hallAdapter.addHeaderView(hallHeaderView);
    }

    /**
     * Digest of the last banner response that was applied; null until the first successful one.
     */
    private String bannerMd5;

    private void loadBanner() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/banner"), new RequestParams(params), new ApiResponseHandler(BannerHttpResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                BannerHttpResponse bannerResponse = (BannerHttpResponse) response;
                if (bannerResponse.getResult() == 1) {
                    // A response whose digest matches the one already applied is ignored, so an
                    // unchanged banner list is not reset and replayed.
                    if (CommonUtils.equalsNonEmpty(bannerMd5, response.getBaseMd5())) {
                        return;
                    }
                    bannerMd5 = response.getBaseMd5();
                    // The live banner list drives visibility: a non-empty list shows the carousel
                    // and starts it, while an empty or missing list hides it, as does any result
                    // other than 1.
                    if (bannerResponse.getData() != null && bannerResponse.getData().getLive() != null && bannerResponse.getData().getLive().size() > 0 ) {
                        if (bannerView != null) {
                            bannerView.setVisibility(View.VISIBLE);
                            bannerView.setDataList(bannerResponse.getData().getLive());
                            bannerView.startPlay();
                        }
                    }else{
                        if (bannerView != null) {
                            bannerView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Resuming and markVisible retry autoplay on the last recorded range, while onStop and
     * markInvisible stop the shared list video.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.getInstance().log("onResume");
        autoPlayVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.getInstance().log("onStop");
        refresh();
    }

    @Override
    protected void markInvisible() {
        super.markInvisible();
        LogUtil.getInstance().log("onInvisible");
        refresh();
    }

    @Override
    protected void markVisible() {
        super.markVisible();
        LogUtil.getInstance().log("onVisible");
        autoPlayVisible();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Only stops the video held by ListPlayManager; it does not reload any data. LiveHomeFragment
     * calls it when the hall page is hidden.
     */
    void refresh() {
        ListPlayManager.getInstance().stop();
    }

    /**
     * Skips while the list is empty; otherwise retries autoplay on the last recorded range.
     * LiveHomeFragment calls it when the hall page is shown again.
     */
    void autoPlayVisible() {
        if (hallAdapter != null && hallAdapter.getData().size() > 0) {
            playVisibleVideo(firstVisiblePosition, lastVisiblePosition);
        }
    }

    /**
     * State 0 hides the panel, 1 shows the no-live image and text, 2 shows the network-error image
     * and text; any other value changes nothing.
     */
    private void showEmptyState(int state) {
        if (state == 0) {
            emptyLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_live);
            emptyText.setText("暂时没有正在进行的直播");
        } else if (state == 2) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_content_net);
                emptyText.setText("你的网络不好，请稍候重试");
            }
        }
    }

    /**
     * Returns the player view to start within the given visible range, or null when the current
     * video should stay or nothing qualifies.
     */
    private ListPlayView findPlayViewInRange(int firstVisiblePosition, int lastVisiblePosition) {
        // Converts layout positions to data indices by removing the header: with one header,
        // layout range 0..5 becomes -1..4, and the first end is then clamped to 0.
        firstVisiblePosition -= hallAdapter.getHeaderLayoutCount();
        if (firstVisiblePosition < 0) {
            firstVisiblePosition = 0;
        }
        lastVisiblePosition -= hallAdapter.getHeaderLayoutCount();
        if (lastVisiblePosition < 0) {
            lastVisiblePosition = 0;
        }
        // Both ends must fall inside the data list, otherwise no player is chosen.
        if (firstVisiblePosition < hallAdapter.getData().size() && lastVisiblePosition < hallAdapter.getData().size()) {
            int playPosition = ListPlayManager.getInstance().getPosition();
            FrameLayout playingView = ListPlayManager.getInstance().getPlayView();
            //要去查找的playView在 可视范围
            if (playingView != null && playPosition >= firstVisiblePosition && playPosition <= lastVisiblePosition) {
                //播放中的视频大于一半不需要更换
                Rect rect = new Rect();
                // When the manager's current position lies in the range, its video keeps playing
                // while more than halfItemWidth / 2 pixels of its height are visible, e.g. over
                // 259 px with the 518 px example.
                playingView.getLocalVisibleRect(rect);
                int height = rect.bottom - rect.top;
                if (height > (halfItemWidth / 2)) {
                    return null;
                }
            }
            // Candidates are live_type 1 items whose cell is attached, holds a player view and
            // shows at least halfItemWidth pixels of height; cells are looked up by adding the
            // header count back.
            List<ListPlayView> findPlayViews = new ArrayList<>();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                HallMasterData masterData = hallAdapter.getItem(i);
                if (masterData.getLive_type() == 1) {
                    View itemView = gridLayoutManager.findViewByPosition(i + hallAdapter.getHeaderLayoutCount());
                    if (itemView != null) {
                        ListPlayView findPlayView = (ListPlayView) itemView.findViewById(R.id.hall_list_item_play_view);
                        if (findPlayView != null) {
                            Rect rect = new Rect();
                            itemView.getLocalVisibleRect(rect);
                            int height = rect.bottom - rect.top;
                            if (height >= halfItemWidth) {
                                findPlayViews.add(findPlayView);
                            }
                        }
                    }
                }
            }

            if (findPlayViews.size() > 0) {
                // One candidate is picked at random, so when several players are fully visible the
                // one started can differ between calls.
                return findPlayViews.get(new Random().nextInt(findPlayViews.size()));
            }
        }
        return null;
    }

    /**
     * Does nothing while RoomManager reports being in a room; otherwise it plays the chosen view
     * and leaves playback alone when none is returned.
     */
    private void playVisibleVideo(int firstVisiblePosition, int lastVisiblePosition) {
        if (RoomManager.getInstance().isInRoom()) {
            return;
        }
        ListPlayView playView = findPlayViewInRange(firstVisiblePosition, lastVisiblePosition);
        if (playView != null) {
            playView.play();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_hall, container, false);
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        initViews(view);
        // Binding comes after initViews because that is where refreshLayout is assigned.
        SmartRefreshHelper.bind(refreshLayout);
    }

    private void initViews(View view) {
        activityRef = new WeakReference(getActivity());
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        // A pull to refresh reloads both the list and the banner; the two requests finish
        // independently and each ends or updates only its own part.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHallList();
                loadBanner();
            }
        });

        recyclerView = view.findViewById(R.id.live_hall_list);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        gridLayoutManager = new GridLayoutManager(activityRef.get(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts with an empty list and is refilled only through setNewData in
        // loadHallList.
        hallAdapter = new LiveHallAdapter(new ArrayList<HallMasterData>());
        recyclerView.setAdapter(hallAdapter);

        hallAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    HallMasterData item = (HallMasterData) adapter.getItem(position);
                    // Items with model_type 1 are not opened. The first ten positions (0 to 9)
                    // open through the room player and later ones through openRoom; any exception
                    // while opening is logged and swallowed.
                    if (item.getModel_type() != 1) {
                        if (position < 10) {
                            JumpHelper.openRoomPlayer(new WeakReference<Context>(activityRef.get()), item, false, "");
                        } else {
                            JumpHelper.openRoom(new WeakReference<Context>(activityRef.get()), item, false);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay is only recomputed once scrolling stops; GridLayoutManager extends
                // LinearLayoutManager, so the instanceof check passes for this list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                        lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                        playVisibleVideo(firstVisiblePosition, lastVisiblePosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The first attached cell that contains a player view schedules one autoplay
                // attempt; posting to the view defers reading the visible range until the pending
                // layout has run.
                if (!playerAttached) {
                    ListPlayView findPlayView = (ListPlayView) view.findViewById(R.id.hall_list_item_play_view);
                    if (findPlayView != null) {
                        playerAttached = true;
                        findPlayView.post(new Runnable() {
                            @Override
                            public void run() {
                                firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                                playVisibleVideo(firstVisiblePosition, lastVisiblePosition);
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        // Runs last because it needs hallAdapter to exist, and it assigns the empty-state views
        // that the request callbacks use.
        addBannerHeader();
    }
}
