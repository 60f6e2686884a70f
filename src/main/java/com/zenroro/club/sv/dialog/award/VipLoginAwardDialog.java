package com.zenroro.club.sv.dialog.award;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.WheelSurfGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

/**
 * Dialog that claims the daily login award and then shows the awarded gifts.
 */
public class VipLoginAwardDialog extends Dialog {
    private Context context;
    private View awardGetButton;

    /**
     * Builds the content in the constructor, so the dialog is ready before show(). If the window
     * is null, no views are bound and there is no button to tap.
     */
    public VipLoginAwardDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setupWindow();
    }

    /**
     * Must run after setContentView, otherwise findViewById finds no button.
     */
    private void bindViews() {
        awardGetButton = findViewById(R.id.dialog_vip_login_award_get_btn);
        awardGetButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAward();
            }
        }));
    }

    private void requestAward() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/event/member_daily_login"), new RequestParams(params), new ApiResponseHandler(WheelSurfGetResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Dismisses before reporting the failure, so a failed request closes the dialog
                // rather than leaving it open for a retry.
                dismiss();
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismiss();
                // The award dialog opens only when result is 1 and total is above zero. A success
                // with total 0 closes this dialog and shows nothing.
                if (response.getResult() == 1) {
                    WheelSurfGetResponse wheelSurfGetResponse = (WheelSurfGetResponse) response;
                    if (wheelSurfGetResponse.getData() != null && wheelSurfGetResponse.getData().getTotal() > 0) {
                        (new WheelSurfAwardDialog(context, wheelSurfGetResponse.getData().getList(),
                                wheelSurfGetResponse.getData().getTotal())).show();
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_vip_login_award);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            bindViews();
            // Back presses and outside touches are ignored, so a finished request is the only way
            // this dialog closes.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
