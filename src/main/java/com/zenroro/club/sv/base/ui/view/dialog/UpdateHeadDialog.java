/*
 * Prompts the user to replace their profile photo, showing an image and highlighted text chosen by
 * gender, and then either closes or opens EditUserAlbumActivity. initViews sizes the window to the
 * screen width and fills in the views. Both buttons share onClick through DotOnclickListener
 * wrappers, and onClick routes by view id.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class UpdateHeadDialog extends Dialog implements View.OnClickListener{

    private Window window;
    private ImageView headImage;
    private TextView titleText;
    private TextView titleTextLine;
    private TextView titleTextTwo;
    private TextView titleTextThree;

    private RelativeLayout leftButton;
    private RelativeLayout rightButton;

    /**
     * Needed after construction so that onClick can start the album editor.
     */
    private Context context;

    public UpdateHeadDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    private void initViews(){
        window = this.getWindow();
        window.setContentView(R.layout.dialog_updatehead);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the full screen width that ScreenMetrics reports, and the height wraps the
        // content.
        params.width = (int) ScreenMetrics.screenWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        headImage = (ImageView) findViewById(R.id.top_img);
        titleText = (TextView) findViewById(R.id.top_title_text);
        titleTextLine = (TextView) findViewById(R.id.top_title_text_line);
        titleTextTwo = (TextView) findViewById(R.id.top_title_text_two);
        titleTextThree = (TextView) findViewById(R.id.top_title_text_three);
        leftButton = (RelativeLayout) findViewById(R.id.left_btn);
        rightButton = (RelativeLayout) findViewById(R.id.right_btn);

        // Html.fromHtml renders the font tags, so the quoted phrases appear in the given color
        // while the rest keeps the layout's text color.
        titleTextLine.setText(Html.fromHtml("你上传的"+"<font color='#ff5676' >"+"头像不清晰"+"</font>"+"或"+"<font color='#ff5676' >"+"不是本人"+"</font>"));
        titleTextTwo.setText(Html.fromHtml("建议你更换为"+"<font color='#ff5676'>"+"*本人高清照片*"+"</font>"));
        // Gender 1 gets the boy image and the line about girls starting chats; any other value
        // gets the girl image and the line about boys.
        if(UserManager.getInstance().getGender() == 1){
            headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.update_head_dialog_boy));
            titleTextThree.setText(Html.fromHtml("这样就有"+"<font color='#ff5676' >"+"女生主动找你聊天啦!"+"</font>"));
        }else{
            headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.update_head_dialog_gril));
            titleTextThree.setText(Html.fromHtml("这样就有"+"<font color='#ff5676' >"+"男生主动找你聊天啦!"+"</font>"));
        }
        titleText.setText("请更换头像");
        leftButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        rightButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The left button only closes the dialog.
            case R.id.left_btn:
                dismiss();
                break;
            case R.id.right_btn:
                // The right button starts the album editor from the stored context and then
                // dismisses, so the prompt is gone when the user returns.
                Intent intent = new Intent(context, EditUserAlbumActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}
