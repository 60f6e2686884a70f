/*
 * Shows one gift row and tracks the item in it; a null item means the row is free. show either
 * starts a new item or, for the same sender and gift, adds to the shown count. Each call restarts
 * a three-second hide timer posted on the view. When the timer fires, the row hides and runs the
 * onHidden callback its animator set, while clear hides without running it.
 */
package com.zenroro.club.sv.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.util.ImageLoader;

/**
 * A gift row: the sender's avatar and name, the gift's text and picture and "x count". It shows for
 * three seconds after the last gift it took, then hides and tells its animator.
 */
public class GiftFrameLayout extends FrameLayout {

    static final long SHOW_MILLIS = 3000;

    private final ImageView avatarView;
    private final TextView textView;
    private final ImageView giftView;
    private final TextView countView;
    private GiftItem item;
    private Runnable onHidden;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            item = null;
            setVisibility(GONE);
            if (onHidden != null) {
                onHidden.run();
            }
        }
    };

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new ImageView(context);
        textView = new TextView(context);
        giftView = new ImageView(context);
        countView = new TextView(context);
        // 36 dp in pixels for the avatar and gift pictures, for example 72 px at density 2.0.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        row.addView(avatarView, size, size);
        row.addView(textView);
        row.addView(giftView, size, size);
        row.addView(countView);
        addView(row);
        setVisibility(GONE);
    }

    void setOnHidden(Runnable onHidden) {
        this.onHidden = onHidden;
    }

    boolean isShowing() {
        return item != null;
    }

    boolean isShowing(GiftItem other) {
        return item != null && item.isSameAs(other);
    }

    void show(GiftItem gift) {
        if (isShowing(gift)) {
            // Merges into the stored item: a row at x2 that gets the same gift with giftNum 3
            // shows x5. The incoming item itself is not kept.
            item.giftNum += gift.giftNum;
        } else {
            item = gift;
            ImageLoader.loadCircle(avatarView, gift.avatar);
            ImageLoader.loadImage(giftView, gift.giftUrl);
            textView.setText(gift.nickname + " " + gift.text);
        }
        countView.setText("x" + item.giftNum);
        setVisibility(VISIBLE);
        // Removing the pending hide before posting it again keeps the row up until three seconds
        // after the latest gift rather than the first.
        removeCallbacks(hide);
        postDelayed(hide, SHOW_MILLIS);
    }

    void clear() {
        removeCallbacks(hide);
        item = null;
        setVisibility(GONE);
    }
}
