/*
 * Loads the trade list for the sex passed in the intent, shows it in a ListView, and on a tap
 * saves the chosen trade before returning it. Control runs from onCreate's request to showTrades
 * and then to updateTrade. The list given to showTrades is captured by the click listener, so a
 * row's position maps straight to its trade.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;

/**
 * Trade picker for the profile editor. The list depends on "sex"; the picked trade is saved, then
 * handed back as "tradeName" and "tradeid" with RESULT_OK.
 */
public class IndustryChoiceActivity extends BaseActivity {

    /**
     * Set in onCreate before the request, so it is ready when showTrades attaches the adapter.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_choice);
        ((TextView) findViewById(R.id.top_title)).setText("选择行业");
        // Back finishes without setting a result, so the caller sees RESULT_CANCELED.
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        listView = (ListView) findViewById(R.id.industry_choice_list);
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The int is sent as a string; a missing "sex" extra sends "0".
        params.put("sex", "" + getIntent().getIntExtra("sex", 0));
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/get_all_trade"), new RequestParams(params),
                new ApiResponseHandler(IndustryResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                List<IndustryResponse.Industry> trades = ((IndustryResponse) response).getData();
                // A null list is treated like a failed result even when the result is 1, and the
                // server message is shown.
                if (response.getResult() == 1 && trades != null) {
                    showTrades(trades);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void showTrades(final List<IndustryResponse.Industry> trades) {
        // The adapter and the click listener are both set only after a successful load, so no row
        // can be tapped before data exists.
        listView.setAdapter(new IndustryAdapter(this, trades));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that IndustryAdapter shows, so the tapped row
                // and the trade match.
                updateTrade(trades.get(position));
            }
        });
    }

    private void updateTrade(final IndustryResponse.Industry trade) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The id is sent as a string built by concatenation.
        params.put("tradeid", "" + trade.getId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/update_trade"), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    Intent intent = new Intent();
                    // The trade's query text is returned as the display name, with its id beside
                    // it.
                    intent.putExtra("tradeName", trade.getQuery());
                    intent.putExtra("tradeid", trade.getId());
                    // The extras come from the trade captured at tap time, not from the server's
                    // reply.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }
}
