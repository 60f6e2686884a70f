/*
 * Builds two objects with the a_2.b_2 builder: one for binding a phone number and one for one-tap
 * login with the local number. Each method creates Android views, places them with
 * RelativeLayout.LayoutParams sized in dp converted to pixels, and passes them to the builder
 * along with a long run of fixed values. It then returns what builder.a() yields. Both methods
 * read the operator name from NetworkUtils, fall back to the app name when it is empty, and insert
 * it into the agreement text. Tapping the extra link text starts BindPhoneActivity or
 * PhoneLoginActivity from the top activity in ActivityStack.
 */
package com.zenroro.club.sv.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.login.activity.PhoneLoginActivity;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import d.e.a.f.g_2;
import d.e.a.g.a_2;

/**
 * Holds no state. Both methods are static and package-private, so only classes in this package,
 * such as ShanYanHelper, can call them.
 */
public class LoginDialogFactory {

    /**
     * Each call creates fresh views and a fresh builder, so two results never share views. The
     * Context is used for inflation, resources and view construction, but the link handler ignores
     * it.
     */
    static a_2 buildBindPhoneDialog(Context context) {
        Button imageView = new Button(context);
        // getIdentifier finds the drawable by name at runtime. If no drawable named close5 exists
        // it returns 0, and setBackgroundResource(0) leaves the button with no background.
        int id = context.getResources().getIdentifier("close5", "drawable", context.getPackageName());
        imageView.setBackgroundResource(id);
        // The WRAP_CONTENT sizes given here are replaced just below by a fixed 35x35 dp square
        // pinned to the parent's right edge.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 0, 0, 0);
        params1.width = ScreenUtil.dip2px(35);
        params1.height = ScreenUtil.dip2px(35);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(params1);

        // loading 界面
        RelativeLayout loadingLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingLayout.setLayoutParams(params);
        // The centering rule is added after setLayoutParams and still takes effect, because the
        // view keeps this same params object.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Starts as GONE, so it takes no space. Nothing in this method makes it visible.
        loadingLayout.setVisibility(View.GONE);

        LinearLayout iconLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sy_phone_tips_layout, null);
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits 75 dp below the parent's top edge, centered horizontally.
        phoneParams.setMargins(0, ScreenUtil.dip2px(75), 0, 0);
        phoneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconLayout.setLayoutParams(phoneParams);

        TextView textView = new TextView(context);
        textView.setText("绑定其他手机号");
        textView.setTextSize(12);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // There is no vertical alignment rule, so the 485 dp top margin is measured from the
        // parent's top edge, far below the tips layout at 75 dp.
        paramsText.setMargins(0, ScreenUtil.dip2px(485), 0, 0);
        paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(paramsText);


        Drawable close = context.getResources().getDrawable(R.color.transparent);
        Drawable left = context.getResources().getDrawable(R.drawable.sy_sdk_left);
        Drawable loginLogo = context.getResources().getDrawable(R.drawable.sy_phone_login_bg);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the app_name string
        // from the nimlib resources.
        String operatorType = NetworkUtils.getOperatorName();
        if (TextUtils.isEmpty(operatorType)) {
            operatorType = context.getResources().getString(com.netease.nimlib.R.string.app_name);
        }
        a_2.b_2 builder = new a_2.b_2();
        // The second argument is the screen width converted back to dp, minus 40. For example,
        // 1080 px at density 3 gives 360 - 40 = 320.
        builder.a(true, ScreenUtil.px2dip(ScreenMetrics.screenWidth) - 40, 600, 0, 0, false);
        builder.g(Color.parseColor("#ffffff"));
        builder.b("");
        builder.h(-16250872);
        builder.e(false);
        builder.a(true);
        builder.a(close);
        builder.d(true);
        builder.l(-258);
        builder.k(375);
        builder.m(12);
        builder.a("1秒快速绑定");
        builder.d(-8563922);
        builder.b(loginLogo);
        builder.c(410);
        builder.e(16);
        builder.f(187);
        builder.a(55);
        // Each label is paired with a URL. The license entry appends "/huacha" to the API URL, and
        // the second entry uses DomainConfig.contactUrl unchanged.
        builder.a("用户协议", DomainConfig.getApiUrl("/h5/guide/license") + "/huacha");
        builder.b("隐私协议", DomainConfig.contactUrl);
        builder.a(-1, -670332);
        builder.n(30);
        builder.b(true);
        // The operator name is read once per call and built into the last segment. With an empty
        // operator name, the app name appears between 并授权 and 获取本机号码.
        builder.a("同意", "、", "和", "、", "并授权" + operatorType + "获取本机号码");

        builder.q(-6710887);
        builder.p(44);
        builder.r(9);
        builder.f(true);

