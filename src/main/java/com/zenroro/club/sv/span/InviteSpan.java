/*
 * A text span that, when tapped, opens the web-page activity with the invite title and passes the
 * given hall-master data string along as an extra.
 */
package com.zenroro.club.sv.span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenroro.club.sv.live.activity.H5WebViewActivity;

/**
 * 邀请有礼
 */
public class InviteSpan extends ClickableSpan {

    /**
     * Held for the span's lifetime and used as both the source of the intent and the starter of
     * the activity.
     */
    private Context context;
    private String hallMasterData;

    public InviteSpan(Context context, String hallMasterData) {
        this.context = context;
        this.hallMasterData = hallMasterData;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("title", "邀请有礼");
        // The string is passed unchanged; the web activity reads it under this key.
        intent.putExtra("hall_master_data", hallMasterData);
        context.startActivity(intent);
    }

}
