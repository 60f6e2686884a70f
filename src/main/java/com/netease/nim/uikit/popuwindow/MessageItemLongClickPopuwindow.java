/*
 * Long-press menu for a chat message with copy, delete and more entries. Each tap reports
 * ITEM_COPY, ITEM_DELETE or ITEM_MORE to the registered listener, and the popup stays open after a
 * choice. A touch released above the item container dismisses it.
 */
package com.netease.nim.uikit.popuwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.axiaodiao.huacha.R;

public class MessageItemLongClickPopuwindow extends BasePopupWindow implements View.OnClickListener {

    /** 复制*/
    public static final int ITEM_COPY = 0;
    /** 删除*/
    public static final int ITEM_DELETE = 1;
    /** 更多*/
    public static final int ITEM_MORE = 2;

    private View rootView;
    public OnMessagePopuClickListener onMessagePopuClickListener;

    private View copy;
    private View delete;
    private View more;

    public MessageItemLongClickPopuwindow(Context context) {
        super();
        rootView = LayoutInflater.from(context).inflate(R.layout.message_item_long_click_popu_layout, null);
        setContentView(rootView);

        copy = rootView.findViewById(R.id.message_long_click_puopu_item_copy);
        delete = rootView.findViewById(R.id.message_long_click_puopu_item_delete);
        more = rootView.findViewById(R.id.message_long_click_puopu_item_more);

        copy.setOnClickListener(this);
        delete.setOnClickListener(this);
        more.setOnClickListener(this);

        // No animation and no background drawable are set, and the popup sizes itself to its
        // content.
        setAnimationStyle(0);
        setBackgroundDrawable(null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The container's top is measured in the root view's coordinates, the same space
                // as event.getY(). For example, with top 200, a release at y 150 dismisses the
                // popup, and one at y 250 does not.
                int top = rootView.findViewById(R.id.message_long_click_puopu_item_container).getTop();
                int action = event.getAction();
                int eventY = (int) event.getY();
                if(action == MotionEvent.ACTION_UP && eventY < top) {
                    dismiss();
                }
                // Returning true consumes every touch on the root, down and move included, not
                // only the release that can dismiss.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id to the item constants, and nothing is reported while no listener
        // is set.
        if (v.getId() == R.id.message_long_click_puopu_item_copy) { // 复制
            if (onMessagePopuClickListener != null) {
                onMessagePopuClickListener.click(ITEM_COPY);
            }
        } else if (v.getId() == R.id.message_long_click_puopu_item_delete) { // 删除
            if (onMessagePopuClickListener != null) {
                onMessagePopuClickListener.click(ITEM_DELETE);
            }
        } else if (v.getId() == R.id.message_long_click_puopu_item_more) { // 更多
            if (onMessagePopuClickListener != null) {
                onMessagePopuClickListener.click(ITEM_MORE);
            }
        }
    }

    /**
     * 设置点击回调类，回调后予以需要的操作
     * @param onMessagePopuClickListener - 点击回调类
     */
    public void setOnMessagePopuClickListener(OnMessagePopuClickListener onMessagePopuClickListener) {
        this.onMessagePopuClickListener = onMessagePopuClickListener;
    }

    /**
     * 点击回调类
     * 1. 类型，具体请见本类上的常量
     */
    public interface OnMessagePopuClickListener {
        /**
         * 点击回调
         * @param type - 点击
         */
        public void click(int type);
    }

}
