/*
 * Defines one gift-count row, built from a background image, a number label and a tips label. The
 * count and tip come from the gsn_* XML attributes. GiftSelectNumLayout reads getGiftNum to decide
 * which row is highlighted, and then calls setSelect or setSelectNone to style it.
 */
package com.zenroro.club.sv.room.view.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

public class GiftSelectNumItemLayout extends LinearLayout {

    private Context context;

    private ImageView bgView;
    private TextView numView;
    private TextView tipsView;

    private int giftNum;
    private String tips;

    public GiftSelectNumItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public GiftSelectNumItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GiftSelectNumItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public GiftSelectNumItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Attributes are read before inflation so the labels can be filled straight away. The gsn_last
     * and gsn_selected values are read but not stored.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // When the view is built from code without attributes, giftNum stays 0 and tips stays
        // null.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GiftSelectNum);
            giftNum = ta.getInteger(R.styleable.GiftSelectNum_gsn_num, 1);
            tips = ta.getString(R.styleable.GiftSelectNum_gsn_tips);
            ta.getBoolean(R.styleable.GiftSelectNum_gsn_last, false);
            ta.getBoolean(R.styleable.GiftSelectNum_gsn_selected, false);
            ta.recycle();
        }

        // With attachToRoot true, the item layout's children become children of this LinearLayout,
        // and the returned view is this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.gift_select_num_item_layout, this, true);

        bgView = (ImageView) view.findViewById(R.id.gift_select_num_item_bg);
        numView = (TextView) view.findViewById(R.id.gift_select_num_item_num);
        tipsView = (TextView) view.findViewById(R.id.gift_select_num_item_tips);

        setNumText(giftNum);
        setTipsText(tips);
    }

    /**
     * Returns the count from the XML attribute. setNumText changes only the label, so matching in
     * GiftSelectNumLayout always uses this value.
     */
    public int getGiftNum() {
        return giftNum;
    }

    public void setNumText(int num) {
        numView.setText(num + "");
    }

    public void setBgType(boolean bright_off, boolean bright_bottom) {
    }

    /**
     * Text turns black and the background turns yellow, with corner rounding chosen by position. A
     * row that is both first and last gets all corners rounded, the first row gets top corners,
     * the last row gets bottom corners, and middle rows get a plain colour.
     */
    public void setSelect(boolean isTop, boolean isBottom) {
        numView.setTextColor(context.getResources().getColor(R.color.black));
        tipsView.setTextColor(context.getResources().getColor(R.color.black));
        if (isTop && isBottom) {
            bgView.setImageResource(R.drawable.shape_rect_corners_5_ffeb45);
        }else if (isTop) {
            bgView.setImageResource(R.drawable.shape_rect_corners_5_ffeb45_top);
        }else if (isBottom) {
            bgView.setImageResource(R.drawable.shape_rect_corners_5_ffeb45_bottom);
        }else {
            bgView.setImageResource(R.color.color_ffeb45);
        }
    }

    /**
     * Reverts the row to the unselected look, with gray text and a transparent background.
     */
    public void setSelectNone() {
        numView.setTextColor(context.getResources().getColor(R.color.gray_99));
        tipsView.setTextColor(context.getResources().getColor(R.color.gray_99));
        bgView.setImageResource(R.color.transparent_background);
    }

    /**
     * A null or empty tip leaves the label's current text, which may be the layout default,
     * unchanged.
     */
    public void setTipsText(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }
    }

}
