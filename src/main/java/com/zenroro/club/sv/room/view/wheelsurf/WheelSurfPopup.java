/*
 * Showing the popup fetches the wheel's state from /live/wheelsurf/get. bindWheel fills in coins,
 * price, tips and bao progress, and the gifts when at least twelve come back and the wheel is
 * idle. A draw button checks that the gifts are loaded, that the wheel is idle and that the coins
 * suffice, opening the pay dialog otherwise. After an optional confirmation, spin starts the panel
 * turning and posts /live/wheelsurf/draw. Success rebinds the state and hands the result to the
 * panel; failure stops the spin and resets the cells. coin, price and gifts are set in bindWheel
 * only.
 */
package com.zenroro.club.sv.room.view.wheelsurf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.tendcloud.dot.DotOnclickListener;
import com.zenroro.club.sv.bean.WheelSurfGift;
import com.zenroro.club.sv.bean.http.WheelSurfGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.view.gift.GiftTipsDialog;
import com.zenroro.club.sv.room.view.gift.GiftTipsState;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The room's lucky wheel: twelve gifts, turned once or ten times for coins. The gifts won land on
 * the wheel, then show in the award dialog. The bao mark shows while the room's wheel bao runs.
 */
public class WheelSurfPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private WheelSurfPanelView panelView;
    private TextView coinText;
    private TextView tipsText;
    private ProgressBar baoProgress;
    private View baoView;

    /**
     * Null until a response brings at least twelve gifts. draw does nothing while it is null.
     */
    private List<WheelSurfGift> gifts;
    /**
     * The balance from the last response. It is checked here, before any request, against price
     * times the number of turns.
     */
    private long coin;
    private int price;

    public WheelSurfPopup(Context context) {
        super(context);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_wheel_surf, null);
        panelView = view.findViewById(R.id.wheel_surf_panel);
        coinText = view.findViewById(R.id.wheel_surf_coin);
        tipsText = view.findViewById(R.id.wheel_surf_tips);
        baoProgress = view.findViewById(R.id.wheel_surf_bao_progress);
        baoView = view.findViewById(R.id.wheel_surf_bao);
        view.findViewById(R.id.wheel_surf_draw_one).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        view.findViewById(R.id.wheel_surf_draw_ten).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Colour 0 is fully transparent, so only the layout's own backgrounds show.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The state is loaded again on every show, so coins and bao progress are current each time
        // the popup opens.
        loadWheel();
    }

    public void showBao() {
        baoView.setVisibility(View.VISIBLE);
    }

    public void hideBao() {
        baoView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wheel_surf_draw_one:
                draw(1);
                break;
            case R.id.wheel_surf_draw_ten:
                draw(10);
                break;
            default:
                break;
        }
    }

    private void loadWheel() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/wheelsurf/get"), new RequestParams(params),
                new ApiResponseHandler(WheelSurfGetResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            WheelSurfGetResponse.WheelSurf data = ((WheelSurfGetResponse) response).getData();
                            if (data != null) {
                                bindWheel(data);
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private void bindWheel(WheelSurfGetResponse.WheelSurf data) {
        coin = data.getCoin();
        price = data.getPrice();
        coinText.setText(String.valueOf(coin));
        tipsText.setText(data.getTips());
        baoProgress.setMax(data.getFull_bao_val());
        baoProgress.setProgress(data.getBao_val());
        // The cells keep their gifts while the wheel turns; a turn's answer only moves the focus.
        if (data.getList() != null && data.getList().size() >= 12 && !panelView.isSpinning()) {
            gifts = data.getList();
            panelView.setGifts(gifts);
        }
    }

    private void draw(final int num) {
        // Taps before the wheel has loaded, or while it turns, are ignored, so a second draw
        // cannot start over a running one.
        if (gifts == null || panelView.isSpinning()) {
            return;
        }
        // The long cast keeps price times num from overflowing an int. With price 100 and ten
        // turns, 1000 coins are needed, and a balance of 999 opens the pay dialog.
        if (coin < (long) price * num) {
            JumpHelper.openPayDialog("4");
            return;
        }
        // The confirmation keeps appearing until it is accepted with its box checked. An unchecked
        // confirm still spins but asks again next time.
        if (GiftTipsState.isWheelSurfTipShown(context)) {
            spin(num);
        } else {
            new GiftTipsDialog(context, true, context.getString(R.string.wheel_surf_name), num, new GiftTipsDialog.GiftConfirmListener() {
                @Override
                public void onGiftClick(boolean checked) {
                    if (checked) {
                        GiftTipsState.setWheelSurfTipShown(context);
                    }
                    spin(num);
                }
            }).show();
        }
    }

    private void spin(final int num) {
        // The panel starts turning before the request, so it moves during the network wait. Every
        // outcome below either hands the panel its result or calls stopSpin.
        panelView.startSpin();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        params.put("num", String.valueOf(num));
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/wheelsurf/draw"), new RequestParams(params),
                new ApiResponseHandler(WheelSurfGetResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        stopSpin();
                        CommonUtils.showToast(context.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        WheelSurfGetResponse.WheelSurf data = ((WheelSurfGetResponse) response).getData();
                        if (response.getResult() == 1 && data != null) {
                            bindWheel(data);
                            // The room's stored coin count is kept in step with the balance the
                            // draw returned.
                            RoomManager.getInstance().setCoinCount(data.getCoin());
                            panelView.setTargetGifts(data.getList(), num);
                        } else {
                            stopSpin();
                            // A -5 result opens the pay dialog, just as the local balance check
                            // does. Any other refusal shows the server's message.
                            if (response.getResult() == -5) {
                                JumpHelper.openPayDialog("4");
                            } else {
                                CommonUtils.showToast(response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Used on a network failure and on a refused draw, both of which end a turn that has no result
     * to land on.
     */
    private void stopSpin() {
        panelView.stopSpin();
        // Setting the gifts again puts the focus back on the first cell and ends the turn.
        panelView.setGifts(gifts);
    }
}
