/*
 * Shows the sweet circle feed by placing one SweetCircleFragment into the layout's container,
 * under a top bar with a back button and a publish button. onCreate sets the layout before
 * initView, because initView looks up views from it. A publish click opens a share dialog only
 * when JumpHelper.canAccessFeature(6) allows it. Results sent back to this activity are passed on
 * to the hosted fragment.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.share2.HomeShareDialog;
import com.zenroro.club.sv.newlike.fragment.SweetCircleFragment;
import com.tendcloud.dot.DotOnclickListener;

public class SweetCircleActivity extends BaseActivity implements View.OnClickListener {

    private HomeShareDialog publishDialog;
    private View publicButton;
    private Fragment currentFragment;

    /**
     * Adds the fragment without a back stack entry. The commit is asynchronous, so the visible
     * hint is set while the fragment may not yet be attached.
     */
    private void addFragment(Fragment fragment, int containId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(containId, fragment);
        fragmentTransaction.commit();
        fragment.setUserVisibleHint(true);
    }

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("");
        currentFragment = SweetCircleFragment.newInstance();
        addFragment(currentFragment, R.id.activity_fragment_container);

        ((RelativeLayout) findViewById(R.id.top_back)).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        publicButton = findViewById(R.id.sweet_circle_public_btn);

        publicButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

    }

    /**
     * currentFragment is set in initView, so results are passed on to the feed fragment once
     * onCreate has run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null){
            currentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.sweet_circle_public_btn:
                // If the access check fails, the click does nothing more and no dialog is shown.
                if (!JumpHelper.canAccessFeature(6)){
                    return ;
                }

                // The dialog is built on the first allowed click and reused for later clicks.
                if (publishDialog == null) {
                    publishDialog = new HomeShareDialog(this);
                }
                publishDialog.show();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle);
        initView();
    }
}
