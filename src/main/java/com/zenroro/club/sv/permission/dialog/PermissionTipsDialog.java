/*
 * Shows a tips dialog that names the permission groups the caller flagged and, when its button is
 * tapped, requests exactly those Android permissions through AndPermissionCheck. The three
 * constructor flags drive both the label text and the permission list, so the two describe the
 * same groups. However the request ends, the dialog closes and then the caller's callback runs, so
 * the caller continues either way.
 */
package com.zenroro.club.sv.permission.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

import java.util.ArrayList;
import java.util.List;

public class PermissionTipsDialog extends Dialog{
    public PermissionTipsDialog(Context context, boolean isReadPhone, boolean isStorage, boolean isLocation, Runnable callback){
        super(context,R.style.msDialogTheme);
        Window window = getWindow();
        // All setup, including the button listener and the label text, happens only when the
        // dialog has a window; without one the dialog gets no content.
        if(window != null){
            window.setContentView(R.layout.dialog_permission_tips);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            TextView contentTv = findViewById(R.id.dialog_permission_tips_content);
            findViewById(R.id.dialog_permission_tips_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> permissions = new ArrayList<>();
                    // Empty typed array for toArray, which then allocates a String array sized to
                    // the list.
                    String[] array = {};
                    if (isReadPhone) {
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    // Storage and location each add two permissions, so with all three flags set
                    // the request carries five.
                    if (isStorage) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (isLocation) {
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    // Granted and denied outcomes are handled the same way: close the dialog, then
                    // run the callback.
                    AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                        @Override
                        public void onFailed(int requestCode, List<String> deniedList) {
                            dismiss();
                            callback.run();
                        }

                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                            dismiss();
                            callback.run();
                        }
                    });
                    // Request code 200 is passed back to both listener methods, but neither reads
                    // it.
                    andPermissionCheck.checkPermission(context,200,permissions.toArray(array));

                }
            });
            // Each flagged group appends its quoted label followed by a separator; for example,
            // storage plus location gives two labels, each with a separator after it.
            StringBuilder sb = new StringBuilder();
            if(isReadPhone){
                sb.append("“电话权限”");
                sb.append("、");
            }
            if(isStorage){
                sb.append("“存储权限”");
                sb.append("、");
            }
            if(isLocation){
                sb.append("“位置权限”");
                sb.append("、");
            }
            // Dropping the last character removes the final separator, so the labels read as a
            // list with nothing trailing.
            contentTv.setText(sb.subSequence(0,sb.length()-1));
        }
    }
}
