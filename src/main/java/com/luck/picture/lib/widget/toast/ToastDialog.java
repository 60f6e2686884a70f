/*
 * Shows short text messages as a custom-view toast through one shared instance. createToastConfig
 * lazily creates the single instance. setContext must be called before ToastShow, because the
 * layout is inflated from that context. Each ToastShow cancels the toast it showed last before
 * building a new one.
 */
package com.luck.picture.lib.widget.toast;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ToastDialog {
    /**
     * Process-wide single instance, created on the first createToastConfig call.
     */
    private static ToastDialog toastDialog = null;
    /**
     * The toast shown last, kept so that the next ToastShow can cancel it.
     */
    private ToastCompat toast;
    /**
     * Set through setContext and null until then, so ToastShow cannot inflate its layout before
     * setContext has been called.
     */
    private Context context = null;
    private static Object iNotificationManagerObj;

    /**
     * Returns the single instance and creates it on the first call; the null check is not
     * synchronized.
     */
    public static ToastDialog createToastConfig() {
        if (toastDialog == null)
            toastDialog = new ToastDialog();
        return toastDialog;
    }

    /**
     * 通过代理 INotificationManager 显示系统Toast
     */
    private static void showSystemToast(Toast toast) throws Exception {
        Method getServiceMethod = Toast.class.getDeclaredMethod("getService");
        getServiceMethod.setAccessible(true);
        if (iNotificationManagerObj == null) {
            iNotificationManagerObj = getServiceMethod.invoke(null);

            Class<?> iNotificationManagerCls = Class.forName("android.app.INotificationManager");
            Object iNotificationManagerProxy = Proxy.newProxyInstance(
                    toast.getClass().getClassLoader(),
                    new Class[]{iNotificationManagerCls},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy,
                                             Method method, Object[] args)
                                throws Throwable {
                            if ("enqueueToast".equals(method.getName())
                                    || "enqueueToastEx".equals(method.getName())) {
                                args[0] = "android";// 传入系统包名（"android"）
                            }
                            return method.invoke(iNotificationManagerObj, args);
                        }
                    });
            Field sServiceField = Toast.class.getDeclaredField("sService");
            sServiceField.setAccessible(true);
            sServiceField.set(null, iNotificationManagerProxy);// 把我们构造的代理对象设置给sService对象
        }
        toast.show();
    }

    /**
     * Inflates toast_default, puts the text into its toast_content view and shows it. The int
     * argument is passed to setDuration, and the placement is fixed at the center.
     */
    public void ToastShow(String text, int gravity) {
        try {

            View layout = LayoutInflater.from(context).inflate(
                    R.layout.toast_default, null);

            TextView toast_content = (TextView) layout
                    .findViewById(R.id.toast_content);
            toast_content.setText(text);

            // The previous toast is cancelled before the field is overwritten, because after that
            // assignment it can no longer be reached.
            if (toast != null) {
                toast.cancel();
            }

            toast = ToastCompat.makeText(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(gravity);
            toast.setView(layout);

            toast.show();
        } catch (Exception e) {
            Log.e("love_club", e.getMessage());
        }
    }

    /**
     * Private, so instances come only from createToastConfig.
     */
    private ToastDialog() {

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
