/*
 * Drives the room chat list, a RecyclerView backed by a message Vector, and batches incoming
 * messages through a poll thread and a Handler. addMessage puts most messages into pendingMessages
 * and notifies the thread. The thread posts message 0 to the handler and then waits; the handler's
 * flushMessages moves the batch into the list, trims it, scrolls if allowed and notifies the
 * thread again. The user's own non-gift messages skip the queue and are flushed at once. init()
 * starts the thread and detach() stops it; auto-scroll follows touches and the bottom position,
 * and scrolls are deferred while paused.
 */
package com.zenroro.club.sv.room.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.view.lrecyclerview.ScrollSpeedLinearLayoutManger;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.room.adapter.RoomMsgAdapterNew;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

/**
 * 房间小窗业务逻辑
 */
public class RoomMsgPresenter {
    private Context context;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private RoomEventListener listener;
    /**
     * Backing list handed to the adapter, so each change here needs a matching notify call.
     */
    private Vector<RoomMsgBean> messages = new Vector<RoomMsgBean>();
    private RoomMsgAdapterNew adapter;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the presenter.
     */
    private final MsgHandler uiHandler = new MsgHandler(this);
    /**
     * Messages waiting for the next flush; addMessage adds to it while holding the poll thread's
     * lock.
     */
    private Vector<RoomMsgBean> pendingMessages = new Vector<RoomMsgBean>();
    private MsgPollThread pollThread = null;
    /**
     * resumed allows scrolling now, pendingScroll records a scroll owed to resume(), and
     * autoScroll decides whether new messages scroll to the end.
     */
    private boolean resumed = false, pendingScroll = false, autoScroll = true;
    private RecyclerView recyclerView;

