/*
 * Shows an earnings tip dialog that cannot be cancelled, with three HTML rate lines, a checkbox, a
 * main button and a close control. Both buttons read the checkbox at click time and, if it is
 * ticked, post the push setting through sendPushSetting. The main button also opens
 * H5WebViewActivity on a page URL built by DomainConfig, and both buttons then dismiss. Nothing
 * waits for the push request's reply.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.HashMap;

public class IncomeGirlDialog extends Dialog {

    /**
     * The context is final because the main button's handler uses it to start the web page
     * activity later.
     */
    public IncomeGirlDialog(final Context context) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_income_girl);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            TextView textTextView = (TextView) findViewById(R.id.dialog_income_girl_text);
            TextView voiceTextView = (TextView) findViewById(R.id.dialog_income_girl_voice);
            TextView videoTextView = (TextView) findViewById(R.id.dialog_income_girl_video);
            // Each line goes through Html.fromHtml, so only the rate inside the font tag is
            // coloured.
            String textTips = "文字聊天最高可得 <font color='#ff156a'>0.15元/句</font>";
            textTextView.setText(Html.fromHtml(textTips));
            String voiceTips = "语音聊天最高可得 <font color='#ff156a'>1元/分钟</font>";
            voiceTextView.setText(Html.fromHtml(voiceTips));
            String videoTips = "视频聊天最高可得 <font color='#ff156a'>1.5元/分钟</font>";
            videoTextView.setText(Html.fromHtml(videoTips));

            // Final so that both click handlers read its checked state when tapped, not when
            // built.
            final CheckBox checkBox = (CheckBox) findViewById(R.id.dialog_income_girl_checkbox);
            View dialogBtn = findViewById(R.id.dialog_income_girl_btn);
            dialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        sendPushSetting();
                    }
                    // The page URL and the page title travel as the hall_master_data and title
                    // extras.
                    Intent intent = new Intent(context, H5WebViewActivity.class);
                    intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/newcomerHtmlJump/page1"));
                    intent.putExtra("title", "教你赚钱");
                    context.startActivity(intent);

                    dismiss();
                }
            });
            findViewById(R.id.dialog_income_girl_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        sendPushSetting();
                    }
                    dismiss();
                }
            });
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 提交是否开启消息推送的设置
     */
    public void sendPushSetting() {
        // Starts from the auth parameters from CommonUtils, adds type 21 and status 1, and posts
        // them to /pushsetting/set. The reply is read but not acted on and failures are ignored,
        // so the user gets no feedback either way.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", "21");
        params.put("status", "1");


        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                response.getResult();
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

}
