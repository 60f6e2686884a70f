package com.zenroro.club.sv.agora.avchat.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.luck.picture.lib.widget.toast.ToastCompat;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.lang.reflect.Field;

public class AvchatRechargeToast extends Toast{
    /**
     * Static so each call can cancel the previous banner; it still references the last toast after
     * that toast has disappeared.
     */
    private static ToastCompat toast;

    public static ToastCompat showRechargeToast(CharSequence msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastCompat.makeText(NimSessionHelper.getAppContext());
        LayoutInflater inflater = (LayoutInflater) NimSessionHelper.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ScreenMetrics.screenWidth is truncated to whole pixels, and the message line spans that
        // width.
        int screenWidth = (int) ScreenMetrics.screenWidth;
        // Inflated with a null parent, so only the message TextView gets explicit layout params,
        // set just below.
        View layout = inflater.inflate(R.layout.avchat_recharge_sum_popu_layout,
                null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (screenWidth, ScreenUtil.dip2px(48));

        TextView message = (TextView) layout
                .findViewById(R.id.tv_avchat_recharge_content);
        message.setLayoutParams(params);
        message.setText(msg);
        toast.setView(layout);
        // Top gravity with zero offsets pins the banner to the top edge of the screen.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(duration);

        //通过反射设置弹出动画
        try {
            // Reaches into the toast's mTN.mParams to set the slide-in animation. mTN is declared
            // on Toast itself, and any exception is swallowed, leaving the
            // default animation.
            Object mTN;
            mTN = getPrivateField(toast, "mTN");
            if (mTN != null) {
                Field mParamsField = Toast.class.getDeclaredField("mTN");
                mParamsField.setAccessible(true);
                Object field = mParamsField.get(toast);
                Field paramsField = field.getClass().getDeclaredField("mParams");
                paramsField.setAccessible(true);
                WindowManager.LayoutParams params1 = (WindowManager.LayoutParams) paramsField.get(field);
                params1.windowAnimations = R.style.AnimTopIn;
            }
        } catch (Exception e) {
        }
        return toast;
    }

    /**
     * Passes a null context to Toast; the static method never creates an instance of this class.
     */
    protected AvchatRechargeToast() {
        super(null);
    }

    /**
     * Reads a field declared on the object's runtime class or one of its superclasses, bypassing
     * access checks. A missing field throws NoSuchFieldException.
     */
    private static Object getPrivateField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField sees only one class's own fields, so the loop climbs one superclass per
        // miss until getSuperclass returns null past Object.
        Class<?> clazz = object.getClass();
        Field field;
        while (true) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    throw e;
                }
            }
        }
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;

    }
}
