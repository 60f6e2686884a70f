// Stand-in for PictureSelector's ToastCompat (not served): a system toast made from a context, given a view later.
package com.luck.picture.lib.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat extends Toast {
    public ToastCompat(Context context) {
        super(context);
    }

    public static ToastCompat makeText(Context context) {
        return new ToastCompat(context);
    }
}
