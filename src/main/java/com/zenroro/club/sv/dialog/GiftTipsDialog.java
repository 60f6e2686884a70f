/*
 * Shows a prompt that a special gift is needed for a chat kind and lets a gender-1 user send that
 * gift into the conversation held by the given Container. The constructor sets the layout and the
 * gender-dependent button text. show registers giftListener with GiftRepository2 and asks for the
 * special gift, and dismiss unregisters it. The gift arrives through giftListener, which stores
 * it, fills the type 3 or type 4 image and texts, and only then attaches the click handlers, so
 * onClick never runs before gift is set.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.service.EventCallback;
import com.zenroro.club.sv.service.ServiceLocator;
import com.zenroro.club.sv.gift.repo.GiftRepository2;
import com.netease.nim.uikit.business.session.module.Container;
import com.tendcloud.dot.DotOnclickListener;

public class GiftTipsDialog extends Dialog implements View.OnClickListener {

    private Window window = null;
    private Context context;
    private LinearLayout tipsButton;
    private TextView tipsText, giftText;

    private ImageView giftImage, topImage;

    private TextView buttonText;
    private Gift gift;// 特殊礼物

    /**
     * Becomes true once a gift event has arrived and stays true for the life of this dialog, so a
     * later show does not ask the repository for the gift again.
     */
    private boolean giftLoaded = false;

    private RelativeLayout closeMenu;

    private Container container;
    /**
     * The chat kind: the listener fills content only for 3 and 4, while onClick sends the same
     * gift message for each of 1 through 4.
     */
    private int type;

    /**
     * container may be null; then the send button does nothing for a gender-1 user and the dialog
     * stays open.
     */
    public GiftTipsDialog(Container container, Context context, int type) {
        super(context, R.style.msDialogTheme);
        this.type = type;
        this.context = context;
        this.container = container;
        initViews();
    }

    private void initViews() {
        window = getWindow();
        window.setContentView(R.layout.dialog_bar_newtips);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        LinearLayout menu = (LinearLayout) findViewById(R.id.newnbar_menu);

        tipsButton = (LinearLayout) findViewById(R.id.bar_tips_dialog_btn);
        tipsText = (TextView) findViewById(R.id.bar_tips_dialog_text1);
        giftImage = (ImageView) findViewById(R.id.left_giftimg);
        giftText = (TextView) findViewById(R.id.left_giftext);
        topImage = (ImageView) findViewById(R.id.top_img);
        buttonText = (TextView) findViewById(R.id.btn_text);

        closeMenu = (RelativeLayout) findViewById(R.id.close_menu);
        if (UserManager.getInstance().getGender() == 1) { //男用户显示文案
            buttonText.setText("立即送礼升级");
            closeMenu.setVisibility(View.VISIBLE);
            giftImage.setVisibility(View.VISIBLE);
        } else {//女用户只显示知道了
            buttonText.setText("知道了!");
            closeMenu.setVisibility(View.GONE);
            giftImage.setVisibility(View.GONE);
            giftText.setText("先和他文字聊聊吧，他回复你达到15句，即可成为密友");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ServiceLocator.locate(GiftRepository2.class).observeSpecialGiftReceipt(giftListener, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_tips_dialog_btn://赠送
                if (UserManager.getInstance().getGender() == 1) {
                    // Returning here skips the dismiss below, leaving the dialog on screen.
                    if (container == null)
                        return;
                    // Each listed type sends one unit of the gift with its coin value and name;
                    // any other type sends nothing but still dismisses.
                    if (type == 1) {
                        container.proxy.sendGiftMessage("" + gift.getGiftid(), 1, gift.getCoin(), gift.getName(), false);
                    } else if (type == 2) {
                        container.proxy.sendGiftMessage("" + gift.getGiftid(), 1, gift.getCoin(), gift.getName(), false);

                    } else if (type == 3) {//视频;
                        container.proxy.sendGiftMessage("" + gift.getGiftid(), 1, gift.getCoin(), gift.getName(), false);

                    } else if (type == 4) {//语音;
                        container.proxy.sendGiftMessage("" + gift.getGiftid(), 1, gift.getCoin(), gift.getName(), false);
                    }
                    this.dismiss();
                } else {
                    this.dismiss();
                }
                break;
            case R.id.close_menu: //退出图标关闭
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        ServiceLocator.locate(GiftRepository2.class).observeSpecialGiftReceipt(giftListener, true);
        if (!giftLoaded) {
            ServiceLocator.locate(GiftRepository2.class).requestSpecialGift();
        }
    }

    /**
     * Receives the special gift from GiftRepository2 and turns it into the dialog's content and
     * click handling.
     */
    private EventCallback<Gift> giftListener = new EventCallback<Gift>() {
        @Override
        public void onEvent(Gift item) {
            giftLoaded = true;
            gift = item;
            // Handlers are attached here rather than in initViews, so the buttons do nothing until
            // gift is known.
            closeMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(GiftTipsDialog.this));
            tipsButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(GiftTipsDialog.this));

            if (type == 3) {//视频

                topImage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_chat_video));
                tipsText.setText("对方设置了只和密友视频聊");

                // Loads the gift's image into giftImage with Glide, caching the decoded resource
                // on disk and cross-fading it in.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(gift.getGiftUrl());
                requestBuilder.apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

                requestBuilder.into(giftImage);

                if (UserManager.getInstance().getGender() == 1) {
                    // The shown cost is the coin value times one, matching the quantity 1 sent in
                    // onClick; for example, coin 20 shows 20.
                    giftText.setText("送1个“" + gift.getName() + "”礼物(共" + (gift.getCoin() * 1) + "能量)，立即成为密友吧！");
                }
            } else if (type == 4) {//语音

                topImage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_chat_voice));
                tipsText.setText("对方设置了只和密友语音聊");

                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(gift.getGiftUrl());
                requestBuilder.apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

                requestBuilder.into(giftImage);

                if (UserManager.getInstance().getGender() == 1) {
                    giftText.setText("送1个“" + gift.getName() + "”礼物(共" + (gift.getCoin() * 1) + "能量)，立即成为密友吧！");
                }
            }
        }
    };


}
