/*
 * Lists recent conversations whose contact is neither an official id nor a friend. The rows live
 * in the strangers list, which MsgAdapter displays. A NIM recent-contact observer is registered in
 * onCreate and removed in onDestroy. Each event reruns queryRecentContacts, which fetches the full
 * list again, filters it and redraws. A tap looks up the contact id by position in that same list
 * and opens the chat.
 */
package com.zenroro.club.sv.msg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tendcloud.dot.DotOnclickListener;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.msg.adapter.homemsg.MsgAdapter;
import com.zenroro.club.sv.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats with strangers (everyone not a friend and not an official account), newest first; a
 * tap opens the chat.
 */
public class IMStrangerActivity extends BaseActivity {

    private MsgAdapter adapter;
    /**
     * Shared with MsgAdapter, which was built on this object; it is cleared and refilled in place
     * rather than replaced, so the adapter always sees the current rows.
     */
    private final List<RecentContact> strangers = new ArrayList<>();

    /**
     * The event's own list is ignored and a fresh full query runs instead, so the friend and
     * official filter always works on the complete list.
     */
    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            queryRecentContacts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_stranger);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.im_stranger_title);
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        RecyclerView list = findViewById(R.id.im_stranger_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MsgAdapter(strangers);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The position indexes strangers directly, which holds because the adapter was
                // built on this same list.
                String uid = strangers.get(position).getContactId();
                // The title shown in the chat is the display name UserInfoHelper returns for the
                // uid.
                SessionHelper.startChatting(IMStrangerActivity.this, uid, null, UserInfoHelper.getUserDisplayName(uid));
            }
        });
        list.setAdapter(adapter);
        // Passing true registers the observer; the matching false call in onDestroy unregisters it
        // so the SDK stops calling into a closed activity.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        // Initial load, without waiting for an observer event.
        queryRecentContacts();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        super.onDestroy();
    }

    private void queryRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                // Any code other than 200, or a null list, leaves the rows already on screen
                // untouched.
                if (code != 200 || recents == null) {
                    return;
                }
                strangers.clear();
                for (RecentContact recent : recents) {
                    // The SDK's order is kept, and only contacts passing both checks are added.
                    if (!SystemMessageConfig.isOfficialId(recent.getContactId()) && !UserManager.getInstance().isFriend(recent.getContactId())) {
                        strangers.add(recent);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
