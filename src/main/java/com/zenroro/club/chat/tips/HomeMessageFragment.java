/*
 * Builds the message tab from two sources: a friend list fetched over HTTP, which fills the user
 * cache, and the IM SDK's recent contacts, which are filtered and sorted into the list. Each lazy
 * init queries recent contacts once the friend request ends, successful or not, so friendship
 * checks use the freshest cache available; SDK recent-contact events trigger the same query while
 * the view exists. A parallel request fills the horizontal top row. Taps route by contact id: the
 * fixed ids open their group screens, the official id its own screen, and anything else a chat.
 */
package com.zenroro.club.chat.tips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.bean.http.MyMatchFriendsResponse;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.im.adapter.MsgTopAdapter;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.msg.activity.IMFansMessageListActivity;
import com.zenroro.club.sv.msg.activity.MatchFriendsListActivity;
import com.zenroro.club.sv.msg.activity.OfficialMsgActivity;
import com.zenroro.club.sv.msg.adapter.homemsg.MsgAdapter;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleMsgActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The home screen's message tab: a top row of the people related to the user (its "all" cell opens
 * them all), entries to the new fans and the chat friends, then the sweet-circle, interaction and
 * stranger rows, then the chats with friends and the official account, pinned ones first. Messages
 * of strangers are counted on the stranger row. The list follows the IM cloud's recent contacts and
 * the friend list.
 */
public class HomeMessageFragment extends TabIndicatorFragment {

    /**
     * The adapter is built on items itself, so items is changed only together with
     * notifyDataSetChanged.
     */
    private MsgAdapter adapter;
    private MsgTopAdapter topAdapter;
    private final List<RecentContact> items = new ArrayList<>();

