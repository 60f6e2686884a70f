/*
 * A draggable overlay view that hosts the live stream's GL surface from LiveStreamManager. The
 * caller must call setWindowParams with the window's layout params before any drag, because
 * updatePosition writes into those params. On touch, ACTION_DOWN records the grab point,
 * ACTION_MOVE moves the window, and an ACTION_UP within 5 px of the down point asks
 * LiveStreamManager to toggle the floating view. The close button ends the match.
 */
package com.zenroro.club.sv.mission.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.live.stream.LiveStreamManager;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.reflect.Field;

public class GirlVideoMatchFloatingView extends RelativeLayout {
    /**
     * The touch offset is the point inside this view where the finger landed. Subtracting it from
     * the raw position keeps that point under the finger while dragging.
     */
    private float touchOffsetX, touchOffsetY;
    private float rawX, rawY;
	/**
	 * The down position is kept so ACTION_UP can tell a tap from a drag.
	 */
	private float downRawX, downRawY;
	/**
	 * This caches the status bar height, and 0 means it has not been looked up yet.
	 */
	private int statusBarHeight;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private FrameLayout contentLayout;
	private ImageView closeButton;
	
	
	public GirlVideoMatchFloatingView(Context context) {
		super(context);
		initView(context);
	}

	public GirlVideoMatchFloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GirlVideoMatchFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	private void initView(Context ctx) {
		this.context = ctx;
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(ctx).inflate(R.layout.girl_video_match_floating_window, this);

		contentLayout = findViewById(R.id.girl_video_match_float_window_parent);
		closeButton = findViewById(R.id.girl_video_match_float_window_close);
		closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LiveStreamManager.getInstance().endMatch(true);
			}
		}));
		
		// Any exception while adding the GL surface is logged, and the view is left without video.
		try {
			contentLayout.addView(LiveStreamManager.getInstance().getGlSurfaceView());
		} catch (Exception e) {
			LogUtil.getInstance().error(e);
		}
	}

    private void updatePosition() {
        // For example, raw (300, 500) with a grab offset of (40, 20) places the window at x = 260,
        // y = 480.
        layoutParams.x = (int) (this.rawX - this.touchOffsetX);
        layoutParams.y = (int) (this.rawY - this.touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }
    
    public void setWindowParams(WindowManager.LayoutParams params) {
    	layoutParams = params;
    }
    
	private int getStatusBarHeight() {
		// The height is read through reflection on the internal dimen class. If that fails the
		// value stays 0, so the lookup is retried on every call and Y is not adjusted.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The tap check only runs when isFastDoubleClick returns false.
			if (!DoubleUtils.isFastDoubleClick()) {
				float absDownX = Math.abs(downRawX - rawX);
				float absDownY = Math.abs(downRawY - rawY);

				// Movement under 5 px on both axes counts as a tap. For example, down at (100,
				// 200) and up at (103, 198) is a tap, but up at (110, 200) is a drag.
				if (absDownX < 5 && absDownY < 5) {
					// The toggle is posted to the main looper, so it runs after this touch event
					// has been dispatched.
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							LiveStreamManager.getInstance().toggleFloatingView();
						}
					});
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = event.getRawX();
			// Y is taken below the status bar, the same way as in ACTION_MOVE, so the tap check
			// compares values measured on the same basis.
			downRawY = event.getRawY() - getStatusBarHeight();
			rawX = downRawX;
			rawY = downRawY;
			break;

		case MotionEvent.ACTION_MOVE:
			rawX = event.getRawX();
			rawY = event.getRawY() - getStatusBarHeight();
			updatePosition();
			break;
		}
		// Every event is consumed so that the following MOVE and UP events keep coming to this
		// view.
		return true;
	}

	public void clearFloatingViews() {
		// This removes the GL surface, along with any other child, from the content frame.
		contentLayout.removeAllViews();
	}
}
