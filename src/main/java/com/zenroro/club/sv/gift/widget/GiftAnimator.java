package com.zenroro.club.sv.gift.widget;

import android.content.Context;

import java.util.LinkedList;

/**
 * Plays gifts in a few gift rows: a gift joins the row showing the same sender's same gift, else
 * takes a free row, else waits for one.
 */
public class GiftAnimator {

    private GiftFrameLayout[] layouts = new GiftFrameLayout[0];
    private final LinkedList<GiftItem> waiting = new LinkedList<>();

    public GiftAnimator(Context context) {
    }

    public void setGiftLayouts(GiftFrameLayout... layouts) {
        this.layouts = layouts;
        for (GiftFrameLayout layout : layouts) {
            layout.setOnHidden(new Runnable() {
                @Override
                public void run() {
                    if (!waiting.isEmpty()) {
                        addGift(waiting.poll());
                    }
                }
            });
        }
    }

    public void addGift(GiftItem item) {
        for (GiftFrameLayout layout : layouts) {
            if (layout.isShowing(item)) {
                layout.show(item);
                return;
            }
        }
        for (GiftFrameLayout layout : layouts) {
            if (!layout.isShowing()) {
                layout.show(item);
                return;
            }
        }
        waiting.add(item);
    }

    public void release() {
        waiting.clear();
        for (GiftFrameLayout layout : layouts) {
            layout.clear();
        }
    }
}
