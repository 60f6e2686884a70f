/*
 * Base for clickable text spans that draw their text in one resource color with no underline or
 * shadow. Subclasses supply the single onClick(View) that both ClickableSpan and
 * View.OnClickListener require.
 */
package com.zenroro.club.sv.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;

public abstract class BaseLinkSpan extends ClickableSpan implements View.OnClickListener {

    private int colorResId = R.color.color_8290AF;
    /**
     * Resolved once per span, when it is created, from the app context. colorResId is declared
     * above, so it is already set when this runs.
     */
    private int color = NimSessionHelper.getAppContext().getResources().getColor(colorResId);

    @Override
    public void updateDrawState(TextPaint textpaint) {
        // The super call runs first so that the color and underline settings below override its
        // defaults.
        super.updateDrawState(textpaint);
        //设置文字的颜色
        textpaint.setColor(this.color);
        //去掉下划线
        textpaint.setUnderlineText(false);
        textpaint.clearShadowLayer();
    }
}