    /**
     * The event's own list is ignored; every change re-queries the full recent list so the rows
     * are rebuilt by one set of rules.
     */
    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            queryRecentContacts();
        }
    };

    public static HomeMessageFragment newInstance() {
        HomeMessageFragment fragment = new HomeMessageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_message, container, false);
    }

    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        titles = Collections.singletonList(getString(R.string.home_message_title));
        setupIndicator(null, (MagicIndicator) rootView.findViewById(R.id.home_msg_indicator), 0);
        RecyclerView list = rootView.findViewById(R.id.home_msg_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MsgAdapter(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // Positions map straight into items because the adapter was built on this same
                // list.
                openContact(items.get(position).getContactId());
            }
        });
        list.setAdapter(adapter);
        RecyclerView top = rootView.findViewById(R.id.home_msg_top_list);
        top.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topAdapter = new MsgTopAdapter(getActivity());
        top.setAdapter(topAdapter);
        rootView.findViewById(R.id.home_msg_fans).setOnClickListener(v -> startActivity(new Intent(getActivity(), IMFansMessageListActivity.class)));
        rootView.findViewById(R.id.home_msg_friends).setOnClickListener(v -> startActivity(new Intent(getActivity(), MatchFriendsListActivity.class)));
        // Registered here with true and removed in onDestroyView with false, so events arrive only
        // while a view exists.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no further events start a query after the view is torn
        // down.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        super.onDestroyView();
    }

    /** Each load takes the friend list first: who is a friend decides where a chat is shown. */
    @Override
    public void dispatchLazyInit() {
        // Only result 1 with data updates the friend cache; a failure or any other result still
        // queries recent contacts, so the list shows with the friends already cached.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/friend/friendlist/v2"), new RequestParams(CommonUtils.getAuthParams()),
                new ApiResponseHandler(MyMatchFriendsResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        queryRecentContacts();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1 && ((MyMatchFriendsResponse) response).getData() != null) {
                            UserManager.getInstance().updateCache(((MyMatchFriendsResponse) response).getData());
                        }
                        queryRecentContacts();
                    }
                });
        // Runs alongside the friend request; on failure, another result, or missing data, the top
        // row keeps what it had.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/my_list"), new RequestParams(CommonUtils.getAuthParams()),
                new ApiResponseHandler(TopResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1 && ((TopResponse) response).data != null) {
                            topAdapter.setItems(((TopResponse) response).data.list);
                        }
                    }
                });
    }

    private void queryRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                // A code other than 200, a null list, or a call before the view was built leaves
                // the list as it is.
                if (code != 200 || recents == null || adapter == null) {
                    return;
                }
                // Placeholder interaction row used when the recents hold no sweet-circle message
                // contact, so that row is always present; if the contact appears, it replaces the
                // placeholder, and a later duplicate would win.
                RecentContact interaction = new TitleRow(SystemMessageConfig.SWEET_CIRCLE_MSG_UID);
                List<RecentContact> chats = new ArrayList<>();
                for (RecentContact recent : recents) {
                    String id = recent.getContactId();
                    if (id.equals(SystemMessageConfig.SWEET_CIRCLE_MSG_UID)) {
                        interaction = recent;
                    } else if (id.equals(SystemMessageConfig.getSystemMessageUid())
                            || (!SystemMessageConfig.isOfficialId(id) && UserManager.getInstance().isFriend(id))) {
                        chats.add(recent);
                    }
                }
                Collections.sort(chats, new Comparator<RecentContact>() {
                    @Override
                    public int compare(RecentContact a, RecentContact b) {
                        // Pinned chats come first, and within each group the newest time first:
                        // pinned at 10:00, unpinned at 12:00 and pinned at 9:00 sort as 10:00,
                        // 9:00, 12:00.
                        boolean upA = UserManager.getInstance().isUp(a.getContactId());
                        if (upA != UserManager.getInstance().isUp(b.getContactId())) {
                            return upA ? -1 : 1;
                        }
                        return Long.compare(b.getTime(), a.getTime());
                    }
                });
                // Rows are rebuilt from scratch in a fixed order, so positions 0 to 2 are always
                // the sweet-circle entry, the interaction row and the stranger entry, and chats
                // start at 3.
                items.clear();
                items.add(new TitleRow(SystemMessageConfig.SWEET_CIRCLE_UID));
                items.add(interaction);
                items.add(new TitleRow(SystemMessageConfig.STRANGER_UID));
                items.addAll(chats);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openContact(String id) {
        Context context = getActivity();
        if (id.equals(SystemMessageConfig.SWEET_CIRCLE_UID)) {
            startActivity(new Intent(context, SweetCircleActivity.class));
        } else if (id.equals(SystemMessageConfig.SWEET_CIRCLE_MSG_UID)) {
            startActivity(new Intent(context, SweetCircleMsgActivity.class));
        } else if (id.equals(SystemMessageConfig.STRANGER_UID)) {
            startActivity(JumpHelper.buildStrangerIntent(new WeakReference<>(context), null));
        } else if (id.equals(SystemMessageConfig.getSystemMessageUid())) {
            startActivity(new Intent(context, OfficialMsgActivity.class));
        } else {
            // Any id not matched above is opened as a chat, titled with the name user info gives
            // for it.
            SessionHelper.startChatting(context, id, null, UserInfoHelper.getUserDisplayName(id));
        }
    }

    @Override
    public void scrollToTop() {
        // getView is null before the view is created or after it is destroyed, and the scroll then
        // does nothing.
        if (getView() != null) {
            ((RecyclerView) getView().findViewById(R.id.home_msg_list)).scrollToPosition(0);
        }
    }

    /** The first page of the people related to the user, as the top row's cells. */
    public static class TopResponse extends HttpBaseResponse {
        /**
         * dispatchLazyInit checks data for null but passes list on to the top adapter as it is.
         */
        Page data;

        static class Page {
            List<PageJumpModel> list;
        }
    }

    /** A row of the tab that stands for a group of messages rather than one chat. */
    private static class TitleRow extends BaseRecentContact {
        /**
         * Only the id is overridden; openContact tells these rows apart from chats by that id
         * alone.
         */
        private final String id;

        TitleRow(String id) {
            this.id = id;
        }

        @Override
        public String getContactId() {
            return id;
        }
    }
}
