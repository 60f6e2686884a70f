/*
 * Holds exactly ten GiftSelectNumItemLayout rows from a fixed layout. It sends each row's click to
 * a GiftNumPopup listener along with the row's position, and highlights the row whose gift count
 * matches a requested number. The rows are looked up once at construction, and every later method
 * iterates over all ten.
 */
package com.zenroro.club.sv.room.view.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

public class GiftSelectNumLayout extends LinearLayout {

    /**
     * The array length of 10 matches the ten ids bound in initViews; each loop dereferences every
     * slot, so each id must resolve to a view.
     */
    private GiftSelectNumItemLayout[] itemViews = new GiftSelectNumItemLayout[10];

    public GiftSelectNumLayout(Context context) {
        super(context);
        initViews(context);
    }

    public GiftSelectNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GiftSelectNumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public GiftSelectNumLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * index is a per-iteration final copy, so each click reports its own position from 0 to 9
     * together with that row's view; the listener is invoked without a null check.
     */
    public void setGiftOnItemClickListener(final GiftNumPopup.GiftItemClickListener listener) {
        for (int i = 0; i < itemViews.length; i++) {
            final int index = i;
            itemViews[index].setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(index, itemViews[index]);
                }
            }));
        }
    }

    /**
     * Matching is by gift count, not position. Any row whose count equals num is highlighted,
     * duplicate counts light up several rows, and a count that matches nothing clears every row.
     * For example, a match at i=0 gets top rounding and a match at i=9 gets bottom rounding.
     */
    public void setSelectIndex(int num) {
        for (int i = 0; i < itemViews.length; i++) {
            if (itemViews[i].getGiftNum() == num) {
                itemViews[i].setSelect(i == 0, i == itemViews.length - 1);
            }else {
                itemViews[i].setSelectNone();
            }
        }
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_select_num_layout, this, true);
        itemViews[0] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num1);
        itemViews[1] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num2);
        itemViews[2] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num3);
        itemViews[3] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num4);
        itemViews[4] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num5);
        itemViews[5] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num6);
        itemViews[6] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num7);
        itemViews[7] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num8);
        itemViews[8] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num9);
        itemViews[9] = (GiftSelectNumItemLayout) view.findViewById(R.id.gift_select_num10);
    }
}
