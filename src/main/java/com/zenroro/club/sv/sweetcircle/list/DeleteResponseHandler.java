/*
 * Handles the server reply to a dynamic deletion. It reaches back through the DeleteClickListener
 * for the adapter, the dialog and the row position. On success it dismisses the dialog and removes
 * the row; any other result leaves the dialog open and shows the server message.
 */
package com.zenroro.club.sv.sweetcircle.list;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.util.CommonUtils;

class DeleteResponseHandler extends ApiResponseHandler {

    final DeleteClickListener listener;

    DeleteResponseHandler(DeleteClickListener listener, Class mClass) {
        super(mClass);
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable throwable) {
        // The activity is fetched through the adapter's weak reference only to resolve the
        // localized network-failure text.
        CommonUtils.showToast(listener.adapter.activityRef.get().getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        // Only result 1 counts as success; every other value is shown to the user as the server's
        // message.
        if (response.getResult() == 1) {
            listener.dialog.dismiss();
            listener.adapter.items.remove(listener.position);
            listener.adapter.notifyItemRemoved(listener.position);
            // Rows after the removed one shift up and have stale bound positions, so they are
            // rebound; e.g. 10 items, delete index 3 leaves 9, range (3, 6).
            listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.items.size() - listener.position);
        } else {
            CommonUtils.showToast(response.getMsg());
        }
    }
}
