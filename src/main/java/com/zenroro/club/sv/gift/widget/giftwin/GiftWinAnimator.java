/*
 * Spreads wins over the given win rows: a win goes to the first row not showing, otherwise into a
 * FIFO queue. Each row's onHidden callback takes the oldest queued win and adds it again, so that
 * win fills the first free row in array order.
 */
package com.zenroro.club.sv.gift.widget.giftwin;

import android.content.Context;

import java.util.LinkedList;

/**
 * Shows wins one at a time in each of its win rows; the rest wait their turn.
 */
public class GiftWinAnimator {

    /**
     * Empty until setGiftWinLayouts runs, so every win added before that goes into the queue.
     */
    private GiftWinFrameLayout[] layouts = new GiftWinFrameLayout[0];
    private final LinkedList<GiftWinItem> waiting = new LinkedList<>();

    public GiftWinAnimator(Context context) {
    }

    public void setGiftWinLayouts(GiftWinFrameLayout... layouts) {
        this.layouts = layouts;
        for (GiftWinFrameLayout layout : layouts) {
            layout.setOnHidden(new Runnable() {
                @Override
                public void run() {
                    if (!waiting.isEmpty()) {
                        addGiftWin(waiting.poll());
                    }
                }
            });
        }
    }

    public void addGiftWin(GiftWinItem item) {
        for (GiftWinFrameLayout layout : layouts) {
            if (!layout.isShowing()) {
                layout.show(item);
                return;
            }
        }
        waiting.add(item);
    }

    public void release() {
        waiting.clear();
        for (GiftWinFrameLayout layout : layouts) {
            layout.clear();
        }
    }
}
