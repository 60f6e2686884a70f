/*
 * Shows a paged, pull-to-refresh list of contacts from /v1-1/im/contacts and opens a NIM chat when
 * an entry is tapped. onCreate queries NIM recent contacts, and showContacts copies each contact's
 * last message content into the matching entry's sign. page and hasMore drive paging: pull-down
 * resets to page 1, scrolling to the bottom requests the next page while hasMore holds, and a
 * failed later page rolls page back by one. showEmptyState switches between the list, an empty
 * notice and a network notice.
 */
package com.zenroro.club.sv.msg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.http.pay.FriendMatchResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.im.adapter.FriendListAdapter2;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 配对的朋友列表
 */
public class MatchFriendsListActivity  extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private View backView;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private FriendListAdapter2 adapter;
    /**
     * The adapter's backing list; it is changed in place, so notifyDataSetChanged shows additions.
     */
    private List<FriendMatchResponse.myFriends> friends = new ArrayList<>();
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    /**
     * Starts empty, so a page shown before the recent-contacts query answers gets no signs merged.
     */
    private List<RecentContact> recentContacts = new ArrayList<>();
    /**
     * One-based number of the page being requested; it is incremented before a scroll load and
     * decremented when that load fails.
     */
    private int page = 1;
    /**
     * False once a page returns fewer than 10 contacts; pull-down sets it back to true.
     */
    private boolean hasMore = true;


    private void loadContacts() {
        // Offline handling mirrors onFailure. Page 1 shows the network notice; a later page undoes
        // its increment, so page 3 falls back to 2 and the next scroll retries 3.
        if (NetworkUtils.getNetworkType(this) == -1) {
            CommonUtils.showToast("没有网络连接,请检查你的网络环境");
            dismissProgressDialog();
            if (page == 1) {
                showEmptyState(2);
            } else {
                page--;
            }
            // Both indicators are completed because the caller might be either a pull-down or a
            // scroll load.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            return;
        }
        final Map<String, String> maps = CommonUtils.getAuthParams();
        // The server is asked for exactly the page stored in the field.
        maps.put("page", page + "");
        RequestParams params = new RequestParams(maps);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/im/contacts"), params, new ApiResponseHandler(FriendMatchResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse responseMy) {
                // The indicators stop before the result is checked, so they end for every outcome.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
                if (responseMy != null && responseMy.getResult() == 1) {
                    FriendMatchResponse response = (FriendMatchResponse)responseMy;
                    // A non-empty list goes to showContacts; an empty first page shows the "no
                    // friends" notice, and an empty later page changes nothing.
                    if (response != null && response.getData() != null && response.getData().getContacts() != null && response.getData().getContacts().size() > 0) {
                        showContacts(response.getData().getContacts());
                    } else {
                        if (page == 1) {
                            showEmptyState(1);
                        }
                    }
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (page == 1) {
                    showEmptyState(2);
                } else {
                    page--;
                }
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
            }
        });
    }

    private void initViews() {
        // 初始化views
        pullListView = (PullToRefreshListView) findViewById(R.id.match_friends_list_lv);
        // Pull-up is off and scroll loading is on, so reaching the bottom of the list triggers
        // onPullUpToRefresh.
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);

        backView = findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getResources().getString(R.string.chatfridens));
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        listView = pullListView.getRefreshableView();
        emptyLayout = (LinearLayout) findViewById(R.id.no_content);
        emptyImage = (ImageView) findViewById(R.id.no_content_img);
        emptyText = (TextView) findViewById(R.id.no_content_text);
        // The list is visible from the start.
        showEmptyState(0);

        // The adapter and this activity share the friends list.
        adapter = new FriendListAdapter2(friends, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener
                (new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //启动IM对话界面
                        if (TextUtils.isEmpty(((FriendMatchResponse.myFriends) parent.getAdapter().getItem(position)).getUid()))
                            return;
                        SessionHelper.startChatting(MatchFriendsListActivity.this, ((FriendMatchResponse.myFriends) parent.getAdapter().getItem(position)).getUid(), null
                                ,((FriendMatchResponse.myFriends) parent.getAdapter().getItem(position)).getNickname());
                    }
                }));

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging from the first page.
                page = 1;
                hasMore = true;
                loadContacts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When hasMore is false the request is skipped and page is not advanced.
                if (hasMore) {
                    page = page + 1;
                    loadContacts();
                }
            }
        });
    }

    /**
     * Any value other than 0, 1 or 2 leaves visibility unchanged.
     */
    private void showEmptyState(int state) {
//			0, 显示列表
//			1, 没有聊天好友
//			2, 网络异常
        if (state == 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_contact);
            emptyText.setText("还没有聊天好友");
        } else if (state == 2) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_net);
            emptyText.setText("你的网络不好，请稍候重试");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        setContentView(R.layout.activity_match_friends_list);

        initViews();
        // 加载最近联系人
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int i, List<RecentContact> recents, Throwable e) {
                // A null result keeps the empty list, so the sign merge below simply finds no
                // matches.
                if (recents != null) {
                    recentContacts = recents;
                }
            }
        });

        loadContacts();

    }

    private void showContacts(List<FriendMatchResponse.myFriends> contacts) {
        // Only page 1 replaces the list; later pages are appended.
        if (page == 1) {
            friends.clear();
        }
        // Each recent contact is compared with each new contact, and a matching uid gets that
        // conversation's last content as its sign.
        for (int i = 0;i < recentContacts.size();i++) {
            for (int j = 0;j < contacts.size();j++) {
                if (recentContacts.get(i).getContactId().equals(contacts.get(j).getUid())) {
                    contacts.get(j).setSign(recentContacts.get(i).getContent());
                }
            }
        }
        if (contacts != null && contacts.size() > 0) {
            showEmptyState(0);
            friends.addAll(contacts);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Fewer than 10 results marks the last page; for example, 7 sets hasMore to false and
            // 10 keeps it true.
            if (contacts.size() < 10) {
                hasMore = false;
            } else {
                hasMore = true;
            }

        } else {
            hasMore = false;
        }
        // Tells the list view whether scrolling should try to load more.
        pullListView.setHasMoreData(hasMore);
    }


}
