/*
 * Builds a RelativeLayout whose children come from room_player_cache_layout. Every constructor
 * chains to the three-argument one, so inflation runs exactly once whether the view is created in
 * code or from XML.
 */
package com.zenroro.club.sv.room.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;

public class RoomPlayerCacheLayout extends RelativeLayout {

    public RoomPlayerCacheLayout(Context context) {
        this(context, null);
    }

    public RoomPlayerCacheLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomPlayerCacheLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Passing this as the root attaches the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.room_player_cache_layout, this);
    }
}
