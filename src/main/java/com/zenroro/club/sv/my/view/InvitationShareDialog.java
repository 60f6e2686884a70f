/*
 * Builds the invitation dialog from its layout and wires two share buttons in the constructor.
 * Each button reads its own item from the share config and, when tapped, fills a ShareBean that
 * combines the invitation's share URL with that item's text and images. It hands the bean to
 * ShareHandler and then closes the dialog. If there is no config, or no item for a target, that
 * button is hidden instead. The QR code image is set separately through setQrcode once the dialog
 * exists.
 */
package com.zenroro.club.sv.my.view;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.bean.http.InvitationShareResponse;
import com.zenroro.club.sv.share.ShareHandler;
import com.zenroro.club.sv.share.ShareReporter;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

/**
 * The invitation's QR code, with buttons that share the invitation page to WeChat Moments and to
 * QQ, each with its own text and image from the share config.
 */
public class InvitationShareDialog extends Dialog {

    private final BaseActivity activity;
    private final InvitationShareResponse.InvitationShare share;

    public InvitationShareDialog(BaseActivity activity, InvitationShareResponse.InvitationShare share) {
        super(activity, R.style.msDialogTheme);
        this.activity = activity;
        this.share = share;
        // This must come before bindShare, because bindShare finds the buttons inside this layout
        // and findViewById has nothing to find until the content view is set.
        setContentView(R.layout.dialog_invitation_share);
        bindShare(R.id.dialog_invitation_pengyou, 1);
        bindShare(R.id.dialog_invitation_qq, 2);
    }

    /** Shows the QR code image at url. */
    public void setQrcode(String url) {
        ImageLoader.loadImage((ImageView) findViewById(R.id.dialog_invitation_qrcode), url);
    }

    /** shareType as ShareHandler takes it: 1 WeChat Moments, 2 QQ. */
    private void bindShare(int viewId, final int shareType) {
        View button = findViewById(viewId);
        // Choosing the item by target: with shareType 2 and a config whose getQq() is null, item
        // is null and the QQ button is set to GONE below.
        final InvitationShareResponse.ShareItem item = share.getShareCfg() == null ? null
                : shareType == 1 ? share.getShareCfg().getPengyou() : share.getShareCfg().getQq();
        if (item == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareReporter.setShareState(ShareReporter.ShareState.Other);
                ShareBean bean = new ShareBean();
                // The link is the same for both targets, since it comes from the whole invitation,
                // while title, content and images come from the tapped target's item.
                bean.setTargetUrl(share.getShareUrl());
                bean.setImageIconURL(item.getIcon());
                bean.setShareContent(item.getContent());
                bean.setShareTitle(item.getTitle());
                bean.setImg(item.getImg());
                bean.setSys(item.getSys());
                new ShareHandler(activity).share(bean, shareType);
                // The dialog closes right after the share is handed off, so it does not wait for
                // the share's outcome.
                dismiss();
            }
        }));
    }
}
