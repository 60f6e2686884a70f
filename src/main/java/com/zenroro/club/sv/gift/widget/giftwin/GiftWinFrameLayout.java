/*
 * A row that displays one win at a time, tracked by the showing flag. show builds the text, loads
 * both pictures and posts a three-second hide. The hide clears the flag, hides the view and runs
 * onHidden so the animator can place the next queued win. clear hides without that callback.
 */
package com.zenroro.club.sv.gift.widget.giftwin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.util.ImageLoader;

/**
 * A win row: the winner's head picture, the win's text and the gift's picture, shown for three
 * seconds on a background of its kind.
 */
public class GiftWinFrameLayout extends FrameLayout {

    private final ImageView headView;
    private final TextView textView;
    private final ImageView giftView;
    private boolean showing;
    private Runnable onHidden;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            showing = false;
            setVisibility(GONE);
            if (onHidden != null) {
                onHidden.run();
            }
        }
    };

    public GiftWinFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        headView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        giftView = new ImageView(context);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        row.addView(headView, size, size);
        row.addView(textView);
        row.addView(giftView, size, size);
        addView(row);
        setVisibility(GONE);
    }

    /** 1: a gift's win, 2: a second kind of win in rooms; each on its own colour. */
    public void setGiftBg(int type) {
        // Type 2 takes one colour; every other value, 1 included, takes the other.
        setBackgroundColor(type == 2 ? 0xCC7B3FE4 : 0xCCFF5676);
    }

    void setOnHidden(Runnable onHidden) {
        this.onHidden = onHidden;
    }

    boolean isShowing() {
        return showing;
    }

    void show(GiftWinItem item) {
        StringBuilder text = new StringBuilder();
        // Joins the content of every message that has non-empty content, in list order and with no
        // separator. A null message list gives empty text.
        for (int i = 0; item.messages != null && i < item.messages.size(); i++) {
            RichMessage message = item.messages.get(i);
            if (!TextUtils.isEmpty(message.getContent())) {
                text.append(message.getContent());
            }
        }
        textView.setText(text);
        ImageLoader.loadCircle(headView, item.headPic);
        ImageLoader.loadImage(giftView, item.giftUrl);
        showing = true;
        setVisibility(VISIBLE);
        // show does not check showing itself, so a second call replaces the text and pictures and
        // restarts the three seconds. The animator avoids this by calling it only on rows that are
        // not showing.
        removeCallbacks(hide);
        postDelayed(hide, 3000);
    }

    void clear() {
        // Cancelling the pending hide stops a later hide from running onHidden after release.
        removeCallbacks(hide);
        showing = false;
        setVisibility(GONE);
    }
}
