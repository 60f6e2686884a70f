/*
 * Caps a RecyclerView's height at a dimension read from the mhrv_maxHeight layout attribute. The
 * cap is applied in onMeasure. When the attribute is missing, the list measures normally.
 */
package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;

/**
 * 限定高度的RecyclerView，最大高度从布局属性中读取
 */

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * 0 means no cap. It stays 0 with the one-argument constructor, because that constructor reads
     * no attributes.
     */
    private int maxHeight; // 最大高度

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaxHeightRecyclerView);

        // The current value, 0, is the default when the attribute is missing. match_parent or
        // wrap_content come back as negative constants, which the onMeasure check treats as no
        // cap.
        maxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_mhrv_maxHeight, maxHeight);

        // don't forget this
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec = heightMeasureSpec;
        // The parent's height spec is replaced outright. For example, with maxHeight 300px,
        // content 500px tall measures 300, while content 120px tall stays 120.
        if(maxHeight > 0)
            measureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
}
