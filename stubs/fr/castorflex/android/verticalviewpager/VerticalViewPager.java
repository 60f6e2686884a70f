// Stand-in for castorflex VerticalViewPager (the served jar is built on the old support-v4 PagerAdapter and cannot
// take AndroidX adapters): an androidx ViewPager whose pages are stacked and swiped vertically.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
    private PageTransformer pageTransformer;
    private final PageTransformer vertical = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
            if (pageTransformer != null) {
                pageTransformer.transformPage(page, position);
            }
        }
    };

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setPageTransformer(false, vertical);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** The transformer runs after the page has been moved into its vertical place. */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        pageTransformer = transformer;
        super.setPageTransformer(reverseDrawingOrder, vertical);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
