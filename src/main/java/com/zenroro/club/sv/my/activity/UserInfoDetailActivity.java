/*
 * Hosts one fragment that lists a user's videos or posts, chosen by the "type" extra, for the user
 * given in "touid". initView reuses a fragment already in the container, as after recreation, and
 * adds a new one only when none is there, so fragments are not stacked. Activity results are
 * passed on to the hosted fragment.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.my.fragment.UserInfoVideoShowFragment;
import com.zenroro.club.sv.my.fragment.UserSweetCircleFragment;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 查看用户资料时的视频或动态列表页面
 */
public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    private String targetUid;

    /**
     * The fragment in the container, whether reused or new; it receives forwarded activity
     * results.
     */
    private Fragment currentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_video);
        targetUid=getIntent().getStringExtra("touid");
        initView();
    }

    /**
     * Adds the fragment and commits the transaction, then marks it visible to the user.
     */
    private void addFragment(Fragment fragment, int containerId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commit();
        fragment.setUserVisibleHint(true);
    }

    public void initView() {
        String type = getIntent().getStringExtra("type");
        TextView titleView = (TextView) findViewById(R.id.top_title);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        // The "type" extra must be present, since endsWith is called on it. A value ending in
        // "video" picks the video list; anything else picks the posts list.
        if(type.endsWith("video")) {
            titleView.setText("Ta的视频");
            currentFragment = restored != null ? restored : UserInfoVideoShowFragment.newInstance(targetUid);
            if (restored == null) addFragment(currentFragment, R.id.activity_fragment_container);
        }else{
            titleView.setText("Ta的动态");
            currentFragment = restored != null ? restored : UserSweetCircleFragment.newInstance(targetUid, 1, 1, false);
            if (restored == null) addFragment(currentFragment, R.id.activity_fragment_container);
        }

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.top_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }


    /**
     * Passes every result straight to currentFragment, which initView sets during onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        }
    }
}
