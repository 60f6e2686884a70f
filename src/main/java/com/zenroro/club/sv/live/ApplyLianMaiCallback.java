/*
 * Handles the server reply to a lianmai application made from a RoomLayerFragment and picks a
 * dialog by the reply's result code. Result 1 opens an Apply dialog, whose confirm goes through
 * ApplyDialogConfirmListener. Result 4 opens a Wait dialog, result 12 a level tip, and result 6 a
 * keep-or-stop prompt whose stop button is StopLianMaiListener. Any other code toasts the server
 * message. Both success and failure clear fragment.lianmaiClicking before anything else.
 */
package com.zenroro.club.sv.live;

import android.content.Context;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.LianMaiSweetTipsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyState;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianmaiSweetTipsDialog;
import com.zenroro.club.sv.util.CommonUtils;

class ApplyLianMaiCallback extends ApiResponseHandler {

    /**
     * Package-visible so that the listeners built here can reach the fragment and userId through
     * the callback.
     */
    final RoomLayerFragment fragment;
    final String userId;

    ApplyLianMaiCallback(RoomLayerFragment fragment, Class target, String userId) {
        super(target);

        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public void onFailure(Throwable error) {
        // Reset on failure as well as on success, so the flag is never left set after a reply.
        fragment.lianmaiClicking = false;

        CommonUtils.showToast(fragment.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        fragment.lianmaiClicking = false;
        if (response.getResult() == 1) {
            LianMaiApplyDialog applyDialog = new LianMaiApplyDialog((Context) fragment.activityRef.get(), LianMaiApplyState.Apply);
            applyDialog.setActionListener(new ApplyDialogConfirmListener(this, applyDialog));
            applyDialog.show();

        } else if (response.getResult() == 4) {
            // Kept in fragment.lianmaiDialog rather than a local, because WaitDialogCancelListener
            // reads the dialog back from that field in order to dismiss it.
            fragment.lianmaiDialog = new LianMaiApplyDialog((Context) fragment.activityRef.get(), LianMaiApplyState.Wait);
            fragment.lianmaiDialog.setActionListener(new WaitDialogCancelListener(this));
            fragment.lianmaiDialog.show();
        } else if (response.getResult() == 12) {
            // The cast relies on the handler producing a LianMaiSweetTipsResponse for this result;
            // any other type throws ClassCastException here.
            LianMaiSweetTipsResponse tipsResponse = (LianMaiSweetTipsResponse) response;
            // With no data, no tip is shown and the reply is silently dropped.
            if (tipsResponse.getData() != null) {
                new LianmaiSweetTipsDialog((Context) fragment.activityRef.get(), tipsResponse.getData().getNeed_level()).show();
            }
        } else if (response.getResult() == 6) {
            LianMaiConfirmDialog confirmDialog = new LianMaiConfirmDialog((Context) fragment.activityRef.get());
            confirmDialog.showSimple("当前正在连麦中...", "继续连麦", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keep button only closes the prompt and sends no request.
                    confirmDialog.dismiss();
                }
            }, "停止连麦", new StopLianMaiListener(this, confirmDialog));
            confirmDialog.show();
        } else {
            CommonUtils.showToast(response.getMsg());
        }
    }
}
