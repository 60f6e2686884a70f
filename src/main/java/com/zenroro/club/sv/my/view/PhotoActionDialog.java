/*
 * Sets up a full-width bottom sheet in the constructor, with a cancel button that only dismisses
 * it. bindActions labels the pick button and chooses whether delete or the rules page shows. All
 * three action buttons share one listener, which tells them apart by view id. Tapping an action
 * does not dismiss the sheet here, so the listener has to do that.
 */
package com.zenroro.club.sv.my.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

/**
 * Bottom sheet of photo actions. For the avatar: replace, and the avatar rules page; for an album
 * photo: replace and delete. The listener gets the tapped view (R.id.pick_image, pick_delete or
 * pick_appface_h5); cancel only closes the sheet.
 */
public class PhotoActionDialog extends Dialog {

    public PhotoActionDialog(Context context) {
        super(context, R.style.DialogStyleBottom);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_photo_action);
            WindowManager.LayoutParams lp = window.getAttributes();
            // MATCH_PARENT width and BOTTOM gravity make the sheet span the foot of the screen,
            // with its height taken from the layout.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
        }
        findViewById(R.id.pick_cancel).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
    }

    public void bindActions(boolean avatar, View.OnClickListener listener) {
        TextView pickImage = (TextView) findViewById(R.id.pick_image);
        // The same button reads as change avatar or change photo, depending on which kind of
        // picture the sheet is for.
        pickImage.setText(avatar ? "更换头像" : "更换照片");
        pickImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        View delete = findViewById(R.id.pick_delete);
        View appfaceH5 = findViewById(R.id.pick_appface_h5);
        // Only one of delete and the rules page shows at a time: an avatar shows the rules page,
        // an album photo shows delete.
        delete.setVisibility(avatar ? View.GONE : View.VISIBLE);
        appfaceH5.setVisibility(avatar ? View.VISIBLE : View.GONE);
        // The listener is set on both buttons even when one is hidden, because a GONE view takes
        // no taps and a later bindActions may show it.
        delete.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        appfaceH5.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
    }
}
