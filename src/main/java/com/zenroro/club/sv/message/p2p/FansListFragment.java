/*
 * Shows a paged list of FansFriends entries fetched from the fans_list endpoint, with pull-down to
 * reload and pull-up to fetch the next page. initContentView binds the views, builds the adapter
 * over an empty list and sends the first request. Each response either feeds appendFans or
 * switches to the empty or network-error panel through showState. The page and hasMore fields are
 * shared by the refresh listener, the request callbacks and appendFans: the listener moves page
 * before a request, and the callbacks move it back when a later page fails. Tapping a row opens a
 * page for that entry's uid and appface.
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
import com.zenroro.club.sv.bean.FansFriends;
import com.zenroro.club.sv.bean.http.FansFriendsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.im.adapter.FansFollowAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FansListFragment extends PlaceholderLazyFragment {

    private ListView listView;
    private List<FansFriends> fansList;
    private FansFollowAdapter adapter;
    private ScrollView emptyScroll;
    private ImageView emptyImage;
    private TextView emptyText;
    private PullToRefreshListView refreshList;
    /**
     * Page number sent with each request, starting at 1; only the pull-up listener raises it, and
     * the failure paths lower it again.
     */
    private int page = 1;
    /**
     * Whether another page may exist; pull-up sends nothing while it is false, and pull-down sets
     * it back to true.
     */
    private boolean hasMore = true;

    /**
     * Sends the auth parameters plus the current page as a string, e.g. page 3 becomes "3". The
     * callbacks read page when the response arrives, so they act on the field's value at that
     * moment rather than the value that was sent.
     */
    private void dispatchLazyInit() {
        Map params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/fans_list"), new RequestParams(params), new ApiResponseHandler(FansFriendsResponse.class) {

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
                // Both spinners are stopped before any other check, so a null or rejected response
                // still ends the refresh animation.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                if (response == null) {
                    return;
                }
                // Only result 1 counts as success; any other result leaves the rows as they are.
                if (response.getResult() == 1) {
                    FansFriendsResponse t = (FansFriendsResponse) response;
                    // A missing or empty list ends paging; on page 1 it also swaps the list for
                    // the no-data panel, while on a later page the rows already shown stay
                    // visible.
                    if (t == null || t.getData() == null || t.getData().getFans_list() == null || t.getData().getFans_list().size() <= 0) {
                        if (page == 1) {
                            listView.setVisibility(View.GONE);
                            showState(1);
                        }
                        hasMore = false;
                        refreshList.setHasMoreData(hasMore);
                    } else {
                        appendFans(t.getData().getFans_list());
                        adapter.notifyDataSetChanged();
                    }
                } else if (page > 1) {
                    page--;
                }
            }

        });
    }

    /**
     * Must run after initViews, because it attaches the adapter to listView; the adapter is built
     * over fansList, which appendFans later fills.
     */
    private void setupAdapter() {
        fansList = new ArrayList<FansFriends>();
        adapter = new FansFollowAdapter(fansList, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped FansFriends by position through the adapter and passes its
                // uid and appface to JumpHelper.openH5Url.
                JumpHelper.openH5Url(getActivity(), ((FansFriends) (parent.getAdapter().getItem(position))).getUid(), ((FansFriends) (parent.getAdapter().getItem(position))).getAppface());
            }
        }));
    }

    /**
     * Page 1 clears the old rows and brings the list back from a hidden state; later pages add
     * rows to the end. A batch of 50 or more keeps hasMore true, and anything smaller ends paging:
     * 50 rows gives true, 37 rows gives false.
     */
    private void appendFans(List<FansFriends> list) {
        if (page == 1) {
            listView.setVisibility(View.VISIBLE);
            showState(0);
            fansList.clear();
        }
        if (null != list && list.size() > 0) {
            fansList.addAll(list);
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
     * 0 hides the placeholder panel, 1 shows the no-data image and text, 2 shows the network-error
     * image and text; any other value changes nothing.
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
        // The placeholder starts hidden until the first response decides which panel to show.
        showState(0);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes appendFans clear the old rows when the reloaded data
                // arrives.
                page = 1;
                hasMore = true;
                dispatchLazyInit();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When no more pages are expected, the pull-up sends no request and page keeps its
                // value.
                if (hasMore) {
                    page++;
                    dispatchLazyInit();
                }
            }
        });
    }
}
