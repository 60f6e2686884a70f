/*
 * Draws one cell of the prize wheel: an icon, a name, an optional type badge and an overlay that
 * marks focus. setInfo fills the cell and records the gift id that the panel compares with its
 * target. setFocus shows or hides the overlay, and setSelect blinks that overlay and then reports
 * through a SelectListener.
 */
package com.zenroro.club.sv.room.view.wheelsurf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.util.ImageLoader;

public class WheelSurfItemView extends FrameLayout {

    private SimpleDraweeView iconView;
    private TextView nameText;
    private ImageView typeImage;
    private View overlayView;
    /**
     * Set by setInfo; it stays 0 until then.
     */
    private int giftId;

    public WheelSurfItemView(Context context) {
        this(context, null);
    }

    public WheelSurfItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelSurfItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        // inflate attaches the layout to this FrameLayout, so the findViewById calls below search
        // inside it.
        inflate(context, R.layout.wheel_surf_item_layout, this);

        iconView = findViewById(R.id.wheel_surf_item_icon);
        nameText = findViewById(R.id.wheel_surf_item_text);
        typeImage = findViewById(R.id.wheel_surf_item_type);
        overlayView = findViewById(R.id.wheel_surf_item_overlay);
    }

    public int getGiftId() {
        return giftId;
    }

    public void setFocus(boolean focus) {
        // INVISIBLE hides the overlay but keeps it in the layout.
        if (overlayView != null)
            overlayView.setVisibility(focus ? VISIBLE : INVISIBLE);
    }

    public void setInfo(int giftId, String iconUrl, String name, int type) {
        this.giftId = giftId;

        // A null iconUrl skips loading and leaves the previous icon in place.
        if (iconUrl != null)
            ImageLoader.loadImage(iconView, iconUrl);

        nameText.setText(name);

        // A type of 0 or below hides the badge; a type above 3 shows the badge with whatever image
        // it held before.
        if (type > 0) {
            typeImage.setVisibility(VISIBLE);
            if (type == 1) {
                typeImage.setImageResource(R.drawable.wheel_surf_item_type1);
            } else if (type == 2) {
                typeImage.setImageResource(R.drawable.wheel_surf_item_type2);
            } else if (type == 3) {
                typeImage.setImageResource(R.drawable.wheel_surf_item_type3);
            }
        } else {
            typeImage.setVisibility(GONE);
        }
    }

    public void setSelect(final SelectListener listener) {
        // Fades the overlay between full and 0.2 alpha in 100 ms passes; repeat count 7 with
        // REVERSE gives 8 passes, ending back at full alpha after about 800 ms, when
        // onAnimationEnd fires.
        Animation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(100);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(7);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With a null listener the blink still runs, but nothing is notified.
                if (listener != null) {
                    listener.onSelected();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        overlayView.startAnimation(animation);
    }
}
