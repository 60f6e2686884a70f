/*
 * Menu screen for live-stream management with a back bar and two entries. onCreate sets the
 * layout, then initViews binds the views and routes their clicks through DotOnclickListener to
 * onClick. onClick either finishes the screen or starts the room-manager or room-data activity,
 * which opens on top of this one.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.tendcloud.dot.DotOnclickListener;

public class LiveManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private RelativeLayout backLayout;

    private RelativeLayout liveManageLayout;
    private RelativeLayout liveDataLayout;

    /**
     * Must run after setContentView, because every lookup here uses ids from that layout.
     */
    private void initViews(){

        titleText = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);

        titleText.setText(getString(R.string.my_live_manage));
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        liveManageLayout = (RelativeLayout) findViewById(R.id.live_manage_layout);
        liveDataLayout = (RelativeLayout) findViewById(R.id.live_data_layout);

        liveManageLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        liveDataLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

    }

    @Override
    public void onClick(View v) {

        // Clicks from any other id do nothing.
        switch (v.getId()){

            case R.id.top_back:
                finish();
                break;
            case R.id.live_manage_layout:
                startActivity(new Intent(this, LiveRoomManagerActivity.class));
                break;
            case R.id.live_data_layout:
                startActivity(new Intent(this, LiveRoomDataActivity.class));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_manage_layout);
        initViews();
    }
}
