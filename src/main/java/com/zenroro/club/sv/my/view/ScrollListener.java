package com.zenroro.club.sv.my.view;

/**
 * Scroll callbacks of ObservableScrollView: every offset change, the start and end of a scroll,
 * and the scrolling state (true at the start, false at the end).
 */
public interface ScrollListener {

    void onScrollChanged(int y, int oldy);

    void onScrollStart();

    void onScrollEnd();

    void onScrollStateChanged(boolean scrolling);
}
