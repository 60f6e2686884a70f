/*
 * Bottom popup that serves as the entry point to PK. Its invite button closes the popup and hands
 * control to the room listener's startPkCountdown, and its intro button opens PkIntroDialog. Each
 * time the popup is shown, it requests the user's PK record and writes it into the count label.
 * The first time a user ever shows it, it also opens the intro dialog, guarded by a stored
 * preference flag.
 */
package com.zenroro.club.room.view.pk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.StringResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class PkEntryPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private View inviteButton;
    private View introButton;
    private TextView countView;
    /**
     * May be null; onClick checks it before starting the countdown.
     */
    private RoomEventListener pkListener;

    public PkEntryPopup(Context context, RoomEventListener pkListener) {
        super(context);
        this.context = context;
        this.pkListener = pkListener;
        // Inflated with a null parent, so the layout root's own size params are not applied; the
        // window's width and height are set just below instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_room_pk, null);
        initViews(contentView);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

    private void showIntroDialog() {
        new PkIntroDialog(context).show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pw_room_pk_intro_btn:
                showIntroDialog();
                break;
            case R.id.pw_room_pk_invite_btn:
                // Dismisses first and then notifies the listener; with a null listener the click
                // only closes the popup.
                dismiss();
                if (pkListener != null) {
                    pkListener.startPkCountdown();
                }
                break;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The record is reloaded on every show, after the window is on screen; the label keeps its
        // previous text if the request fails or returns no data.
        loadPkRecord();

        // 第一次点击弹出规则弹窗
        boolean pk_click_first = (boolean) UserManager.getInstance().getPrefs().get("room_pk_click_first", true);
        // Defaults to true when nothing is stored. The flag is written false before the dialog
        // opens, so later shows skip the dialog.
        if (pk_click_first) {
            UserManager.getInstance().getPrefs().put("room_pk_click_first", false);
            showIntroDialog();
        }
    }

    private void initViews(View rootView) {
        inviteButton = rootView.findViewById(R.id.pw_room_pk_invite_btn);
        introButton = rootView.findViewById(R.id.pw_room_pk_intro_btn);
        countView = (TextView) rootView.findViewById(R.id.pw_room_pk_count);

        // Both buttons route to this popup's onClick through the DotOnclickListener wrapper, which
        // switches on the view id.
        inviteButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(PkEntryPopup.this));
        introButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(PkEntryPopup.this));
    }

    private void loadPkRecord() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // Only onSuccess is overridden, so a network failure leaves the label untouched.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/getPkRecord"), new RequestParams(params), new ApiResponseHandler(StringResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A result of 1 counts as success. For example, data "3" is shown as the fixed
                // label prefix followed by 3.
                if (response.getResult() == 1) {
                    StringResponse res = (StringResponse) response;
                    if (res.getData() != null) {
                        countView.setText(String.valueOf("最新战绩：" + res.getData()));
                    }
                }
            }
        });
    }
}
