package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * A settings row: the title on the left, then on the right a content text, a tips text and an
 * image (a switch or an arrow). The image's own click listener serves the switch rows; the row's
 * click listener serves the rest.
 */
public class MyItemLayout extends LinearLayout {

    /** setRightTips kinds: hidden, a warning (red), plain grey text. */
    public static final int TIPS_NONE = 0;
    public static final int TIPS_WARN = 2;
    public static final int TIPS_TEXT = 4;

    private final TextView titleText;
    private final TextView rightContent;
    private final TextView rightTips;
    private final ImageView rightImg;

    public MyItemLayout(Context context) {
        this(context, null);
    }

    public MyItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.dip2px(15);
        setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        titleText.setTextColor(getResources().getColor(R.color.black));
        // The row's title from the layout (android:text), when it gives one.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleText.setText(a.getText(0));
            a.recycle();
        }
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightContent = new TextView(context);
        rightContent.setTextColor(getResources().getColor(R.color.gray_99));
        rightContent.setVisibility(GONE);
        addView(rightContent);
        rightTips = new TextView(context);
        rightTips.setVisibility(GONE);
        addView(rightTips);
        rightImg = new ImageView(context);
        rightImg.setPadding(pad / 2, 0, 0, 0);
        addView(rightImg);
    }

    public void setTextTitle(String title) {
        titleText.setText(title);
    }

    public void setTextRightContent(String content) {
        rightContent.setText(content);
        rightContent.setVisibility(VISIBLE);
    }

    public void setRightTips(int kind, String tips) {
        if (kind == TIPS_NONE) {
            rightTips.setVisibility(GONE);
            return;
        }
        rightTips.setTextColor(getResources().getColor(kind == TIPS_WARN ? R.color.red : R.color.gray_99));
        rightTips.setText(tips);
        rightTips.setVisibility(VISIBLE);
    }

    public void setRightImg(Drawable drawable) {
        rightImg.setImageDrawable(drawable);
    }

    public void setRightImgClick(View.OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }
}
