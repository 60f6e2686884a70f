/*
 * Handles the server reply to a repeated lianmai request with the same result codes as
 * ApplyLianMaiCallback, but with retry listeners. Results 1 and 4 both open the Wait dialog,
 * stored in fragment.lianmaiDialog for RetryWaitDialogListener. Result 12 shows a level tip when
 * data is present. Result 6 offers keep or stop, with stop handled by DirectRetryListener. Other
 * codes toast the server message. Unlike ApplyLianMaiCallback, it never touches
 * fragment.lianmaiClicking.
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

class RetryLianMaiCallback extends ApiResponseHandler {

    /**
     * Read by RetryWaitDialogListener and DirectRetryListener, so both act on the same fragment
     * and userId.
     */
    final RoomLayerFragment fragment;
    final String userId;

    RetryLianMaiCallback(RoomLayerFragment fragment, Class target, String userId) {
        super(target);
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public void onFailure(Throwable error) {
        CommonUtils.showToast(fragment.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        // Result 1 does not offer a confirm step here: it goes straight to waiting, exactly like
        // result 4.
        if (response.getResult() == 1 || response.getResult() == 4) {
            fragment.lianmaiDialog = new LianMaiApplyDialog((Context) fragment.activityRef.get(), LianMaiApplyState.Wait);
            fragment.lianmaiDialog.setActionListener(new RetryWaitDialogListener(this));
            fragment.lianmaiDialog.show();
        } else if (response.getResult() == 12) {
            // Assumes the response object is a LianMaiSweetTipsResponse for this code; otherwise
            // the cast throws.
            LianMaiSweetTipsResponse tipsResponse = (LianMaiSweetTipsResponse) response;
            if (tipsResponse.getData() != null) {
                new LianmaiSweetTipsDialog((Context) fragment.activityRef.get(), tipsResponse.getData().getNeed_level()).show();
            }
        } else if (response.getResult() == 6) {
            LianMaiConfirmDialog confirmDialog = new LianMaiConfirmDialog((Context) fragment.activityRef.get());
            confirmDialog.showSimple("当前正在连麦中...", "继续连麦", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeping the link just closes the prompt, with no request sent.
                    confirmDialog.dismiss();
                }
            }, "停止连麦", new DirectRetryListener(this, confirmDialog));
            confirmDialog.show();

        } else {
            CommonUtils.showToast(response.getMsg());
        }
    }
}
