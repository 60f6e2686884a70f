/*
 * Lists the questions returned by the account answer endpoint and opens MyAnswerActivity for the
 * tapped one, passing its id and query text. onCreate binds the views before loading, because the
 * load callback fills answerList. When MyAnswerActivity returns RESULT_OK for request code 1, this
 * screen also returns RESULT_OK and closes, passing the result on to its own caller.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.my.IndustryResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.my.view.IndustryAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddProblemActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backView;
    private ListView answerList;
    private IndustryAdapter answerAdapter;
    /**
     * Starts empty and is replaced entirely by the server list on a successful load.
     */
    private List<IndustryResponse.Industry> industries = new ArrayList<IndustryResponse.Industry>();

    /**
     * A network failure shows the generic network toast; a reply with a result other than 1 shows
     * the server's message, and the list stays unset.
     */
    public void loadAnswers() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/get_all_answer"), new RequestParams(params), new ApiResponseHandler(IndustryResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                IndustryResponse response = (IndustryResponse) httpBaseResponse;
                if (httpBaseResponse.getResult() == 1) {
                    industries = response.getData();
                    showAnswers(industries);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    public void initView() {
        backView = (RelativeLayout) findViewById(R.id.topaddchat_back);
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        answerList = (ListView) findViewById(R.id.listview_answer);
    }


    /**
     * Builds a new adapter on each call. The click handler indexes the same list the adapter
     * shows, so the clicked position maps to the tapped row.
     */
    public void showAnswers(final List<IndustryResponse.Industry> answers) {
        answerAdapter = new IndustryAdapter(this, answers);
        answerList.setAdapter(answerAdapter);
        answerList.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                IndustryResponse.Industry ans = answers.get(i);
                Intent intent = new Intent(AddProblemActivity.this, MyAnswerActivity.class);
                intent.putExtra("id", ans.getId());
                intent.putExtra("answertitle", ans.getQuery());
                // Request code 1 must match the check in onActivityResult, or the close-through
                // result is never forwarded.
                startActivityForResult(intent, 1);
            }
        }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, is ignored, and this screen stays open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topaddchat_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addproblem);
        initView();
        loadAnswers();
    }
}
