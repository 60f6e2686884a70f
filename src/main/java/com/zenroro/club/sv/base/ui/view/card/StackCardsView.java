/*
 * Keeps up to three card views in cards[], index 0 on top, and rebuilds its children from the
 * adapter when the adapter, item size or data change. A drag begins in onInterceptTouchEvent once
 * sideways movement passes the touch slop. onTouchEvent then moves and tilts the top card, and on
 * release either flies it out through swipeCard or springs it back. The swiping flag blocks
 * touches and further swipes until the fly-out ends. Removing the item and notifying the adapter
 * then rebuilds the stack.
 */
package com.zenroro.club.sv.base.ui.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zenroro.club.sv.base.ui.view.card.adapter.CardStackAdapter;

/**
 * A stack of cards, the adapter's first item on top and up to two more peeking out below it. The
 * top card follows a finger sideways; let go past a third of the card width, or swipeCard(), and it
 * flies out to that side and the listener hears onCardSwiped with the direction (1 left, 2 right).
 * While dragged, onCardDragging reports how far (0..1) and to which side.
 */
public class StackCardsView extends FrameLayout {

    private static final int SWIPE_LEFT = 1;
    private static final int SWIPE_RIGHT = 2;
    private static final int VISIBLE_CARDS = 3;

    public interface CardSwipeListener {
        void onCardSwiped(int direction);

        void onCardDragging(View view, float alpha, int direction);
    }

    private CardStackAdapter adapter;
    private CardSwipeListener swipeListener;
    private int itemWidth = LayoutParams.MATCH_PARENT;
    private int itemHeight = LayoutParams.MATCH_PARENT;
    /**
     * Views kept per position and passed back to the adapter as convertView on each rebuild.
     */
    private final View[] cards = new View[VISIBLE_CARDS];
    private final int touchSlop;
    private float downX;
    private boolean dragging;
    private boolean swiping;

    public StackCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CardStackAdapter adapter) {
        this.adapter = adapter;
        adapter.setCardsView(this);
        rebuildCards();
    }

    public void setSwipeListener(CardSwipeListener listener) {
        swipeListener = listener;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        rebuildCards();
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        rebuildCards();
    }

    /** Lays out the first cards of the adapter again, reusing their views. */
    public void rebuildCards() {
        removeAllViews();
        // At most three children are created, however many items the adapter holds.
        int count = adapter == null ? 0 : Math.min(adapter.getItemCount(), VISIBLE_CARDS);
        // Cards are added from the deepest up, so position 0 is added last and drawn on top.
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, cards[i], this);
            cards[i] = card;
            card.setTranslationX(0);
            card.setRotation(0);
            // Each deeper card sits 8 dp lower and is 5% smaller; for example, position 2 is 16 dp
            // down at a scale of 0.9.
            card.setTranslationY(i * getResources().getDisplayMetrics().density * 8);
            card.setScaleX(1 - i * 0.05f);
            card.setScaleY(1 - i * 0.05f);
            addView(card, new LayoutParams(itemWidth, itemHeight, Gravity.CENTER));
        }
    }

    private View getTopCard() {
        // Checking the count keeps an old cards[0] from being dragged or swiped once the adapter
        // is empty.
        return adapter == null || adapter.getItemCount() == 0 ? null : cards[0];
    }

    /** Flies the top card out to the side given (1 left, 2 right). */
    public void swipeCard(int direction) {
        final View top = getTopCard();
        if (top == null || swiping) {
            return;
        }
        swiping = true;
        // The card's own width plus the parent's width carries it past the edge from its centred
        // place.
        float distance = getWidth() + top.getWidth();
        top.animate().translationX(direction == SWIPE_LEFT ? -distance : distance)
                .rotation(direction == SWIPE_LEFT ? -20 : 20)
                .setDuration(250)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        swiping = false;
                        // Clearing the slot makes the next rebuild ask the adapter for a new view
                        // at position 0 instead of reusing the swiped one.
                        cards[0] = null;
                        if (swipeListener != null) {
                            swipeListener.onCardSwiped(direction);
                        }
                    }
                }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !swiping && getTopCard() != null
                && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        // Once this returns true, the parent takes over the gesture and the card receives CANCEL;
        // a false result leaves taps to the card.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getTopCard();
        if (top == null || swiping) {
            return false;
        }
        // dx is measured from downX, which onInterceptTouchEvent set, because the DOWN event
        // usually went to the card.
        float dx = event.getX() - downX;
        int direction = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                // The tilt grows with distance: dragging a full card width turns the card 20
                // degrees.
                top.setRotation(dx / top.getWidth() * 20);
                if (swipeListener != null) {
                    // Progress reaches 1 at a third of the width; on a 300 px card, 50 px gives
                    // 0.5 and 100 px or more gives 1.
                    swipeListener.onCardDragging(top, Math.min(1f, Math.abs(dx) / (top.getWidth() / 3f)), direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // CANCEL never swipes, even past the threshold, so an interrupted gesture always
                // springs back.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > top.getWidth() / 3f) {
                    swipeCard(direction);
                } else {
                    top.animate().translationX(0).rotation(0).setDuration(200).start();
                    if (swipeListener != null) {
                        // Zero tells listeners the card has returned, so they can reset any drag
                        // feedback.
                        swipeListener.onCardDragging(top, 0, direction);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
