/*
 * Builds a non-cancelable agreement dialog whose title and body are filled with the app name. Two
 * ranges of the body become tappable links that open H5WebViewActivity on the user-agreement page
 * or the privacy page. The agree button runs the caller's listener and the decline text ends the
 * process. None of this is set up when getWindow returns null.
 */
package com.zenroro.club.sv.login.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;

public class ProtocolDialog extends Dialog {

    /**
     * The listener is attached only to the agree button; closing the dialog after agreement is up
     * to that listener, since nothing here dismisses it.
     */
    public ProtocolDialog(final Context context, View.OnClickListener listener) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
        setContentView(R.layout.dialog_protocol);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

            TextView tvDialogTitle = (TextView) findViewById(R.id.dialog_protocol_tv_title);
            TextView tvDialogContent = (TextView) findViewById(R.id.dialog_protocol_tv_content);
            Button btn_agree = (Button) findViewById(R.id.dialog_protocol_btn_agree);
            TextView btn_not_agree = (TextView) findViewById(R.id.dialog_protocol_btn_not_agree);
            String name = NetworkUtils.getAppName();
            int length = name.length();
            tvDialogTitle.setText("欢迎使用" + name);
            // The resource string receives the app name three times, so the span offsets below
            // shift with the length of the name.
            SpannableString spannableString = new SpannableString(context.getString(R.string.app_protocol_text, name, name, name));
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF3473"));
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF3473"));

            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, H5WebViewActivity.class);
                    // Both links pass the page address under the extra key "hall_master_data" and
                    // a display title under "title" to H5WebViewActivity.
                    intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/h5/guide/license"));
                    intent.putExtra("title", "用户协议");
                    context.startActivity(intent);
                }

                /**
                 * 重写updateDrawState，将ClickableSpan的下划线去掉
                 */
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Paints the span in the TextView's link color and without an underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, H5WebViewActivity.class);
                    intent.putExtra("hall_master_data", DomainConfig.contactUrl);
                    intent.putExtra("title", "隐私政策");
                    context.startActivity(intent);
                }

                /**
                 * 重写updateDrawState，将ClickableSpan的下划线去掉
                 */
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };

            // The first link's offsets are computed from the app name length; for example, a
            // 4-character name gives start 4 + 18 = 22 and end 4 + 18 + 4 + 6 = 32.
            int start = length + 18;
            int end = length + 18 + length + 6;

            spannableString.setSpan(clickableSpan1, start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(foregroundColorSpan1, start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

            // For the second link, a 4-character name gives start 4 + 24 + 4 + 1 = 33 and end 4 +
            // 31 + 4 + 4 = 43; setSpan throws IndexOutOfBoundsException if an end passes the
            // length of the formatted text.
            start = length + 24 + length + 1;
            end = length + 31 + length + length;

            spannableString.setSpan(clickableSpan2, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(foregroundColorSpan2, start, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the
            // ranges would only show their color.
            tvDialogContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvDialogContent.setText(spannableString);
            // A fully transparent highlight color hides the tap highlight that would otherwise
            // appear behind a pressed link.
            tvDialogContent.setHighlightColor(0x00000000);

            // Agreeing runs the caller's listener, while declining calls System.exit(0), which
            // terminates the whole process rather than just closing the dialog.
            btn_agree.setOnClickListener(listener);
            //取消同意
            btn_not_agree.setOnClickListener(v -> System.exit(0));

        }
    }
}
