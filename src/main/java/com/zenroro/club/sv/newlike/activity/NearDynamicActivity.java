/*
 * Hosts a single NearbyHallFragment under a fixed "附近动态" title with a back button. onCreate
 * inflates the shared activity_recommend layout, then initView sets the title, hands this
 * activity's onClick to the back button through DotOnclickListener, and adds the fragment through
 * addFragment, which commits a fragment transaction.
 */
package com.zenroro.club.sv.newlike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.newlike.fragment.NearbyHallFragment;
import com.tendcloud.dot.DotOnclickListener;

public class NearDynamicActivity extends BaseActivity implements View.OnClickListener {
    public void initView() {
        TextView titleTextView = findViewById(R.id.top_title);
        titleTextView.setText("附近动态");
        RelativeLayout topBackLayout = findViewById(R.id.top_back);
        topBackLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // After a configuration change the fragment manager restores the earlier fragment into
        // this container, so adding only when it is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_recommend_fragment_container) == null) {
            addFragment(NearbyHallFragment.newInstance(), R.id.activity_recommend_fragment_container);
        }
    }

    private void addFragment(Fragment fragment, int layoutId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(layoutId, fragment);
        ft.commit();
        // commit() is asynchronous, so this hint is set before the transaction has attached the
        // fragment.
        fragment.setUserVisibleHint(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

}
