/*
 * Vertical ViewPager for swiping between rooms that never intercepts gestures starting in a
 * bottom-left zone, leaving them to child views, and that can stop intercepting entirely.
 */
package com.zenroro.club.sv.room.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * 直播间竖向轮播ViewPager
 * 
 */
public class RoomVerticalViewPager extends VerticalViewPager {

	/**
	 * 是否将事件交由自定义滑动控件优先处理
	 */
	private boolean touchInZone = false;
	/**
	 * While true, onInterceptTouchEvent always returns false, so children get every gesture.
	 */
	private boolean forbiddenHand = false;
	/**
	 * The zone starts 250dp above the bottom of the screen and ends 245dp from the left edge; both
	 * are computed once, when the view is created.
	 */
	private float zoneTop = ScreenMetrics.screenHeight - ScreenUtil.dip2px(250);
	private float zoneRight = ScreenUtil.dip2px(245);

	public RoomVerticalViewPager(Context context) {
		this(context, null);
	}

	public RoomVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (forbiddenHand) {
			return false;
		} else {
			int action = ev.getAction() & ev.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				float curY = ev.getY();
				float curX = ev.getX();
				// Decided on ACTION_DOWN and kept for the whole gesture until UP or CANCEL clears
				// it.
				touchInZone = curY >= zoneTop && curX < zoneRight;
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchInZone = false;
				break;
			}
			// Inside the zone the pager never intercepts and super is not called; outside it
			// VerticalViewPager decides.
			if (!touchInZone && super.onInterceptTouchEvent(ev)) {
				return true;
			} else {
				return false;
			}
		}

	}

	public void setForbiddenHand(boolean forbiddenHand) {
		this.forbiddenHand = forbiddenHand;
	}

}
