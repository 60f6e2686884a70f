/*
 * Shows the skill labels in a three-column grid and posts the chosen ids to the server. onCreate
 * reads the "edit" flag and any preselected "sids" into the adapter, and loadSkills then fetches
 * the labels. The confirm button calls saveSkills, which joins the adapter's current selection and
 * posts it. The "edit" field, set once in onCreate, decides in the save callback whether the
 * screen hands back a result or moves on to AttentionActivity.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SkillLabelResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.view.SkillSelectAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks up to three skills. After registration ("edit" false) saving goes on to the follow
 * recommendations; from the profile editor ("edit" true, current "sids") it returns RESULT_OK.
 */
public class SkillSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; only the success branch of saveSkills uses it.
     */
    private boolean edit;
    /**
     * Shared by the grid, loadSkills (which fills its skills) and saveSkills (which reads the
     * selection).
     */
    private SkillSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_select);
        edit = getIntent().getBooleanExtra("edit", false);
        ((TextView) findViewById(R.id.top_title)).setText("选择技能");
        // The click is wrapped by DotOnclickListener around this activity, so it still arrives in
        // onClick below.
        findViewById(R.id.skill_select_ok).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.skill_select_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SkillSelectAdapter(this, false);
        // The ids are handed to the adapter before any labels have loaded; with no extra (the
        // registration flow) the call is skipped.
        ArrayList<String> sids = getIntent().getStringArrayListExtra("sids");
        if (sids != null) {
            adapter.setSelectedSids(sids);
        }
        recyclerView.setAdapter(adapter);
        loadSkills();
    }

    private void loadSkills() {
        // Sends only the auth params. Result 1 fills the adapter and redraws; any other result
        // toasts the server message. There is no onFailure override here, so a network error gets
        // ApiResponseHandler's default handling.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/skill/cfg"), new RequestParams(CommonUtils.getAuthParams()),
                new ApiResponseHandler(SkillLabelResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    adapter.setSkills(((SkillLabelResponse) response).getData());
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void saveSkills() {
        // Shows the progress dialog that both callbacks below dismiss before doing anything else.
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The selected ids go as one comma-joined string, e.g. ids 3 and 7 become "3,7".
        params.put("sids", TextUtils.join(",", adapter.getSelectedSids()));
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/skill/set"), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() != 1) {
                    CommonUtils.showToast(response.getMsg());
                } else if (edit) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    // In the registration flow this screen finishes after starting the next one,
                    // so Back does not return here.
                    startActivity(new Intent(SkillSelectActivity.this, AttentionActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener.
        if (v.getId() == R.id.skill_select_ok) {
            saveSkills();
        }
    }
}
