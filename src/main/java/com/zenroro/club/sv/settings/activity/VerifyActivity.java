/*
 * Lists three verification items and marks each with a tip based on the status the server reports.
 * onResume fetches the status again each time the screen becomes visible. That refreshes the tips
 * and the cached realPersonVerify, realPersonComplete and zhimaVerify fields when the user returns
 * from any verification screen. onClick reads those cached fields to choose where the face item
 * leads and what flag the zhima screen gets. Before the first response arrives, all three are 0.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.VerifyResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.my.activity.ZhimaVerifyActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout realnameItem;
    private MyItemLayout appfaceItem;
    private MyItemLayout zhimaItem;
    /**
     * Cached zhima status from the last response. Only the value 1 makes the next screen receive
     * zhima=false.
     */
    private int zhimaVerify;
    /**
     * A value of 1 or 2 sends the face item to the result screen instead of the capture screen.
     */
    private int realPersonVerify;
    /**
     * Passed unchanged to the capture screen as the realpersoncomplete extra.
     */
    private int realPersonComplete;

    /**
     * Shows no progress dialog, so the items keep their previous tips until the response arrives.
     */
    public void loadVerifyStatus() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/verify"),
                new RequestParams(params),
                new ApiResponseHandler(VerifyResponse.class) {

                    @Override
                    public void onSuccess(final HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            VerifyResponse resp = (VerifyResponse) response;
                            if(resp.getData()!=null){
                                // userverify only sets a tip and is not cached, because the
                                // realname item always opens the same screen.
                                updateVerifyTips(resp.getData().getUserverify(), realnameItem);
                                realPersonVerify = resp.getData().getRealpersonverify();
                                realPersonComplete = resp.getData().getRealpersoncomplete();
                                updateVerifyTips(resp.getData().getRealpersonverify(), appfaceItem);
                                zhimaVerify = resp.getData().getZhimaverify();
                                updateVerifyTips(zhimaVerify, zhimaItem);
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    //按认证状态更新认证
    private void updateVerifyTips(int state , MyItemLayout lav) {
        // States 0 and 2 get tip style 2 with empty text. Any other code, such as 1 or 3, gets
        // style 0 with null text.
        if(state == 0 || state == 2) {
            lav.setRightTips(2, "");
        } else {
            lav.setRightTips(0, null);
        }

    }

    public void initView() {
        TextView titleView = (TextView) findViewById(R.id.top_title);
        RelativeLayout backView = (RelativeLayout) findViewById(R.id.top_back);

	    backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	    titleView.setText("");

        realnameItem = (MyItemLayout) findViewById(R.id.activity_verify_realname);
        appfaceItem = (MyItemLayout) findViewById(R.id.activity_verify_appface);
        zhimaItem = (MyItemLayout) findViewById(R.id.activity_verify_zhima);

        realnameItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        appfaceItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        zhimaItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
	            finish();
                break;
            case R.id.activity_verify_realname:
                startActivity(new Intent(this, RealnameActivity.class));
                break;
            case R.id.activity_verify_appface:
                // Before the first response realPersonVerify is 0, so a quick tap opens the
                // capture screen.
                if(realPersonVerify == 1 || realPersonVerify == 2){
                    startActivity(new Intent(this, AppfaceAuthResultActivity.class));
                }else{
                    Intent intent = new Intent(this, AppfaceAuthActivity.class);
                    intent.putExtra("realpersoncomplete", realPersonComplete);
                    startActivity(intent);
                }
                break;
            case R.id.activity_verify_zhima:
                // The extra is true for any status other than 1; for example, 0 and 2 both give
                // true.
                startActivity(new Intent(this, ZhimaVerifyActivity.class).putExtra("zhima", zhimaVerify != 1));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_verify);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded here rather than in onCreate so that changes made on the screens opened from here
        // show up on return.
        loadVerifyStatus();
    }
}
