/*
 * Shows one conversation's messages in a RecyclerView and keeps them in step with the IM SDK. The
 * constructor wires the list to a MsgAdapter that shares this panel's items list, registers a
 * message-status observer and starts a load. The load runs again on reload, jumpReload and
 * onResume, and each time replaces the whole list. Received and sent messages are appended unless
 * an entry already matches by isTheSame, and status events swap matching entries in place. Row
 * events come back through the ViewHolderEventListener methods and are mostly handed on to
 * container.proxy.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.m.msg.MessageType;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the NetEase NIM UIKit's MessageListPanel (outside code): the list of a conversation's messages,
 * kept up to date with what is sent, received and changed,
 * and the place the rows' taps go to (handed on to the container's proxy).
 */
public class MessageListPanel implements MsgAdapter.ViewHolderEventListener {
    /**
     * Upper bound on how many messages each load requests from the SDK.
     */
    private static final int LOAD_COUNT = 100;
    /**
     * Not final because reload swaps in a new container; the load callback compares its captured
     * account against whichever container is current.
     */
    private Container container;
    private final RecyclerView listView;
    /**
     * Shared by reference with the adapter, so every change made here must be followed by a notify
     * call on adapter or the list shows stale rows.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private final MsgAdapter adapter;

    /**
     * Registered in the constructor and removed in onDestroy; it replaces each entry that matches
     * the changed message with the new object and redraws only that row.
     */
    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isTheSame(message)) {
                    // The loop does not stop at the first match, so every matching entry is
                    // replaced.
                    items.set(i, message);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Sets up the list and starts the first load at once; the messages arrive later, through the
     * SDK callback in load.
     */
    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        listView = rootView.findViewById(R.id.nim_message_list);
        listView.setLayoutManager(new LinearLayoutManager(container.activity));
        adapter = new MsgAdapter(items, this);
        listView.setAdapter(adapter);
        // A finger going down anywhere on the list asks the proxy to collapse the input panel;
        // returning false leaves the event to the RecyclerView, so scrolling still works.
        listView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.container.proxy.shouldCollapseInputPanel();
            }
            return false;
        });
        // true registers the observer; onDestroy passes the same object with false to unregister
        // it.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        load();
    }

    /** Shows the view above the messages, scrolling with them. */
    public void setHeaderView(final View header) {
        // Children of a RecyclerView need RecyclerView.LayoutParams: full width and the header's
        // own height.
        header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Puts a one-row adapter for the header in front of the message adapter, so list positions
        // are shifted by one and the header always stays first.
        listView.setAdapter(new ConcatAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(header) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        }, adapter));
    }

    /**
     * Points the panel at a possibly different container, stops the countdowns started for the old
     * rows and loads again.
     */
    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        adapter.cancelTimers();
        load();
    }

    public void jumpReload() {
        load();
    }

    private void load() {
        // Captured before the request so the callback can tell that the container's account
        // changed in the meantime, for example through reload; such a stale result is dropped.
        final String account = container.account;
        NIMClient.getService(MsgService.class).queryMessageList(account, container.sessionType, 0, LOAD_COUNT)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // A null result leaves the current list as it is; code and exception are
                        // not looked at.
                        if (result == null || !account.equals(container.account)) {
                            return;
                        }
                        items.clear();
                        items.addAll(result);
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                });
    }

    /**
     * A message belongs to this panel only when both its session type and its session id match the
     * container.
     */
    public boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType && container.account.equals(message.getSessionId());
    }

    /**
     * Appends only this conversation's messages that are not yet listed; the list is redrawn and
     * scrolled even when nothing was added.
     */
    public void onIncomingMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if (isMyMessage(message) && !contains(message)) {
                items.add(message);
            }
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void onMsgSend(IMMessage message) {
        // Unlike onIncomingMessage, the message's session is not checked here.
        if (!contains(message)) {
            items.add(message);
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Linear scan by isTheSame, so each check costs one comparison per listed message.
     */
    private boolean contains(IMMessage message) {
        for (IMMessage item : items) {
            if (item.isTheSame(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every row so that read receipts show; the item list itself is unchanged.
     */
    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) {
            // Counts through the adapter the list actually holds, so once setHeaderView has
            // installed the ConcatAdapter the header row is included and the last message is still
            // reached; an empty list is not scrolled.
            listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
        // Fetches the list again on every resume, so messages that came in while paused appear.
        load();
    }

    public void onPause() {
        // Stops any voice playback when the screen leaves the foreground.
        MessageAudioControl.getInstance().stopAudio();
    }

    public void onDestroy() {
        // Unregisters the status observer, which otherwise keeps this panel referenced, then stops
        // the timers and audio.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        adapter.cancelTimers();
        MessageAudioControl.getInstance().stopAudio();
    }

    // ---- what the rows ask for ----

    @Override
    public void onAudioPlay() {
        // Playing audio collapses the input panel, the same as touching the list.
        container.proxy.shouldCollapseInputPanel();
    }

    @Override
    public void showQuweiLayout() {
        container.proxy.showQuweiLayout();
    }

    /** A tap on a gift row sends the same gift back. */
    @Override
    public void onGiftItemClick(int giftId, int count) {
        // Looks the gift up in the cache to get its coin and name; a null cache list or an id that
        // is not in it sends nothing.
        List<Gift> gifts = GiftCache.getInstance().getGiftList();
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            Gift gift = gifts.get(i);
            if (gift.getGiftid() == giftId) {
                container.proxy.sendGiftMessage(String.valueOf(giftId), count, gift.getCoin(), gift.getName(), false);
                return;
            }
        }
    }

    @Override
    public void updateEnergyQMDBeanCoin(int coin) {
        container.proxy.updateEnergyQMDBeanCoin(coin);
    }

    @Override
    public void onAVChatItemClick(MediaType mediaType) {
        container.proxy.startAudioVideoCall(mediaType);
    }

    /** Offers copy, delete and (for voice) the play mode for a long-pressed message. */
    @Override
    public boolean onViewHolderLongClick(View view, final IMMessage message) {
        // While the proxy disables long presses, false reports the press as not handled.
        if (!container.proxy.isLongClickEnabled()) {
            return false;
        }
        final Context context = container.activity;
        final RecentConstactsItemLongClickPopuWindow popup = new RecentConstactsItemLongClickPopuWindow(context,
                RecentConstactsItemLongClickPopuWindow.FROM_MESSAGE_LONG_CLICK, MessageType.fromMessage(message).getCode());
        popup.setOnPopuItemclickListener(type -> {
            if (type == RecentConstactsItemLongClickPopuWindow.MESSAGE_CORY) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the message content as plain text with no label.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
            } else if (type == RecentConstactsItemLongClickPopuWindow.MESSAGE_DELETE) {
                // Deletes from the SDK's history first, then from the list; indexOf compares with
                // equals rather than isTheSame, and when it finds nothing the row stays until the
                // next load.
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                int index = items.indexOf(message);
                if (index >= 0) {
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            } else if (type == RecentConstactsItemLongClickPopuWindow.AUDIO_PLAY_MODE) {
                // Flips the stored earpiece setting, then lets the proxy apply it to playback.
                UserPreferences.setEarPhoneModeEnable(!UserPreferences.isEarPhoneModeEnable());
                container.proxy.setAudioPlayMode();
            }
        });
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // true tells the long-click chain that the press was consumed.
        return true;
    }
}
