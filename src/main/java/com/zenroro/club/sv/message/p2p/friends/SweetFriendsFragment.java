/*
 * Shows a paged friend list from the sweet_friend endpoint, optionally sorted by activity, where a
 * tap either opens a chat or, in multi-select mode, toggles the friend into a group-send
 * selection. initContentView binds the views, builds the adapter with a listener object, and sends
 * the first request; replies go through appendFriends or switch to a no-data or network-error
 * panel. The adapter asks the listener for isSelectionMode and isFriendChecked, which read
 * multiSelect and selectedMap, so every change to either is followed by notifyDataSetChanged.
 * setMultiSelect and setSortByActive are public entry points and need initContentView to have run,
 * since they use views, the adapter or the request path. The send bar turns the current selection
 * into a list for SessionHelper.sendToMany.
 */
package com.zenroro.club.sv.message.p2p.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.PlaceholderLazyFragment;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.bean.http.StudyFriendsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.im.adapter.FriendListAdapter;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SweetFriendsFragment extends PlaceholderLazyFragment {

    private ListView listView;
    private FriendListAdapter adapter;
    private List<Friends> friendsList;
    private View sendBar;
    private TextView selectedCountText;
    private Map<String, Friends> selectedMap;  //多选使用
    private boolean multiSelect;
    /**
     * Upper bound on selectedMap's size while selecting; set only through setMultiSelect.
     */
    private int maxSelect;
    private ScrollView emptyScroll;
    private ImageView emptyImage;
    private TextView emptyText;
    private PullToRefreshListView refreshList;
    /**
     * Page number sent with each request, starting at 1; raised by pull-up, reset by pull-down and
     * setSortByActive, lowered by a failed later page.
     */
    private int page = 1;
    private boolean hasMore = true;
    private boolean sortByActive = false; //false为默认排序，true为活跃排序

    /**
     * Sends the auth parameters and page, plus sort=activetime only when active sorting is on;
     * with default sorting the sort key is left out entirely.
     */
    private void dispatchLazyInit() {
        Map params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        if (sortByActive) {
            params.put("sort", "activetime");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/sweet_friend"), new RequestParams(params), new ApiResponseHandler(StudyFriendsResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                if (page > 1) {
                    page--;
                } else {
                    listView.setVisibility(View.GONE);
                    showState(2);
                }
                // getString on the fragment needs it attached to an activity, so the toast is
                // skipped once the fragment has been detached.
                if (isAdded()) {
                    CommonUtils.showToast(getString(R.string.fail_to_net));
                }
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                if (response == null) {
                    return;
                }
                // Unlike the list views in the same package, a non-1 result here leaves page as it
                // is.
                if (response.getResult() == 1) {
                    StudyFriendsResponse t = (StudyFriendsResponse) response;
                    // No rows stops paging; on page 1 the list is also replaced by the no-data
                    // panel, while on a later page earlier rows stay.
                    if (t.getData() == null || t.getData().getList() == null || t.getData().getList().size() <= 0) {
                        hasMore = false;
                        refreshList.setHasMoreData(hasMore);
                        if (page == 1) {
                            listView.setVisibility(View.GONE);
                            showState(1);
                        }
                    } else {
                        appendFriends(t.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        });
    }

    private void setupAdapter() {
        friendsList = new ArrayList<Friends>();
        adapter = new FriendListAdapter(friendsList, getActivity(), new FriendListAdapter.FriendActionListener() {
            @Override
            public void onFriendClick(Friends friends) {
                // Friends with an empty uid are ignored, because uid is the key for both selection
                // and chat.
                if (TextUtils.isEmpty(friends.getUid())) {
                    return;
                }
                // Selection only applies when multi-select is on and the map exists; otherwise the
                // tap opens a one-to-one chat.
                if (null != selectedMap && isSelectionMode()) {
                    // Friends with sex 2 are refused for group sending with a toast and never
                    // enter the selection.
                    if (friends.getSex() == 2) {
                        //给女生群发消息  提示 “不支持给女生群发消息”
                        CommonUtils.showToast("不支持给女生群发消息");
                        return;
                    }
                    // Tapping toggles selection. With maxSelect 3 and three friends already
                    // chosen, tapping a new friend only shows the limit toast, while tapping a
                    // chosen one removes it and the counter drops to 2.
                    if (selectedMap.containsKey(friends.getUid())) {
                        selectedMap.remove(friends.getUid());
                    } else if (selectedMap.size() == maxSelect) {
                        CommonUtils.showToast("单次群发人数最多" + maxSelect + "人");
                    } else {
                        selectedMap.put(friends.getUid(), friends);
                    }
                    selectedCountText.setText(String.valueOf("(已选" + selectedMap.size() + "人)"));
                    // Redraws rows so isFriendChecked reflects the new selection.
                    adapter.notifyDataSetChanged();
                } else {
                    SessionHelper.startChatting(getActivity(), friends.getUid(), null, friends.getNickname());
                }
            }

            @Override
            public boolean isSelectionMode() {
                return multiSelect;
            }

            @Override
            public boolean isFriendChecked(String uid) {
                // A null map means multi-select is off, so no row is drawn as checked.
                if (selectedMap == null) {
                    return false;
                }
                return selectedMap.containsKey(uid);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Page 1 shows the list, hides the placeholder and clears old rows; later pages append. A
     * batch of 50 or more keeps hasMore true and fewer ends it, e.g. 50 rows gives true and 20
     * gives false.
     */
    private void appendFriends(List<Friends> list) {
        if (page == 1) {
            listView.setVisibility(View.VISIBLE);
            showState(0);
            friendsList.clear();
        }
        if (null != list && list.size() > 0) {
            friendsList.addAll(list);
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
     * 0 hides the placeholder, 1 shows the no-data image and text, 2 the network-error image and
     * text; other values do nothing.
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

    /**
     * Same value is a no-op; a change resets to page 1 so appendFriends replaces the rows with the
     * newly sorted list.
     */
    public void setSortByActive(boolean isSortByActive) {
        if (sortByActive == isSortByActive) {
            return;
        }
        sortByActive = isSortByActive;
        page = 1;
        dispatchLazyInit();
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
        sendBar = view.findViewById(R.id.fragment_send_many_layout);
        selectedCountText = (TextView) view.findViewById(R.id.fragment_send_many_num);
        sendBar.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when no friend is selected or multi-select is off.
                if (null == selectedMap || selectedMap.size() == 0) {
                    CommonUtils.showToast("请至少选择1位密友");
                    return;
                }
                List<Friends> list = new ArrayList<Friends>();
                // Values are copied out by key; HashMap iteration order is unspecified, so the
                // list does not follow the order in which friends were tapped.
                for (String uid : selectedMap.keySet()) {
                    list.add(selectedMap.get(uid));
                }
                SessionHelper.sendToMany(getActivity(), list);
            }
        }));
        refreshList = (PullToRefreshListView) view.findViewById(R.id.follow_lv);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDividerHeight(0);
        emptyScroll = (ScrollView) view.findViewById(R.id.no_content_scrollview);
        emptyImage = (ImageView) view.findViewById(R.id.no_content_img);
        emptyText = (TextView) view.findViewById(R.id.no_content_text);
        // The placeholder stays hidden until a reply decides what to show.
        showState(0);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                hasMore = true;
                dispatchLazyInit();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no more pages known, pull-up sends nothing and page is unchanged.
                if (hasMore) {
                    page++;
                    dispatchLazyInit();
                }
            }
        });
    }

    /**
     * Turning selection on stops the refresh widget from intercepting touches, shows the send bar,
     * and reuses an existing map, so earlier picks survive repeated calls. Turning it off discards
     * the map and resets the counter text, so re-enabling starts empty. It uses refreshList,
     * sendBar and adapter, so it must not be called before initContentView.
     */
    public void setMultiSelect(boolean multi, int maxSelect) {
        this.maxSelect = maxSelect;
        multiSelect = multi;
        if (multiSelect) {
            refreshList.setInterceptTouchEventEnabled(false);
            sendBar.setVisibility(View.VISIBLE);
            if (selectedMap == null) {
                selectedMap = new HashMap<String, Friends>();
            }
        } else {
            refreshList.setInterceptTouchEventEnabled(true);
            sendBar.setVisibility(View.GONE);
            selectedCountText.setText("(已选0人)");
            selectedMap = null;
        }
        adapter.notifyDataSetChanged();
    }
}
