/*
 * Shows a block of text that can be clipped to a set number of lines, with a toggle label under it
 * that expands or collapses the text. The constructors read collapsedLines and lineSpacing from
 * attributes before initView inflates the layout and wires the toggle. setText waits for the next
 * pre-draw pass to decide on the toggle, because only then has the TextView laid out the text and
 * counted its lines. The expanded flag is shared by that pass, the toggle click handler and
 * setExpand, so a caller that reuses the view should call setExpand before setText.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.circle.HighlightLinkMovementMethod;
import com.tendcloud.dot.DotOnclickListener;


public class ExpandTextView extends LinearLayout {

    private int collapsedLines;
    private int lineSpacing;
    private boolean expanded;

    private TextView contentText;
    private TextView toggleText;

    private OnExpandStatusListener expandStatusListener;

    /**
     * Skips attribute reading, so collapsedLines and lineSpacing stay 0: no line limit is applied
     * and the toggle stays hidden for any text.
     */
    public ExpandTextView(Context context) {
        super(context);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    public TextView getContentText() {
        return contentText;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Only stores the flag; the visible state catches up at the next setText pre-draw pass, not
     * immediately.
     */
    public void setExpand(boolean expand) {
        expanded = expand;
    }

    public void setExpandStatusListener(OnExpandStatusListener espandStatusListener) {
        this.expandStatusListener = espandStatusListener;
    }

    public void setText(CharSequence text) {
        // The line count is only known after layout, so the check runs once in a pre-draw listener
        // that removes itself on its first call; returning true lets that frame draw.
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = contentText.getLineCount();
                // The toggle appears only when collapsedLines is set and the text needs more than
                // collapsedLines lines. The stored expanded flag picks the state, so a reused view
                // keeps the state set by setExpand.
                if (collapsedLines > 0 && lineCount > collapsedLines) {
                    if (expanded) {
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        toggleText.setText("收起");
                    } else {
                        contentText.setMaxLines(collapsedLines);
                        toggleText.setText("全文");
                    }
                    toggleText.setVisibility(VISIBLE);
                } else {
                    toggleText.setVisibility(GONE);
                }
                return true;
            }
        });
        contentText.setText(text);
        contentText.setMovementMethod(new HighlightLinkMovementMethod(getResources().getColor(R.color.transparent)));
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.ExpandTextView, 0, 0);
        try {
            // Defaults to 3 lines when the attribute is absent; an explicit 0 or negative value
            // turns off both the limit and the toggle. Spacing defaults to 0 px, which initView
            // treats as no extra spacing.
            collapsedLines = typedArray.getInt(R.styleable.ExpandTextView_etv_collapsedLines, 3);
            lineSpacing = typedArray.getDimensionPixelOffset(R.styleable.ExpandTextView_etv_lineSpacing, 0);
        } finally {
            typedArray.recycle();
        }
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Inflates into this view, so the layout must contain the contentText and textPlus ids
        // that the next lines look up.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_magic_text, this);
        contentText = (TextView) findViewById(R.id.contentText);
        if (collapsedLines > 0) {
            contentText.setMaxLines(collapsedLines);
        }
        if (lineSpacing > 0) {
            // lineSpacing is added as extra pixels between lines, with the multiplier left at 1.
            contentText.setLineSpacing(lineSpacing, 1.0f);
        }
        toggleText = (TextView) findViewById(R.id.textPlus);
        toggleText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read from the label itself: if it shows the expand label
                // (whitespace trimmed) the text opens fully, otherwise it clips back to
                // collapsedLines.
                if ("全文".equals(toggleText.getText().toString().trim())) {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    toggleText.setText("收起");
                    setExpand(true);
                } else {
                    contentText.setMaxLines(collapsedLines);
                    toggleText.setText("全文");
                    setExpand(false);
                }
                // The listener is told after the flag is updated, so isExpanded inside the
                // callback already matches the new state.
                if (expandStatusListener != null) {
                    expandStatusListener.onExpandStatusChanged(isExpanded());
                }
            }
        }));
    }

    public interface OnExpandStatusListener {

        void onExpandStatusChanged(boolean expandStatus);
    }
}
