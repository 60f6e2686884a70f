/*
 * Reusable builder-style alert dialog with a title, one content view and up to two buttons; each
 * setter returns the dialog for chaining. Title, content and button sections become visible only
 * when their setter runs. The button divider appears once both buttons are enabled, and whichever
 * is enabled second turns it on. Click listeners are wrapped by DotOnclickListener before being
 * attached.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class DefaultDialog extends Dialog {

    private Button positiveButton, negativeButton;

    private Window window;
    private LinearLayout contentLayout, bottomLayout = null;

    private LayoutInflater inflater = null;

    private int contentWidth;

    private View buttonLine, bottomLine;

    private DisplayMetrics metrics = null;

    /**
     * A single match-width, wrap-height params object assigned to both the content and the bottom
     * containers.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    public DefaultDialog(Context context) {
        super(context, R.style.msDialogTheme);
        initViews(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sizes the window to the full screen width from ScreenMetrics, records the display metrics,
     * and caches the views that the setters later toggle.
     */
    private void initViews(Context context, int dialogWidth, int dialogHeight) {
        window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.dialog_default);

        metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = window.getAttributes();

        float width = ScreenMetrics.screenWidth;

        // Default content width is the screen width less 100 dp; for example, 1080 px at density 3
        // gives 1080 - 300 = 780 px.
        contentWidth = (int) (width - metrics.density * 100);

        lp.width = (int) width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        window.setAttributes(lp);
        inflater = LayoutInflater.from(context);

        contentLayout = (LinearLayout) findViewById(R.id.dialog_content_main);
        contentLayout.setLayoutParams(layoutParams);

        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        buttonLine = findViewById(R.id.dialog_button_line);
        bottomLine = findViewById(R.id.dialog_bottom_line);
        bottomLayout = (LinearLayout) findViewById(R.id.dialog_bottom);
        bottomLayout.setLayoutParams(layoutParams);
        ImageView img = (ImageView) findViewById(R.id.dialog_top_img);

    }

    public DefaultDialog setTitleText(CharSequence title) {
        TextView titleTxtView = (TextView) findViewById(R.id.dialog_top_title);
        titleTxtView.setText(title);
        titleTxtView.setVisibility(View.VISIBLE);
        return this;
    }

    public DefaultDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {

        positiveButton.setText(text);
        // Passes the visibility and listener work to enablePositive, which can also be called
        // alone to keep whatever label the layout defines.
        enablePositive(listener);

        return this;
    }

    public DefaultDialog enablePositive(View.OnClickListener listener) {

        positiveButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);

        // The divider shows only if the negative button is already visible; otherwise
        // enableNegative turns it on later.
        if (negativeButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }

        positiveButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));

        return this;
    }

    public DefaultDialog setContentItem(View view) {
        // Content defaults to contentWidth, 100 dp narrower than the screen, with wrap-content
        // height.
        setContentItem(view, new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public DefaultDialog setContentItem(View view, LinearLayout.LayoutParams params) {
        contentLayout.setVisibility(View.VISIBLE);
        // Holds one content view at a time: a later setMessage or setContentItem replaces the
        // earlier one.
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        return this;
    }


    public DefaultDialog setMessage(CharSequence msg) {
        // Inflated without a parent; its layout params come from setContentItem.
        TextView tv = (TextView) inflater.inflate(R.layout.dialog_textview, null);
        tv.setText(msg);
        setContentItem(tv);
        return this;
    }


    public DefaultDialog setNegativeButton(CharSequence negatieButtonText, View.OnClickListener listener) {

        negativeButton.setText(negatieButtonText);

        enableNegative(listener);

        return this;
    }

    public DefaultDialog enableNegative(View.OnClickListener listener) {

        negativeButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);

        negativeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));

        // Mirror of the check in enablePositive, so the divider appears whichever button is
        // enabled first.
        if (positiveButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }

        return this;
    }

}
