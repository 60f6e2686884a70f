/*
 * Rebuilds its children on every setAds call, adding one ImageView per ad. Each image has equal
 * weight, so the ads split the row's width, and each is 70 dp tall with 5 dp side margins. A
 * missing or empty list hides the whole view, and a list with items shows it again. Tapping an
 * image passes that ad's uri type and param to JumpHelper.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.zenroro.club.sv.bean.MyAds;
import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

/**
 * The my tab's ad banners side by side: each shows its image and jumps to its target when tapped.
 */
public class MyAdLayout extends LinearLayout {

    public MyAdLayout(Context context) {
        super(context);
    }

    public MyAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAds(MyAds ads) {
        // The old images are cleared first, so a second call replaces the ads rather than adding
        // to them, including when the new list is empty.
        removeAllViews();
        if (ads == null || ads.getList() == null || ads.getList().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (final MyIcon ad : ads.getList()) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A width of 0 with weight 1 gives each image an equal share: with three ads, each
            // takes a third of the row less its 10 dp of margins.
            LayoutParams lp = new LayoutParams(0, ScreenUtil.dip2px(70), 1);
            lp.leftMargin = lp.rightMargin = ScreenUtil.dip2px(5);
            ImageLoader.loadImage(image, ad.getIcon());
            image.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext() is read when the tap happens and passed weakly wrapped, as
                    // handleJump takes it.
                    JumpHelper.handleJump(new WeakReference<>(getContext()), ad.getUri_type(), ad.getUri_param());
                }
            }));
            addView(image, lp);
        }
        setVisibility(VISIBLE);
    }
}
