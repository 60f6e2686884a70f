/*
 * Builds a loading dialog from a fixed layout and style. It shows the message, or hides the
 * message view when the text is empty, and keeps touches outside from cancelling it. The other
 * create methods all forward to createLoadingDialog with the same arguments, and both dismiss
 * methods accept null.
 */
package com.zenroro.club.sv.base.ui.view.dialog2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

/**
 * Builds the loading dialog the screens show while a request runs. The dialog is returned unshown:
 * callers show it with showWithDelay() or hand it to the HTTP client, and end it with dismiss().
 */
public class DialogFactory {

    public static DelayedDialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        DelayedDialog dialog = new DelayedDialog(context, R.style.ProgressDialog);
        dialog.setContentView(R.layout.loading_item);
        // The layout must hold loading_text; otherwise findViewById returns null and setText
        // throws.
        TextView text = (TextView) dialog.findViewById(R.id.loading_text);
        text.setText(msg);
        // A null or empty msg hides the text view and leaves the rest of the layout as it is.
        text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        // Outside taps never cancel the dialog; Back cancels it only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static DelayedDialog create(Context context, String msg, boolean cancelable) {
        return createLoadingDialog(context, msg, cancelable);
    }

    public static DelayedDialog createLoading(Context context, String msg, boolean cancelable) {
        return createLoadingDialog(context, msg, cancelable);
    }

    public static DelayedDialog createDialog(Context context, String msg, boolean cancelable) {
        return createLoadingDialog(context, msg, cancelable);
    }

    public static DelayedDialog createDelayedDialog(Context context, String msg, boolean cancelable) {
        return createLoadingDialog(context, msg, cancelable);
    }

    public static void dismiss(DelayedDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(DelayedDialog dialog) {
        dismiss(dialog);
    }
}
