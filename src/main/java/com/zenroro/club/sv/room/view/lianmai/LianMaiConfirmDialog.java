/*
 * A non-cancelable confirmation dialog for link-mic actions, built once in the constructor and
 * then filled by one of two show methods. showSimple hides the top user section and gives the
 * message larger vertical margins. showDetailed shows that section with the user's photo, nickname
 * and sex/age badge, and uses smaller margins. Both end in setButtons, which sets the message and
 * optionally overrides the button texts and listeners. The negative button dismisses by default,
 * while the positive button has no listener until one is supplied; the caller calls show()
 * afterwards.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 连麦确认弹窗
 */
public class LianMaiConfirmDialog extends Dialog {

    /**
     * Container for the photo, nickname and age views; it is hidden in the simple form and shown
     * in the detailed form.
     */
    private View topView;
    private TextView nicknameView;
    private ImageView photoView;
    private TextView ageView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;

    public LianMaiConfirmDialog(@NonNull Context context) {
        super(context, R.style.msDialogTheme);
        initViews();
        // The back key and outside taps do nothing, so a button or the caller is the only way to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_lianmai);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            topView = findViewById(R.id.dialog_lianmai_top);
            nicknameView = (TextView) findViewById(R.id.dialog_lianmai_nickname);
            photoView = (ImageView) findViewById(R.id.dialog_lianmai_photo);
            ageView = (TextView) findViewById(R.id.dialog_lianmai_age);
            contentView = (TextView) findViewById(R.id.dialog_lianmai_content);
            positiveButton = (Button) findViewById(R.id.dialog_lianmai_positive_button);
            negativeButton = (Button) findViewById(R.id.dialog_lianmai_negative_button);
            // Default handler, so the negative button closes the dialog even when a caller passes
            // no negative listener.
            negativeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LianMaiConfirmDialog.this.dismiss();
                }
            }));
        }
    }

    /**
     * The message is always overwritten. Empty or null button texts keep the current labels, and
     * null listeners keep the current handlers, so a later call never clears what an earlier call
     * set.
     */
    private void setButtons(String content, String positiveButtonText, View.OnClickListener positiveListener,
                            String negativeButtonText, View.OnClickListener negativeListener) {
        contentView.setText(content);
        if (!TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setText(positiveButtonText);
        }
        if (positiveListener != null) {
            positiveButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(positiveListener));
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setText(negativeButtonText);
        }
        if (negativeListener != null) {
            negativeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(negativeListener));
        }
    }

    /**
     * 显示简版弹窗
     *
     * @param content             内容
     * @param positiveButtonText  确定按钮文本
     * @param positiveListener    确定按钮监听器
     * @param negativeButtonText  取消按钮文本
     * @param negativeListener    取消按钮监听器
     */
    public void showSimple(String content, String positiveButtonText, View.OnClickListener positiveListener,
                           String negativeButtonText, View.OnClickListener negativeListener) {
        topView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // The margins are given in dp and converted to pixels: 50 at the sides and 55 above and
        // below, against 30 above and below in showDetailed.
        lp.setMargins(ScreenUtil.dip2px(50), ScreenUtil.dip2px(55), ScreenUtil.dip2px(50), ScreenUtil.dip2px(55));
        setButtons(content, positiveButtonText, positiveListener, negativeButtonText, negativeListener);
    }

    /**
     * 显示带有用户信息的详情弹窗
     *
     * @param photoUrl            头像url
     * @param nickname            昵称
     * @param sex                 性别
     * @param age                 年龄
     * @param content             内容
     * @param positiveButtonText  确定按钮文本
     * @param positiveListener    确定按钮监听器
     * @param negativeButtonText  取消按钮文本
     * @param negativeListener    取消按钮监听器
     */
    public void showDetailed(String photoUrl, String nickname, int sex, int age, String content,
                             String positiveButtonText, View.OnClickListener positiveListener,
                             String negativeButtonText, View.OnClickListener negativeListener) {
        topView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.setMargins(ScreenUtil.dip2px(50), ScreenUtil.dip2px(30), ScreenUtil.dip2px(50), ScreenUtil.dip2px(30));
        // With a null or empty url no load happens, so the photo view keeps whatever it showed
        // before.
        if (photoUrl != null && photoUrl.length() > 0) {
            ImageLoader.loadImage(photoView, photoUrl);
        }
        nicknameView.setText(nickname);
        // The age view is styled by CommonUtils.setSexBackground from sex and age together.
        CommonUtils.setSexBackground(ageView, sex, age);
        setButtons(content, positiveButtonText, positiveListener, negativeButtonText, negativeListener);
    }
}
