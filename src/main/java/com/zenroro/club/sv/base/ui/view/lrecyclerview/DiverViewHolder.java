/*
 * Binds a divider row in a list: the Diver item supplies the height and background color applied
 * to the view found by id. No click listener is passed to the base holder.
 */
package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.view.View;
import android.widget.FrameLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.diver.Diver;

public class DiverViewHolder extends BetterViewHolder{

    private View dividerView;

    public DiverViewHolder(View view) {
        super(view, null);
        dividerView = view.findViewById(R.id.lrecyclerview_diver);
    }

    @Override
    public void bindItem(Visitable visitable, int position) {
        // The cast assumes this holder is only bound to Diver items. The layout-params cast needs
        // the divider's parent to be a FrameLayout.
        Diver diver = (Diver) visitable;
        ((FrameLayout.LayoutParams)dividerView.getLayoutParams()).height = diver.getHeight();
        dividerView.setBackgroundColor(diver.getColor());
    }
}
