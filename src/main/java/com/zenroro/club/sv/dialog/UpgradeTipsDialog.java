/*
 * Builds a level-up dialog from one layout that serves two variants, an energy level and an
 * attraction level. The constructor inflates the layout and caches every view. The caller then
 * fills it by calling showBoyUpgrade or showGirlUpgrade. Each of those swaps which section and
 * which tip text is visible, sets the header image and title, and rebinds the help row's click.
 * The help row then opens either a member H5 page or a web view built from caller data, and the
 * close button only dismisses.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.UpgradeGirlFunction;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.tendcloud.dot.DotOnclickListener;

public class UpgradeTipsDialog extends Dialog {
    /**
     * Kept for starting activities from click handlers after construction.
     */
    private Context context;
    private Window window;

    private ImageView topImage;
    private TextView titleText;
    private TextView tipsText;
    private LinearLayout girlLayout;
    private LinearLayout boyLayout;

    private LinearLayout girlBtn1Layout;
    private TextView girlBtn1Title;
    private TextView girlBtn1Tips;

    private TextView boyBtn1Tips;
    private TextView boyBtn2Tips;

    private LinearLayout helpLayout;
    private TextView boyTips;
    private TextView girlTips;

    public UpgradeTipsDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        window = getWindow();
        // The view fields are assigned only inside this branch, and both show methods dereference
        // them.
        if (window != null) {
            window.setContentView(R.layout.dialog_user_upgrade_tips);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);

            topImage = (ImageView) findViewById(R.id.dialog_user_upgrade_top_img);
            titleText = (TextView) findViewById(R.id.dialog_user_upgrade_title);
            tipsText = (TextView) findViewById(R.id.dialog_user_upgrade_tips);
            girlLayout = (LinearLayout) findViewById(R.id.dialog_user_upgrade_girl_layout);
            boyLayout = (LinearLayout) findViewById(R.id.dialog_user_upgrade_boy_layout);

            girlBtn1Layout = (LinearLayout) findViewById(R.id.dialog_user_upgrade_girl_btn1);
            girlBtn1Title = (TextView) findViewById(R.id.dialog_user_upgrade_girl_btn1_title);
            girlBtn1Tips = (TextView) findViewById(R.id.dialog_user_upgrade_girl_btn1_tips);

            boyBtn1Tips = (TextView) findViewById(R.id.dialog_user_upgrade_boy_btn1_tips);
            boyBtn2Tips = (TextView) findViewById(R.id.dialog_user_upgrade_boy_btn2_tips);

            helpLayout = (LinearLayout) findViewById(R.id.dialog_user_upgrade_help);
            boyTips = (TextView) findViewById(R.id.dialog_user_upgrade_boy_tips);
            girlTips = (TextView) findViewById(R.id.dialog_user_upgrade_girl_tips);

            // The close view is looked up inline and not cached, since nothing else touches it.
            findViewById(R.id.dialog_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    }));
        }
    }

    /**
     * The level number fills both the title suffix and the tips text. The two button strings go
     * straight into the boy section's tip labels.
     */
    public void showBoyUpgrade(int undermineAttr, String boyBtn1, String boyBtn2, String helpText) {
        topImage.setImageResource(R.drawable.dialog_upgrade_boy_top);
        titleText.setText("恭喜升级到能量" + undermineAttr);
        tipsText.setText(undermineAttr + "");
        // Hiding the girl section matters when the same instance was earlier filled by
        // showGirlUpgrade.
        girlLayout.setVisibility(View.GONE);
        boyLayout.setVisibility(View.VISIBLE);

        boyBtn1Tips.setText(boyBtn1 + "");
        boyBtn2Tips.setText(boyBtn2 + "");

        boyTips.setVisibility(View.VISIBLE);
        girlTips.setVisibility(View.GONE);
        // Replaces any help listener set by showGirlUpgrade, because a view keeps only one click
        // listener.
        helpLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                JumpHelper.openH5Simple(context, "", DomainConfig.getApiUrl("/event/jump/member"));
            }
        }));
    }

    /**
     * The function argument is dereferenced at once and again on click, so it must be non-null.
     * hallMasterData is passed through to the help page.
     */
    public void showGirlUpgrade(int attraction, final UpgradeGirlFunction function, final String hallMasterData) {
        topImage.setImageResource(R.drawable.dialog_upgrade_girl_top);
        titleText.setText("恭喜升级到魅力" + attraction);
        tipsText.setText(attraction + "");

        girlLayout.setVisibility(View.VISIBLE);
        boyLayout.setVisibility(View.GONE);

        girlBtn1Title.setText(function.getContent());
        girlBtn1Tips.setText(function.getTips());

        boyTips.setVisibility(View.GONE);
        girlTips.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                openHelpPage(hallMasterData);
            }
        }));


        // The button is bound only in this method, so in the boy variant it keeps whatever
        // listener it had before.
        girlBtn1Layout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Only the URL value "app_fastchat" leads anywhere. It opens EasyChatActivity and
                // records the girl_fast_chat_tips flag as true in the user's prefs.
                if ("app_fastchat".equals(function.getUrl())) {
                    intent = new Intent(context, EasyChatActivity.class);
                    UserManager.getInstance().getPrefs().put("girl_fast_chat_tips", true);
                }

                // For any other URL the tap does nothing, and the dialog stays open.
                if (intent != null) {
                    dismiss();
                    context.startActivity(intent);
                }
            }
        }));
    }

    /**
     * The given data travels as the "hall_master_data" extra, with a fixed title, to
     * H5WebViewActivity.
     */
    private void openHelpPage(String url) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("hall_master_data", url);
        intent.putExtra("title", "如何快速升级");
        context.startActivity(intent);
    }
}
