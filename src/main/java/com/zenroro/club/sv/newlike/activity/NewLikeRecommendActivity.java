/*
 * Shows one of two list fragments under a title chosen by the "type" intent extra. onCreate reads
 * type, defaulting to 1, before initView, which uses it for both the title and the fragment's
 * newInstance argument; addFragment then commits the chosen fragment into the shared container.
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
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.newlike.fragment.NewLikeNearFragment;
import com.zenroro.club.sv.newlike.fragment.NewLikeNearFragment2;
import com.tendcloud.dot.DotOnclickListener;

public class NewLikeRecommendActivity extends BaseActivity implements View.OnClickListener {

    private int type;

    public void initView() {
        TextView titleTextView = findViewById(R.id.top_title);
        // Only type 2 gets "附近的人"; 1 and any other value get "聊天推荐".
        if(type == 2){
            titleTextView.setText("附近的人");
        }else{
            titleTextView.setText("聊天推荐");
        }
        RelativeLayout topBackLayout = findViewById(R.id.top_back);
        topBackLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        Fragment fragment = null;
        // Gender code 2 from UserManager selects NewLikeNearFragment2; every other value selects
        // NewLikeNearFragment, both built with the same type.
        if(UserManager.getInstance().getGender() == 2){
            fragment = NewLikeNearFragment2.newInstance(type);
        }else{
            fragment = NewLikeNearFragment.newInstance(type);
        }
        addFragment(fragment, R.id.activity_recommend_fragment_container);
    }

    private void addFragment(Fragment fragment, int layoutId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(layoutId, fragment);
        ft.commit();
        // commit() is asynchronous, so this hint is set before the fragment is attached.
        fragment.setUserVisibleHint(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // Must run before initView, which reads type.
        type = getIntent().getIntExtra("type", 1);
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
