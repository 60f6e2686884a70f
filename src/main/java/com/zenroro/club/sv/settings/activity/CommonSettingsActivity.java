/*
 * Shows the general settings menu and opens the password change, invite-friends and app settings
 * screens from its rows. initView finds the views, routes the back button and the three rows to
 * onClick, and decides whether the password row is visible. onClick then maps each view id to
 * finish or to the matching screen.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.login.activity.UpdatePasswordActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.user.UserManager;
import com.tendcloud.dot.DotOnclickListener;

public class CommonSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout backLayout;

    private View passwordLayout;
    private MyItemLayout modifyPasswordItem;
    private MyItemLayout invitationItem;
    private MyItemLayout appSettingsItem;

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        passwordLayout = findViewById(R.id.settings_modify_password_layout);
        modifyPasswordItem = (MyItemLayout) findViewById(R.id.settings_modify_password);
        invitationItem = (MyItemLayout) findViewById(R.id.settings_invitation_friends);
        appSettingsItem = (MyItemLayout) findViewById(R.id.settings_app);
        titleView.setText("通用");

        modifyPasswordItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        invitationItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        appSettingsItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // Only users whose level is exactly 1 see the password row. Every other level hides its
        // whole layout, so the row cannot be tapped.
        if (UserManager.getInstance().getLevel() == 1) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered in initView; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_modify_password:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
            case R.id.settings_invitation_friends:
                startActivity(new Intent(this, InvitationFridensAcitivity.class));
                break;
            case R.id.settings_app:
                startActivity(new Intent(this, AppSettingsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_settings);
        initView();
    }
}
