/*
 * Turns the panel's message list into RecyclerView rows, each drawn by a MsgViewHolderBase
 * subclass chosen from the message's attachment. View types are indexes into a list of holder
 * classes that getItemViewType fills as it meets them, and onCreateViewHolder builds the class at
 * that index by reflection. Binding shows the time above the first row and above any message more
 * than TIME_GAP after the previous one. The adapter also owns one countdown timer per message
 * uuid; holders get them through getCountDownTimer and the panel stops them all with cancelTimers.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the NetEase NIM UIKit's MsgAdapter (outside code): the message list's adapter. Each message is
 * shown by the view holder registered for its attachment (NimUIKit.registerMsgItemViewHolder), a text row when
 * none is.
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {
    /** A gap longer than this between two messages shows the time above the later one. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    /**
     * Callbacks a holder hands to getCountDownTimer; the timer forwards its ticks and its finish
     * to them.
     */
    public interface CountDownTimerListener {
        void onFinish();

        void onTick(long millisUntilFinished);
    }

    /**
     * Implemented by MessageListPanel; holders reach it through getEventListener.
     */
    public interface ViewHolderEventListener {
        void onAudioPlay();

        void showQuweiLayout();

        void onGiftItemClick(int giftId, int count);

        void updateEnergyQMDBeanCoin(int coin);

        void onAVChatItemClick(MediaType mediaType);

        boolean onViewHolderLongClick(View view, IMMessage message);
    }

    /**
     * RecyclerView holder that only carries the row object doing the real work.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase item;

        Holder(MsgViewHolderBase item, View view) {
            super(view);
            this.item = item;
        }
    }

    /**
     * The same list object the panel changes; this adapter only reads it.
     */
    private final List<IMMessage> items;
    private final ViewHolderEventListener eventListener;
    /**
     * Holder classes in the order first seen; a class's index is its view type, and entries are
     * never removed, so the numbers stay fixed for the adapter's life.
     */
    private final List<Class<?>> types = new ArrayList<>();
    /**
     * Running timers by message uuid; a timer removes itself when it finishes.
     */
    private final Map<String, CountDownTimer> timers = new HashMap<>();

    public MsgAdapter(List<IMMessage> items, ViewHolderEventListener eventListener) {
        this.items = items;
        this.eventListener = eventListener;
    }

    public List<IMMessage> getData() {
        return items;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a first message with no registered holder puts MsgViewHolderText at index 0,
        // and a later message whose attachment maps to a new class gets 1; further messages of
        // either kind reuse those numbers.
        Class<?> type = NimUIKit.getMsgItemViewHolder(items.get(position).getAttachment());
        if (type == null) {
            type = MsgViewHolderText.class;
        }
        if (!types.contains(type)) {
            types.add(type);
        }
        return types.indexOf(type);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase item;
        try {
            // newInstance needs an accessible no-argument constructor; any failure becomes an
            // IllegalStateException naming the class.
            item = (MsgViewHolderBase) types.get(viewType).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(types.get(viewType).getName(), e);
        }
        // create inflates the row and keeps this adapter for the holder's later calls.
        return new Holder(item, item.create(this, parent));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        long time = items.get(position).getTime();
        // Example: messages at 10:00 and 10:06 are 6 minutes apart, more than TIME_GAP, so the
        // second shows its time; at 10:00 and 10:04 it would not. Position 0 always shows it, and
        // checking position 0 first keeps position - 1 in range.
        holder.item.bind(items.get(position), position == 0 || time - items.get(position - 1).getTime() > TIME_GAP);
    }

    @Override
    public void onViewRecycled(Holder holder) {
        // Lets the row release what it holds before the holder is reused.
        holder.item.reclaim();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One countdown per message: a new bind stops the one the message had. */
    public CountDownTimer getCountDownTimer(final String uuid, long millisInFuture, long interval, final CountDownTimerListener listener) {
        // Cancelling the uuid's old timer first keeps a rebound row from running two countdowns
        // for the same message.
        CountDownTimer old = timers.remove(uuid);
        if (old != null) {
            old.cancel();
        }
        // The timer is returned unstarted; the caller has to call start on it.
        CountDownTimer timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Leaves the map before notifying, so cancelTimers never touches a timer that has
                // finished.
                timers.remove(uuid);
                listener.onFinish();
            }
        };
        timers.put(uuid, timer);
        return timer;
    }

    public void cancelTimers() {
        // Cancels and forgets every timer; the panel calls this on reload and on destroy.
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }

    /** How much of the message's file is here: all of it once transferred, else none. */
    public float getProgress(IMMessage message) {
        // Only ever 0 or 1, whatever the actual state of the transfer.
        return message.getAttachStatus() == AttachStatusEnum.transferred ? 1f : 0f;
    }
}