        // Views are added in this order: close button, tips layout, the bind-other-number text,
        // then the loading view. Only the text has a click handler; the other calls pass null.
        builder.a(imageView, true, false, null);
        builder.a(iconLayout, false, false, null);
        builder.a(textView, true, false, new g_2() {
            @Override
            public void a(Context context, View view) {
                // The handler launches from ActivityStack's top activity rather than its context
                // argument, so no NEW_TASK flag is needed. If the stack has no activity, the tap
                // does nothing.
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, BindPhoneActivity.class));
                }
            }
        });
        builder.a(loadingLayout);

        a_2 loginDialog = builder.a();
        return loginDialog;
    }


    /**
     * Follows the same pattern as the bind variant, except that the custom views are anchored to
     * the parent's bottom edge, so their positions count up from there.
     */
    static a_2 buildLoginDialog(Context context) {
        String operatorType = NetworkUtils.getOperatorName();
        if (TextUtils.isEmpty(operatorType)) {
            operatorType = context.getResources().getString(com.netease.nimlib.R.string.app_name);
        }
        // loading 界面
        RelativeLayout loadingLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingLayout.setLayoutParams(params);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingLayout.setVisibility(View.GONE);

        LinearLayout topLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.login_top_layout, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topLayout.setLayoutParams(topParams);
        // The inflated header's login_appname TextView shows the operator name, or the app-name
        // fallback.
        TextView textView = (TextView) topLayout.findViewById(R.id.login_appname);
        textView.setText(operatorType);

        TextView textView1 = new TextView(context);
        textView1.setText("其它手机号登录 >");
        textView1.setTextSize(12);
        // The 10 dp vertical padding enlarges the tap area without moving the text.
        textView1.setPadding(0, ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(10));
        textView1.setTextColor(context.getResources().getColor(R.color.gray_99));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits 85 dp above the parent's bottom, the lowest of the bottom-anchored views.
        params1.setMargins(0, 0, 0, ScreenUtil.dip2px(85));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView1.setLayoutParams(params1);

        TextView tipTextView = new TextView(context);
        tipTextView.setText("本机号码 | ");
        tipTextView.setTextSize(16);
        tipTextView.setTextColor(context.getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margin 216 dp, left margin 93 dp. The rounded box below spans 201 to 251 dp from
        // the bottom, so this label's bottom edge lies inside it, 15 dp above the box's lower
        // edge.
        params3.setMargins(ScreenUtil.dip2px(93), 0, 0, ScreenUtil.dip2px(216));
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipTextView.setLayoutParams(params3);

        View view = new View(context);
        view.setBackgroundResource(R.drawable.shape_rect_corners_50_dddddd);
        // A rounded shape at 30% opacity, 315x50 dp, horizontally centered 201 dp above the
        // parent's bottom.
        view.setAlpha(0.3f);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(315), ScreenUtil.dip2px(50));
        params2.setMargins(0, 0, 0, ScreenUtil.dip2px(201));
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(params2);


        Drawable close = context.getResources().getDrawable(R.color.white);
        Drawable left = context.getResources().getDrawable(R.drawable.sy_sdk_left);
        Drawable loginLogo = context.getResources().getDrawable(R.drawable.btn_circle_bg_selector);
        a_2.b_2 builder = new a_2.b_2();
        builder.g(Color.parseColor("#ffffff"));
        builder.b("");
        builder.h(-16250872);
        builder.a(close);
        builder.e(false);
        builder.a(true);
        builder.c(false);
        builder.d(true);
        builder.l(Color.BLACK);
        builder.i(215);
        builder.j(168);
        builder.m(16);
        builder.a("本机手机号一键登录");
        builder.d(Color.WHITE);
        builder.b(loginLogo);
        builder.b(135);
        builder.e(16);
        builder.f(315);
        builder.a(50);
        builder.a("用户协议", DomainConfig.getApiUrl("/h5/guide/license") + "/huacha");
        builder.b("隐私政策", DomainConfig.contactUrl);
        builder.a(-6710887, -48503);
        builder.n(20);
        builder.o(10);
        builder.b(true);
        // Unlike the bind variant, the fourth separator here is empty.
        builder.a("同意", "、", "和", "", "并授权" + operatorType + "获取本机号码");
        builder.f(true);

        // The header, tip label and box get no handler. Only the other-number text added next has
        // one.
        builder.a(topLayout, false, false, null);
        builder.a(tipTextView, false, false, null);
        builder.a(view, false, false, null);

        builder.a(textView1, false, false, new g_2() {
            @Override
            public void a(Context context, View view) {
                // Same launch pattern as the bind variant, but it opens PhoneLoginActivity. It
                // does nothing when ActivityStack has no top activity.
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
                }
            }
        });
        builder.a(loadingLayout);

        a_2 loginDialog = builder.a();
        return loginDialog;
    }
}
