/*
 * Lists FollowFriends entries from the follow_list endpoint one page at a time, reloading on
 * pull-down and fetching further pages on pull-up. initContentView wires the views, creates the
 * adapter over an empty list and starts the first request. Each response either goes through
 * appendFollows or switches to a no-data or network-error panel through showState. The page and
 * hasMore fields are shared state: the refresh listener changes them before sending, and the
 * callbacks step page back when a later page fails or is rejected. A row tap opens a page built
 * from the entry's uid and appface.
 */
package com.zenroro.club.sv.message.p2p;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.PlaceholderLazyFragment;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.FollowFriends;
import com.zenroro.club.sv.bean.http.FollowFriendsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.im.adapter.FollowAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FollowListFragment extends PlaceholderLazyFragment {

    private ListView listView;
    private List<FollowFriends> followList;
    private FollowAdapter adapter;
    private ScrollView emptyScroll;
    private ImageView emptyImage;
    private TextView emptyText;
    private PullToRefreshListView refreshList;
    /**
     * Page number sent with each request, starting at 1; it goes up only in onPullUpToRefresh and
     * back down in the failure paths.
     */
    private int page = 1;
    /**
     * Controls whether pull-up sends a request at all; it is cleared by short or empty pages and
     * set again by pull-down.
     */
    private boolean hasMore = true;

    /**
     * Posts the auth parameters with page as a string, e.g. 2 becomes "2". The anonymous handler
     * reads page and hasMore when the reply arrives, so it sees the fields as they are at that
     * moment.
     */
    private void dispatchLazyInit() {
        Map params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow_list"), new RequestParams(params), new ApiResponseHandler(FollowFriendsResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                // A failure on the first page hides the list and shows the network error state. A
                // failed later page steps page back so the next pull-up asks for it again.
                if (page > 1) {
                    page--;
                } else {
                    listView.setVisibility(View.GONE);
                    showState(2);
                }
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Both refresh indicators are ended first, so even a null or rejected reply stops
                // the spinner.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                if (response == null) {
                    return;
                }
                // Result 1 is the only success value; other results do not touch the rows.
                if (response.getResult() == 1) {
                    FollowFriendsResponse t = (FollowFriendsResponse) response;
                    // No rows in the reply stops further paging; only on page 1 does it also hide
                    // the list and show the no-data panel, so a later empty page keeps what was
                    // loaded.
                    if (t.getData() == null || t.getData().getFollow_list() == null || t.getData().getFollow_list().size() <= 0) {
                        if (page == 1) {
                            listView.setVisibility(View.GONE);
                            showState(1);
                        }
                        hasMore = false;
                        refreshList.setHasMoreData(hasMore);
                    } else {
                        appendFollows(t.getData().getFollow_list());
                        adapter.notifyDataSetChanged();
                    }
                } else if (page > 1) {
                    page--;
                }
            }

        });
    }

    /**
     * Needs listView from initViews; the adapter is built over followList, which appendFollows
     * fills and clears.
     */
    private void setupAdapter() {
        followList = new ArrayList<FollowFriends>();
        adapter = new FollowAdapter(followList, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped FollowFriends from the adapter by position and hands its uid
                // and appface to JumpHelper.openH5Url.
                JumpHelper.openH5Url(getActivity(), ((FollowFriends) (parent.getAdapter().getItem(position))).getUid(), ((FollowFriends) (parent.getAdapter().getItem(position))).getAppface());
            }
        }));
    }

    /**
     * On page 1 the list is made visible, the placeholder is hidden and old rows are dropped;
     * later pages only append. hasMore is derived from batch size: 50 rows leaves it true, 12 rows
     * sets it false, and the widget is told the result.
     */
    private void appendFollows(List<FollowFriends> list) {
        if (page == 1) {
            listView.setVisibility(View.VISIBLE);
            showState(0);
            followList.clear();
        }
        if (null != list && list.size() > 0) {
            followList.addAll(list);
            adapter.notifyDataSetChanged();
            if (list.size() < 50) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        } else {
            hasMore = false;
        }
        refreshList.setHasMoreData(hasMore);
    }

    /**
     * State 0 hides the placeholder, 1 shows the no-data image and text, 2 the network-error image
     * and text; other values are ignored.
     */
    private void showState(int state) {
        if (state == 0) {
            emptyScroll.setVisibility(View.GONE);
        } else if (state == 1) {
            emptyScroll.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_contact);
            emptyText.setText("暂无数据");
        } else if (state == 2) {
            emptyScroll.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_net);
            emptyText.setText("你的网络不好，请稍候重试");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_layout, null);
    }

    @Override
    protected void initContentView(View contentView, Bundle savedInstanceState) {
        initViews(contentView);
        setupAdapter();
        dispatchLazyInit();
    }

    private void initViews(View view) {
        refreshList = (PullToRefreshListView) view.findViewById(R.id.follow_lv);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDividerHeight(0);
        emptyScroll = (ScrollView) view.findViewById(R.id.no_content_scrollview);
        emptyImage = (ImageView) view.findViewById(R.id.no_content_img);
        emptyText = (TextView) view.findViewById(R.id.no_content_text);
        // The placeholder stays hidden until a reply chooses between list, no-data and
        // network-error.
        showState(0);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to page 1 so appendFollows replaces the rows instead of appending to them.
                page = 1;
                hasMore = true;
                dispatchLazyInit();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without more pages the pull-up is ignored, leaving page unchanged.
                if (hasMore) {
                    page++;
                    dispatchLazyInit();
                }
            }
        });
    }
}
