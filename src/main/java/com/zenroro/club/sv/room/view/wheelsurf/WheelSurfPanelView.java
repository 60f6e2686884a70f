/*
 * Runs a twelve-cell prize wheel by stepping a focus highlight from cell to cell until it lands on
 * a target gift. setGifts fills the cells, and startSpin starts a SpinTimer thread that sleeps
 * getInterruptTime() ms between ticks. On each tick the thread sends a message to SpinHandler,
 * which calls advanceFocus on the handler's thread. setTargetGifts applies the target no sooner
 * than 1500 ms after the spin began. From then on getInterruptTime slows the ticks to 300 ms, and
 * advanceFocus blinks the landing cell and opens the award dialog.
 */
package com.zenroro.club.sv.room.view.wheelsurf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.WheelSurfGift;
import com.zenroro.club.sv.dialog.award.WheelSurfAwardDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class WheelSurfPanelView extends FrameLayout {

    /**
     * Cells in focus order, filled by bindItems; setGifts reads gifts by index up to 11, so the
     * list it gets needs at least twelve entries.
     */
    private WheelSurfItemView[] items = new WheelSurfItemView[12];
    private int focusIndex = 0;
    private int targetGiftId = 0;
    /**
     * Set by startSpin and cleared by the selection callback, by setGifts, or when an empty target
     * has no id-0 cell; isSpinning also reports true while the timer thread runs.
     */
    private boolean spinning = false;
    /**
     * True once a target has been applied; the slowdown in getInterruptTime and the match in
     * isLanding both depend on it.
     */
    private boolean ready = false;
    /**
     * Tick delay in ms: 30 while spinning freely, then growing in 54 ms steps up to 300 once
     * ready.
     */
    private int interruptDelay = 30;
    private Context context;
    private int pickType;

    /**
     * A Handler built without a Looper uses the constructing thread's Looper, so advanceFocus runs
     * there even though SpinTimer sends from its own thread.
     */
    private final SpinHandler handler = new SpinHandler(this);
    private SpinTimer spinTimer = null;
    private long lastSpinTime;

    private List<WheelSurfGift> gifts;

    public WheelSurfPanelView(Context context) {
        this(context, null);
    }

    public WheelSurfPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelSurfPanelView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        this.context = context;

        inflate(context, R.layout.wheel_surf_panel_layout, this);

        bindItems();
    }

    public boolean isSpinning() {
        return spinning || (spinTimer != null && spinTimer.isRunning());
    }

    public void startSpin() {
        spinning = true;
        pickType = 0;
        gifts = null;

        ready = false;
        interruptDelay = 30;

        // cancel only clears the old thread's flag; that thread ends at its next wake-up without
        // sending a message, so a new one can start at once.
        if (spinTimer != null) {
            spinTimer.cancel();
        }
        spinTimer = null;
        spinTimer = new SpinTimer(this, handler);
        spinTimer.start();

        // setTargetGifts measures its 1500 ms minimum from this time.
        lastSpinTime = System.currentTimeMillis();
    }

    public void stopSpin() {
        stopTimer();
    }

    public void setTargetGifts(final List<WheelSurfGift> gifts, final int pickType) {
        // Ensures at least 1500 ms of fast spinning: a target that arrives 400 ms after startSpin
        // is applied 1100 ms later, and one that arrives after 2000 ms is applied at once.
        long delta = 1500 - (System.currentTimeMillis() - lastSpinTime);
        if (delta < 0) {
            delta = 0;
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty or null list targets gift id 0, so the wheel can only land on a
                    // cell whose id is 0; with no such cell the turn ends where the focus is.
                    if (gifts == null || gifts.size() == 0) {
                        targetGiftId = 0;
                        WheelSurfPanelView.this.pickType = 0;
                        WheelSurfPanelView.this.gifts = null;
                        boolean zeroCell = false;
                        for (WheelSurfItemView item : items) {
                            zeroCell |= item.getGiftId() == 0;
                        }
                        if (!zeroCell) {
                            stopTimer();
                            spinning = false;
                            return;
                        }
                    } else {
                        // Only the first gift's id steers the wheel; the whole list and pickType
                        // go to the award dialog.
                        targetGiftId = gifts.get(0).getGiftid();
                        WheelSurfPanelView.this.pickType = pickType;
                        WheelSurfPanelView.this.gifts = gifts;
                    }

                    ready = true;
                }
            }, delta);
        }
    }

    public void setGifts(List<WheelSurfGift> gifts) {
        // Cell i gets gift i, so the gift order follows the focus order in items, not the layout
        // ids.
        for (int i = 0; i < items.length; i++) {
            items[i].setInfo(gifts.get(i).getGiftid(),
                    gifts.get(i).getPic(),
                    gifts.get(i).getName(),
                    gifts.get(i).getType());
        }

        // Resets the highlight to cell 0; the clear is skipped when focusIndex is already 0,
        // because that cell is refocused next.
        if (focusIndex > 0) {
            items[focusIndex].setFocus(false);
        }
        items[0].setFocus(true);
        focusIndex = 0;

        // isSpinning still returns true while a timer thread is running.
        spinning = false;
    }

    private void advanceFocus() {
        // The post-increment keeps the old index in focusTmp, and the wrap takes index 11 back to
        // 0.
        int focusTmp = focusIndex++;

        if (focusIndex >= items.length) {
            focusIndex = 0;
        }

        items[focusTmp].setFocus(false);
        items[focusIndex].setFocus(true);

        // Landing needs ready, the full 300 ms delay and a match between the focused cell and the
        // target; cancelling here, together with the isLanding check in SpinTimer, stops the focus
        // on this cell.
        if (isLanding() && spinTimer != null) {
            items[focusIndex].setSelect(new SelectListener() {
                @Override
                public void onSelected() {
                    new WheelSurfAwardDialog(context, gifts, pickType).show();
                    // spinning turns false only after the roughly 800 ms blink ends and the dialog
                    // is shown, so isSpinning stays true through the blink.
                    spinning = false;
                }
            });
            spinTimer.cancel();
        }
    }

    private void bindItems() {
        WheelSurfItemView item1 = findViewById(R.id.wheel_surf_item1);
        WheelSurfItemView item2 = findViewById(R.id.wheel_surf_item2);
        WheelSurfItemView item3 = findViewById(R.id.wheel_surf_item3);
        WheelSurfItemView item4 = findViewById(R.id.wheel_surf_item4);
        WheelSurfItemView item5 = findViewById(R.id.wheel_surf_item5);
        WheelSurfItemView item6 = findViewById(R.id.wheel_surf_item6);
        WheelSurfItemView item7 = findViewById(R.id.wheel_surf_item7);
        WheelSurfItemView item8 = findViewById(R.id.wheel_surf_item8);
        WheelSurfItemView item9 = findViewById(R.id.wheel_surf_item9);
        WheelSurfItemView item10 = findViewById(R.id.wheel_surf_item10);
        WheelSurfItemView item11 = findViewById(R.id.wheel_surf_item11);
        WheelSurfItemView item12 = findViewById(R.id.wheel_surf_item12);

        // Items in the order the focus moves through them
        items[0] = item1;
        items[1] = item2;
        items[2] = item3;
        items[3] = item4;
        // Items past index 3 are not in id order, so index i and wheel_surf_item(i+1) differ from
        // here on.
        items[4] = item6;
        items[5] = item8;
        items[6] = item12;
        items[7] = item11;
        items[8] = item10;
        items[9] = item9;
        items[10] = item7;
        items[11] = item5;
    }

    private boolean isLanding() {
        // Needs exactly 300, which getInterruptTime reaches through its clamp.
        return ready && interruptDelay >= 300 && targetGiftId == items[focusIndex].getGiftId();
    }

    /**
     * Compares plain index distance with no wrap-around: target 8 with focus 3 gives true, target
     * 1 with focus 8 gives false. If no cell holds the target, targetIndex stays 0.
     */
    private boolean isHalfTurnAway() {
        int idx = focusIndex;
        int targetIndex = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getGiftId() == targetGiftId) {
                targetIndex = i;
                break;
            }
        }
        return Math.abs(targetIndex - idx) == 5;
    }

    // Once the result is known, slow down step by step up to the maximum delay
    private long getInterruptTime() {
        if (ready) {
            // The first increase waits until the focus is five cells from the target; after that
            // the delay is above 30, so it grows on every tick: 84, 138, 192, 246, 300.
            if (interruptDelay > 30 || isHalfTurnAway()) {
                interruptDelay += 54;
            }

            // Starting from 30 and adding 54, the delay hits 300 exactly, so the clamp only
            // matters if interruptDelay was already above 300.
            if (interruptDelay > 300) {
                interruptDelay = 300;
            }
        }
        return interruptDelay;
    }

    private void stopTimer() {
        if (spinTimer != null) {
            spinTimer.cancel();
        }
        spinTimer = null;

        // Turns off the slowdown and landing until the next setTargetGifts callback sets ready
        // again.
        ready = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onWindowAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the thread so it sends no more ticks after the view leaves the window.
        stopTimer();

        super.onDetachedFromWindow();
    }

    private void onWindowAttached() {
    }

    /**
     * Holds the panel weakly, so a queued message does not keep the view alive.
     */
    private static class SpinHandler extends Handler {
        private WeakReference<WheelSurfPanelView> panelRef;

        SpinHandler(WheelSurfPanelView panelView) {
            panelRef = new WeakReference<>(panelView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (panelRef != null) {
                panelRef.get().advanceFocus();
            }
        }
    }

    /**
     * Paces the wheel on its own thread, calling getInterruptTime and isLanding directly; focus
     * changes go through the handler instead.
     */
    private static class SpinTimer extends Thread {
        private WeakReference<WheelSurfPanelView> panelRef;
        private SpinHandler handler;
        /**
         * volatile so the loop sees a cancel() made from the main thread without extra locking.
         */
        private volatile boolean running = true;

        SpinTimer(WheelSurfPanelView panelView, SpinHandler handler) {
            panelRef = new WeakReference<>(panelView);
            this.handler = handler;
            running = true;
        }

        public boolean isRunning() {
            return running;
        }

        public void cancel() {
            running = false;
        }

        @Override
        public void run() {
            super.run();

            while (running && panelRef != null) {
                try {
                    // The delay is read just before each sleep, so a change to interruptDelay
                    // applies from the next tick.
                    sleep(panelRef.get().getInterruptTime());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stops without another tick once landed or cancelled, so the focus does not move
                // past the target.
                if (!running || panelRef.get().isLanding()) {
                    break;
                }

                if (handler != null) {
                    // The message content is ignored; each message moves the focus one cell.
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }
}
