/*
 * Shows a tips dialog for a target user with two buttons, and sends that user an apply request
 * when the confirm button is tapped. The constructor inflates the layout and wires both buttons
 * before the dialog is shown, and the click handler dispatches on view id. On the response, a coin
 * balance in the data is pushed to the container's proxy first, and only then is the result code
 * checked. A non-1 result opens the pay dialog for code -5 and otherwise toasts the server
 * message.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.TruthApplyResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.business.session.module.Container;
import com.tendcloud.dot.DotOnclickListener;

import java.util.Map;

public class TruthTipsDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Sent unchanged as the "tuid" request parameter.
     */
    private String targetUid;
    private String content;
    /**
     * Its proxy receives the coin balance returned by the apply request.
     */
    private Container container;

    private Window window;
    private View confirmButton;
    private View lookButton;
    private TextView tipsText;

    public TruthTipsDialog2(Container container, Context context, String tuid, String content) {
        super(context, R.style.msDialogTheme);
        this.targetUid = tuid;
        this.content = content;
        this.container = container;
        initViews();
    }

    private void sendTruthApply() {
        // Starts from the shared authenticated parameter map and adds only the target id.
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", targetUid);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/trueordare/apply"), new RequestParams(params), new ApiResponseHandler(TruthApplyResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                TruthApplyResponse applyResponse = (TruthApplyResponse) response;
                if (applyResponse.getData() != null) {
                    int coin = applyResponse.getData().get_mycoin();
                    // Zero still updates the display; only negative values such as -1 are skipped.
                    if (coin > -1) {
                        container.proxy.updateEnergyQMDBeanCoin(coin);
                    }
                }
                // Runs after the coin update, so a failing result can still change the shown
                // balance.
                if (response.getResult() != 1) {
                    if (response.getResult() == -5) {
                        JumpHelper.openPayDialog("2");
                    } else {
                        CommonUtils.showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_truth_tips_btn:
                // The dialog closes before the request starts, so the response is reported through
                // toasts, the pay dialog or the balance rather than this dialog.
                dismiss();
                sendTruthApply();
                break;
            case R.id.dialog_truth_tips_look_text:
                dismiss();
                break;
        }
    }

    private void initViews() {
        window = getWindow();
        window.setContentView(R.layout.dialog_truth_tips);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        confirmButton = findViewById(R.id.dialog_truth_tips_btn);
        lookButton = findViewById(R.id.dialog_truth_tips_look_text);
        tipsText = (TextView) findViewById(R.id.dialog_truth_tips_text);

        // Null or empty content leaves the text defined in the layout.
        if (!TextUtils.isEmpty(content)) {
            tipsText.setText(content);
        }
        // Both buttons share this dialog as listener, wrapped by DotOnclickListener, so any new
        // button needs its own case in onClick.
        confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        lookButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }
}
