/*
 * Checks BannerView's timed paging and item removal on a real Activity. The test gives the banner
 * a factory that turns each string into a TextView, sets a mutable list and starts the loop. It
 * then advances the main looper three seconds at a time and reads the inner ViewPager's current
 * page after each step.
 */
package com.zenroro.club.sv.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.base.ui.view.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A started banner pages through its data and wraps to the first page; removing an item drops its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerViewTest {

    @Test
    public void loopsThroughItsPagesAndWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(activity);
        activity.setContentView(banner);
        // Mutable on purpose: removeItem is expected to change this same list, as the assertion on
        // data shows.
        List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c"));
        banner.setBannerFactory(new BannerView.BannerViewFactory<String>() {
            @Override
            public View createView(String item, int position, ViewGroup container) {
                TextView text = new TextView(container.getContext());
                text.setText(item);
                return text;
            }
        });
        banner.setDataList(data);
        banner.startLoop();
        // The paging is read from the banner's first child, expected to be its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            seen[i] = pager.getCurrentItem();
        }
        // Starting at page 0 with three items, each three-second step moves one page: 1, 2, then
        // the wrap to 0, then 1.
        assertEquals("[1, 2, 0, 1]", Arrays.toString(seen));

        // Removing index 0 takes "a" out of the caller's list, and the adapter is left with two
        // pages.
        banner.removeItem(0);
        assertEquals(Arrays.asList("b", "c"), data);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
