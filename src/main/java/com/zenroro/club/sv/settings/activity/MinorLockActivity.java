/*
 * Intro screen for the minor lock. The back view closes it, and the confirm button opens
 * MinorLockSetPwdActivity with no extras; that screen reads the missing type as 0, the first
 * password entry.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.tendcloud.dot.DotOnclickListener;

public class MinorLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Called from onCreate after setContentView, because the view lookups need the inflated
     * layout.
     */
    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("未成年人锁");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.ok_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.ok_btn:
                Intent intent = new Intent(MinorLockActivity.this, MinorLockSetPwdActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minor_lock);
        initView();
    }

}
