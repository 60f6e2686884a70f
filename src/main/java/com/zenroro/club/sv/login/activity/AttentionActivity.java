/*
 * Shows recommended users in a three-column grid and lets the user follow any chosen set of them
 * with one request. Recommendations load once from onCreate into an initially empty adapter.
 * Tapping a cell flips that entry's selected flag and re-evaluates the confirm button. Confirming
 * sends the selected uids to the batch-follow endpoint and, on a result of 1, opens HomeActivity
 * and finishes. The skip text in the title bar opens HomeActivity without following anyone, and
 * the title bar's back control is hidden.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.SkillGirlResponse;
import com.zenroro.club.sv.bean.SkillGirlResponse.SkillGirlBean;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.view.AttentionAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private AttentionAdapter adapter;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        findViewById(R.id.top_back).setVisibility(View.GONE);
        TextView titleTv = ((TextView)findViewById(R.id.top_title));
        titleTv.setText("为你推荐");
        TextView skipTv = ((TextView)findViewById(R.id.top_right_text));
        skipTv.setText("跳过");
        skipTv.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        okButton = (Button) findViewById(R.id.activity_attention_btn_ok);
        // The button gets its listener here, so it stays tappable until updateButtonState first
        // runs after recommendations load.
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        recyclerView = (RecyclerView) findViewById(R.id.activity_attention_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        List<SkillGirlBean> list = new ArrayList<>();
        // The adapter owns the displayed list; loadRecommendations replaces it through setNewData
        // rather than changing this local.
        adapter = new AttentionAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            SkillGirlBean bean = (SkillGirlBean) baseQuickAdapter.getItem(i);
            if(bean!=null) {
                // Selection is stored on the bean itself. notifyItemChanged(i) redraws only that
                // cell, and the button state is then recomputed from the adapter's selected uids.
                bean.setSelect(!bean.isSelect());
                adapter.notifyItemChanged(i);
                updateButtonState();
            }
        });
        loadRecommendations();
    }

    private void updateButtonState() {
        // With at least one selection, the listener is re-attached and the button is made
        // clickable with the highlighted background. With none, it is made unclickable and given
        // the other background.
        if(adapter.getSelectedUids().size()>0) {
            okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            okButton.setClickable(true);
            okButton.setBackgroundResource(R.drawable.shape_conrners_25_5a57f7);
        } else {
            okButton.setClickable(false);
            okButton.setBackgroundResource(R.drawable.shape_conrners_25_dddddd);
        }
    }

    private void followUsers(String uids) {
        // Both callbacks dismiss the progress shown here, so it is cleared whether the request
        // succeeds, is rejected or fails.
        loading();
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("uids",uids);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/batchFollow"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Only a result of 1 counts as success; any other value keeps the user on this
                // screen with the server's message.
                if(response.getResult()==1) {
                    Intent intent = new Intent(AttentionActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast("网络错误，请重试");
            }
        });
    }

    public void loadRecommendations() {
        HashMap<String,String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/skillRecom"), new RequestParams(params), new ApiResponseHandler(SkillGirlResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The grid and button change only for a result of 1; a null data list keeps the
                // current items but still refreshes the button.
                if(response.getResult()==1) {
                    List<SkillGirlBean> list = ((SkillGirlResponse) response).getData();
                    if(list != null)
                        adapter.setNewData(list);
                    updateButtonState();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.activity_attention_btn_ok: {
                // The adapter joins the selected uids into one string, which is sent as the uids
                // parameter.
                followUsers(adapter.joinSelectedUids());
            }
            break;
            case R.id.top_right_text: {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
            break;
        }
    }
}
