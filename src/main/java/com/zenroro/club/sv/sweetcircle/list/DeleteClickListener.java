/*
 * Sends the delete request for one dynamic when the positive button of the delete confirmation
 * dialog is pressed. The request carries the auth parameters plus "dynamic_id". The adapter,
 * dialog and list position kept here are read by DeleteResponseHandler, which closes the dialog
 * and removes that row once the server reports success.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.Map;

/**
 * Each instance is built per confirmation dialog by SweetCircleAdapter.confirmDeleteDynamic, so
 * its fields describe exactly one pending deletion.
 */
class DeleteClickListener implements View.OnClickListener {

    final SweetCircleAdapter adapter;
    final String dynamicId;
    final DefaultDialog dialog;
    /**
     * This is the adapter index captured when the dialog opened; the response handler removes the
     * item at this index.
     */
    final int position;

    DeleteClickListener(SweetCircleAdapter adapter, String dynamicId, DefaultDialog dialog, int position) {
        this.adapter = adapter;
        this.dynamicId = dynamicId;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamicId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/delete"), new RequestParams(params), new DeleteResponseHandler(this, HttpBaseResponse.class));
    }
}
