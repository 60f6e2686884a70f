/*
 * Holds one text view found by id in the item layout, for callers to set its text and clicks.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;

public class SweetButtonHolder extends RecyclerView.ViewHolder{

    public TextView sweetButton;

    public SweetButtonHolder(View itemView) {
        super(itemView);
        sweetButton = (TextView)itemView.findViewById(R.id.activity_userinfo_sweet_btn);
    }

}