    public RoomMsgPresenter(WeakReference<Activity> activityRef, RecyclerView recyclerView, RoomEventListener listener, cn.iwgang.simplifyspan.other.OnClickableSpanListener adapterOptions) {
        this.context = activityRef.get();
        this.recyclerView = recyclerView;
        // Starts at the small-window height of 10 dp.
        updateLayoutHeight(true);
        this.layoutManager = new ScrollSpeedLinearLayoutManger(activityRef.get(), LinearLayout.VERTICAL, false);
        this.layoutManager.useFastScroll();
        this.recyclerView.setLayoutManager(layoutManager);
        this.listener = listener;
        setupFadingEdge();
        this.adapter = new RoomMsgAdapterNew(activityRef.get(), messages, adapterOptions);

        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {}

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A finger down stops auto-scroll; on release it turns back on only if the list is
                // at the bottom, so reading older lines isn't interrupted.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScroll = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        autoScroll = isAtBottom(recyclerView);
                        break;
                }
                // Returns false so the RecyclerView still handles every touch itself.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
        });
    }

    private void setupFadingEdge() {
        if (recyclerView == null) return;
        recyclerView.setVerticalFadingEdgeEnabled(true);
        recyclerView.setFadingEdgeLength(60);
    }

    /**
     * 加载聊天小窗消息
     */
    public void init() {
        // Takes the messages cached by RoomManager and clears that cache so they aren't loaded
        // twice.
        messages.clear();
        messages.addAll(RoomManager.getInstance().getCachedMsgs());
        RoomManager.getInstance().clearCachedMsgs();
        recyclerView.setAdapter(adapter);
        if (messages.size() == 0) {
            // With nothing cached, the listener receives a system entry made from an empty message
            // plus the system title and system message strings.
            listener.showSystemMessage(RoomMsgType.System, "", context.getString(R.string.room_system_title), context.getString(R.string.room_system_msg));
        } else {
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        // Starts only one poll thread. detach() nulls it so a later init() starts a new one.
        if (pollThread == null) {
            pollThread = new MsgPollThread(this, uiHandler);
            pollThread.start();
        }
    }

    public void detach() {
        // Must follow init(). The notify wakes the thread so it sees the flag and exits.
        synchronized (pollThread) {
            pollThread.setRunning(false);
            pollThread.notify();
        }
        pollThread = null;
    }

    public void resume() {
        resumed = true;
        // Performs a scroll to the last item that was skipped while paused.
        if (pendingScroll) {
            pendingScroll = false;
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void pause() {
        resumed = false;
    }

    public void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Full refresh, then a scroll to the last item if autoScroll allows.
            scrollAfterUpdate(true, adapter.getItemCount() - 1, 0);
        }
    }

    private static class MsgHandler extends Handler {
        private WeakReference<RoomMsgPresenter> presenterRef;

        MsgHandler(RoomMsgPresenter presenter) {
            this.presenterRef = new WeakReference<RoomMsgPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The only message the poll thread sends; flushMessages(null) drains the pending
                // batch on the handler's thread.
                case 0:
                    RoomMsgPresenter presenter = presenterRef.get();
                    if (presenter != null) presenter.flushMessages(null);
                    break;
            }
        }
    }

    private static class MsgPollThread extends Thread {
        private boolean running = true;
        private WeakReference<RoomMsgPresenter> presenterRef;
        private MsgHandler handler;

        MsgPollThread(RoomMsgPresenter presenter, MsgHandler handler) {
            this.presenterRef = new WeakReference<RoomMsgPresenter>(presenter);
            this.handler = handler;
        }

        boolean getRunning() {
            return running;
        }

        @Override
        public void run() {
            // Runs until detach() clears running or the presenter is collected.
            while (running && presenterRef.get() != null) {
                if (presenterRef.get().pendingMessages.size() == 0) {
                    try {
                        synchronized (this) {
                            RoomMsgPresenter presenter = presenterRef.get();
                            // Rechecked under the lock that addMessage holds while adding and
                            // notifying, so a message added between the unlocked size check and
                            // wait() is not missed.
                            if (running && presenter != null && presenter.pendingMessages.size() == 0) wait();
                        }
                    } catch (InterruptedException e) {
                        LogUtil.getInstance().error(e);
                    }
                } else {
                    if (handler != null) {
                        // Asks the UI thread to flush and then waits until flushMessages notifies,
                        // so at most one flush request is outstanding.
                        handler.sendEmptyMessage(0);
                        try {
                            synchronized (this) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            LogUtil.getInstance().error(e);
                        }
                    }
                }
            }
        }

        void setRunning(boolean running) {
            this.running = running;
        }
    }

    private void flushMessages(RoomMsgBean msg) {
        // Nothing to do when there is no direct message and the queue is empty.
        if (msg == null && pendingMessages.size() == 0) return;
        // Runs only while a poll thread is running; otherwise the message is not added.
        if (pollThread != null && pollThread.getRunning()) {
            synchronized (pollThread) {
                // If the user had scrolled away, reaching the bottom again turns auto-scroll back
                // on.
                if (!autoScroll) autoScroll = isAtBottom(recyclerView);
                boolean needScrollToBottom = false;
                int size = messages.size(), count;
                if (msg == null) { // from pending queue
                    count = pendingMessages.size();
                    messages.addAll(pendingMessages);
                    adapter.notifyItemRangeInserted(size, pendingMessages.size());
                    pendingMessages.clear();
                } else { // from current message
                    count = 1;
                    messages.add(msg);
                    adapter.notifyItemRangeInserted(size, 1);
                }
                // Past 200 items, indices size-101 down to 0 are removed, keeping the newest 100;
                // e.g. at 201 items, indices 100..0 go and 100 remain. Removing from high to low
                // keeps each later index valid.
                if (messages.size() > 200) {
                    for (int i = messages.size() - 100 - 1; i >= 0; i--) {
                        messages.remove(i);
                        adapter.notifyItemRemoved(i);
                    }
                    needScrollToBottom = true;
                }
                // Both branches of scrollAfterUpdate scroll to this last position; the remove flag
                // and the count only affect the debug log.
                scrollAfterUpdate(needScrollToBottom, adapter.getItemCount() - 1, count);
                // Wakes the poll thread, which waits after each flush request.
                pollThread.notify();
            }
        }
    }

    public void clear() {
        autoScroll = true;
        messages.clear();
        adapter.notifyDataSetChanged();
        updateLayoutHeight(true);
    }

    public void addMessage(RoomMsgBean msg) {
        // The first message goes in directly with a full refresh and skips the queue.
        if (messages.size() == 0) { // empty messages
            messages.add(msg);
            adapter.notifyDataSetChanged();
        } else if (msg.getUid().equals("" + UserManager.getInstance().getUserId()) &&
                msg.getType() != RoomMsgType.Gift) {
            flushMessages(msg);
        } else {
            // With no poll thread, before init() or after detach(), the message is not added.
            if (pollThread != null) {
                synchronized (pollThread) {
                    pendingMessages.add(msg);
                    pollThread.notify();
                }
            }
        }
    }

    /**
     * At the bottom when the list can't scroll further down, or when extent plus offset reaches
     * the range; a null view counts as not at the bottom.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        return !recyclerView.canScrollVertically(1) ||
                (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange());
    }

    private void scrollAfterUpdate(boolean remove, int position, int size) {
        LogUtil.getInstance().debug("needScrollToBottom:" + autoScroll + ",remove:" + remove + ",position:" + position + ",size:" + size);
        // Nothing scrolls while auto-scroll is off or before an adapter is set; while paused the
        // scroll is saved for resume().
        if (autoScroll) {
            if (recyclerView.getAdapter() == null) return;
            if (resumed) {
                if (remove) {
                    recyclerView.scrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(position);
                }
            } else {
                if (!pendingScroll) pendingScroll = true;
            }
        }
    }

    public List<RoomMsgBean> getMessages() {
        return messages;
    }

    /**
     * Small window uses 10 dp. Otherwise the large-chat layout gets half the screen height minus
     * 80 dp (e.g. 2000 px at density 3 gives 1000 - 240 = 760 px), and the normal layout gets 170
     * dp; both reset the top margin.
     */
    public void updateLayoutHeight(boolean isSmallWindow) {
        if (isSmallWindow) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.height = ScreenUtil.dip2px(10.0f);
            recyclerView.setLayoutParams(params);
        } else {
            if (RoomManager.getInstance().isLargeChatLayout()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                params.topMargin = 0;
                params.height = (int) (ScreenMetrics.screenHeight / 2f) - ScreenUtil.dip2px(80);
                recyclerView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                params.topMargin = 0;
                params.height = ScreenUtil.dip2px(170);
                recyclerView.setLayoutParams(params);
            }
        }
    }

    public void setPkLayoutVisible(boolean pkVisible) {
        // Has no effect in the large-chat layout.
        if (RoomManager.getInstance().isLargeChatLayout()) return;
        // With PK shown, the list sits below the PK layout with a 5 dp margin and wraps its
        // content; hiding PK restores 170 dp with no margin.
        if (pkVisible) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.room_pk_layout);
            params.topMargin = ScreenUtil.dip2px(5);
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.topMargin = 0;
            params.height = ScreenUtil.dip2px(170);
            recyclerView.setLayoutParams(params);
        }
        // If the list reports being at the bottom, it is scrolled to the last item again.
        if (adapter != null && isAtBottom(recyclerView)) recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
}
