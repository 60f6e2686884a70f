/*
 * Checks StackCardsView's swipe reporting with a four-card adapter backed by the mutable cards
 * list. The swipe listener records the direction, removes the top card from the list and notifies
 * the adapter, so the view's topmost child must then show the next item. Swipes come either from
 * swipeCard or from the drag helper. The helper sends horizontal touches through the view and then
 * idles the main looper so fly-away or spring-back animations finish.
 */
package com.zenroro.club.sv.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.view.card.StackCardsView;
import com.zenroro.club.sv.base.ui.view.card.adapter.CardStackAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Swipes report their side (1 left, 2 right); a short drag springs back and reports no swipe. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StackCardsViewTest {

    /**
     * The adapter reads this list directly, so removing from it in the listener is what moves the
     * stack on.
     */
    private final List<String> cards = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
    private final List<Integer> swipes = new ArrayList<>();
    /**
     * Every alpha passed to onCardDragging; the last entry shows the state when dragging ended.
     */
    private final List<Float> dragAlphas = new ArrayList<>();
    private StackCardsView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StackCardsView(activity, null);
        final CardStackAdapter adapter = new CardStackAdapter() {
            @Override
            public int getItemCount() {
                return cards.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                text.setText(cards.get(position));
                return text;
            }
        };
        view.setAdapter(adapter);
        // A fixed 300 x 400 card, so the drag distances below relate to a known width.
        view.setItemWidth(300);
        view.setItemHeight(400);
        // As IMStrangerCardActivity does: the swiped top card leaves the adapter.
        view.setSwipeListener(new StackCardsView.CardSwipeListener() {
            @Override
            public void onCardSwiped(int direction) {
                swipes.add(direction);
                cards.remove(0);
                adapter.notifyItemRemoved(0);
            }

            @Override
            public void onCardDragging(View v, float alpha, int direction) {
                dragAlphas.add(alpha);
            }
        });
        activity.setContentView(view);
        // Running the looper lets the view lay out its cards before any test touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        // Starts at the horizontal centre, moves half of dx and then all of dx, and lifts there,
        // all at y 300 and 10 ms apart.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesReportTheirSide() {
        // Direction 2 is a right swipe. Idling lets the animation end and the listener fire.
        view.swipeCard(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A 200 px left drag on a 300 px card is long enough to count as a swipe, reported as 1.
        drag(-200);
        assertEquals(Arrays.asList(2, 1), swipes);
        assertEquals(Arrays.asList("c", "d"), cards);
        // The last child is the one on top, and after "a" and "b" leave it shows "c".
        assertEquals("c", ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void shortDragSpringsBack() {
        // A 40 px drag is too short to swipe, so the card springs back.
        drag(40);
        assertEquals(0, swipes.size());
        // The last drag report after the spring-back carries alpha 0.
        assertEquals(0f, dragAlphas.get(dragAlphas.size() - 1), 0f);
        assertEquals(4, cards.size());
    }
}
