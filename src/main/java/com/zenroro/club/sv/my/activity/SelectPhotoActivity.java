/*
 * Shows a fixed screen by inflating the motion layout in onCreate, with no state, listeners or
 * requests of its own.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;

public class SelectPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_motion);
    }

}
