/*
 * Lets a user enter the phone number of the person who invited them, posts it to the invite
 * endpoint and shows the server's reply as a toast. onCreate wires the back and submit views to
 * onClick through DotOnclickListener. onClick checks that the field is not empty and then calls
 * submitInvitePhone, which sends the asynchronous POST.
 */
package com.zenroro.club.sv.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class InvitationFridensAcitivity extends BaseActivity implements View.OnClickListener {

    /**
     * Phone input read by onClick. It is assigned in onCreate, so onClick relies on onCreate
     * having run first.
     */
    private EditText inputEditText;
    private View submitButton;

    /**
     * Builds the request from the map CommonUtils.getAuthParams returns plus a "phone" entry and
     * posts it asynchronously. The outcome is only shown as a toast; nothing is stored locally.
     */
    private void submitInvitePhone(final String phoneNumber) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("phone", phoneNumber);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/invite/regByInvitePhone"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure shows the shared fail_to_net string, because there is no
                // server message to show.
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                // Both branches show the server's msg text, so the user sees the server's own
                // wording whether it accepted or refused the number.
                if (resp.getResult() == 1) {
                    CommonUtils.showToast(resp.getMsg());
                } else {
                    CommonUtils.showToast(resp.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.incitation_btn:
                String inputString = inputEditText.getText().toString();
                // Only the exact empty string is refused; whitespace-only input such as "  " is
                // sent as it is.
                if (!"".equals(inputString)) {
                    submitInvitePhone(inputString);
                } else {
                    CommonUtils.showToast("输入不能为空");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incitationfridens);
        TextView titleTv = (TextView) findViewById(R.id.top_title);
        titleTv.setText("邀请人信息");
        // Both clickable views route to this activity's onClick, wrapped by DotOnclickListener.
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(InvitationFridensAcitivity.this));
        inputEditText = (EditText) findViewById(R.id.input);
        submitButton = findViewById(R.id.incitation_btn);
        submitButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(InvitationFridensAcitivity.this));
    }
}
