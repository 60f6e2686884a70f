/*
 * Builds a popup menu whose visible items depend on where it was opened, and reports the tapped
 * item to a single listener as an integer action code. The constructor inflates the layout, looks
 * up every item, makes itself the click listener of each item, and then calls visible() to hide
 * the items that do not belong to the mFrom context. Message-dependent items also depend on
 * mMessageType. Touches on the root above the menu container or below the window dismiss it. A
 * caller sets the listener after construction; each item other than cancel sends its code, if a
 * listener is set, and then dismisses the popup.
 */
package com.netease.nim.uikit.popuwindow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.m.msg.MessageType;
import com.netease.nim.uikit.business.preference.UserPreferences;

public class RecentConstactsItemLongClickPopuWindow extends BasePopupWindow implements View.OnClickListener{

    /**
     * Context codes passed as mFrom to the constructor, from which visible() chooses the items to
     * keep. They sit in 100–105, apart from the action codes below, but nothing checks for an
     * unknown value; with one, visible() leaves the layout as inflated.
     */
    public static final int FROM_MATCH_LIST=100;
    public static final int FROM_SESSION_CHAT_LIST=101;
    public static final int FROM_MESSAGE_LONG_CLICK=102;
    public static final int FROM_ACTION_SELECT_PIC=103;
    public static final int FROM_PULL_BACK=104;
    public static final int FROM_PULL_CANCEL=105;

    /**
     * Action codes handed to OnPopuItemclickListener.click; onClick maps each item view id to one
     * of these.
     */
    public static final int CLEAR_CURRENT_ITEM=0;
    public static final int UNMATCH_FRIEND=1;
    public static final int MESSAGE_CORY=2;
    public static final int MESSAGE_DELETE=3;
    public static final int MESSAGE_MORE=4;
    public static final int TAKE_PIC=5;
    public static final int SELECT_FROM_PHOTOS=6;
    public static final int PULL_BACK=7;
    public static final int CLEAR_OFFICIAL_MESSAGE = 8; // 清除官方消息
    public static final int CLEAR_MATCH_MESSAGE = 9; // 清除匹配消息
    public static final int CLEAR_FANS_MESSAGE = 10; // 清除粉丝消息
    public static final int PULL_CANCEL=11;
    public static final int AUDIO_PLAY_MODE=12;


    /**
     * mMessageType is compared with MessageType codes: text and custom_bqmm show copy, and audio
     * and custom_bar_audio show the play-mode item. mFrom is fixed at construction.
     */
    private int mMessageType,mFrom;

    View clearItem,unmatch,cancel,messageContainer,messageCopy,
            messageDelete,messageMore,picAboutContainer,takePic,
            selectPic,pullBackContainer,pullCancelContainer,audioPlayModeContainer;
    TextView audioPlayModeText;

    /**
     * Receives the action code of the tapped item; click runs before the popup dismisses itself.
     */
    public interface OnPopuItemclickListener {
        void click(int type);
    }

    public void setOnPopuItemclickListener(OnPopuItemclickListener onPopuItemclickListener) {
        this.onPopuItemclickListener = onPopuItemclickListener;
    }

    /**
     * Null until set; onClick checks it, so taps with no listener only dismiss.
     */
    public OnPopuItemclickListener onPopuItemclickListener;

    public RecentConstactsItemLongClickPopuWindow(Context context,int mFrom,int mMessageType) {
        // Inflated with a null parent, so the root gets no layout params from a container.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.recentconstacts_long_click_popu_layout, null);
        setContentView(rootView);
        // Animation style 0 turns off the window's show and hide animation.
        setAnimationStyle(0);
        this.mMessageType=mMessageType;
        this.mFrom=mFrom;
        clearItem = rootView.findViewById(R.id.popu_long_click_item_clear);
        cancel=rootView.findViewById(R.id.popu_long_click_item_cancel);
        unmatch=rootView.findViewById(R.id.popu_long_click_item_unmatch);
        pullBackContainer=rootView.findViewById(R.id.popu_long_click_item_pullback);
        pullCancelContainer=rootView.findViewById(R.id.popu_long_click_item_pull_cancel);
        audioPlayModeContainer=rootView.findViewById(R.id.popu_long_click_item_audio_play_mode);
        audioPlayModeText=(TextView) rootView.findViewById(R.id.popu_long_click_item_audio_play_mode_text);

        clearItem.setOnClickListener(this);
        unmatch.setOnClickListener(this);
        cancel.setOnClickListener(this);
        pullBackContainer.setOnClickListener(this);
        pullCancelContainer.setOnClickListener(this);
        audioPlayModeContainer.setOnClickListener(this);

        messageContainer=rootView.findViewById(R.id.popu_long_click_message_about);
        messageCopy=rootView.findViewById(R.id.popu_long_click_item_copy);
        messageDelete=rootView.findViewById(R.id.popu_long_click_item_delete_message);
        messageMore=rootView.findViewById(R.id.popu_long_click_item_more);
        messageCopy.setOnClickListener(this);
        messageDelete.setOnClickListener(this);
        messageMore.setOnClickListener(this);

        picAboutContainer=rootView.findViewById(R.id.popu_long_click_item_pic_about_container);
        takePic=rootView.findViewById(R.id.popu_long_click_item_take_pic);
        selectPic=rootView.findViewById(R.id.popu_long_click_item_select_pic);
        takePic.setOnClickListener(this);
        selectPic.setOnClickListener(this);
        // Must run after every lookup above, since visible() touches each of these views; a null
        // lookup would make it throw.
        visible();

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dismisses on ACTION_UP above the menu container's top or below the window
                // height. With a top of 300, a release at y=120 closes the popup, and one at y=400
                // inside a 600-high window does not. Returning true consumes every touch on the
                // root.
                int height = rootView.findViewById(R.id.popu_long_click_container)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > getHeight()) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Hides the items that do not apply to mFrom. Most branches only set GONE and never turn an
     * item back on, so the layout's own visibility decides what stays. Only the message-long-click
     * branch sets copy and audio-mode both ways, which lets setmMessageType update them when the
     * type changes.
     */
    private void visible(){
        Log.i("popu", "messageType=>>"+mMessageType);
        Log.i("popu", "from=>>"+mFrom);
        if(mFrom==FROM_MATCH_LIST){
            clearItem.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            picAboutContainer.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.GONE);
            pullCancelContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }else if(mFrom==FROM_SESSION_CHAT_LIST){
            unmatch.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            picAboutContainer.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.GONE);
            pullCancelContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }else if(mFrom==FROM_MESSAGE_LONG_CLICK){
            unmatch.setVisibility(View.GONE);
            clearItem.setVisibility(View.GONE);
            picAboutContainer.setVisibility(View.GONE);
            // Copy is offered only for text and custom_bqmm messages; every other type hides it.
            if(mMessageType==MessageType.text.getCode() || mMessageType==MessageType.custom_bqmm.getCode()){
                messageCopy.setVisibility(View.VISIBLE);
            }else{
                messageCopy.setVisibility(View.GONE);
            }
            pullBackContainer.setVisibility(View.GONE);
            pullCancelContainer.setVisibility(View.GONE);
            // Set GONE first, and the audio test below may show it again, so the end state depends
            // only on that test.
            audioPlayModeContainer.setVisibility(View.GONE);
            if(mMessageType==MessageType.audio.getCode() || mMessageType==MessageType.custom_bar_audio.getCode()){
                audioPlayModeContainer.setVisibility(View.VISIBLE);
                // The label offers the other output from the stored setting: speaker playback when
                // UserPreferences reports earphone mode on, earpiece playback otherwise.
                String text = UserPreferences.isEarPhoneModeEnable() ? "扬声器播放" : "听筒播放";
                audioPlayModeText.setText(text);
            }else{
                audioPlayModeContainer.setVisibility(View.GONE);
            }
        }else if(mFrom==FROM_ACTION_SELECT_PIC){
            messageCopy.setVisibility(View.GONE);
            unmatch.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            clearItem.setVisibility(View.GONE);
            picAboutContainer.setVisibility(View.VISIBLE);
            pullBackContainer.setVisibility(View.GONE);
            pullCancelContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }else if(mFrom==FROM_PULL_BACK){
            messageCopy.setVisibility(View.GONE);
            unmatch.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            clearItem.setVisibility(View.GONE);
            picAboutContainer.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.VISIBLE);
            pullCancelContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }else if(mFrom==FROM_PULL_CANCEL){
            messageCopy.setVisibility(View.GONE);
            unmatch.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            clearItem.setVisibility(View.GONE);
            picAboutContainer.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.GONE);
            pullCancelContainer.setVisibility(View.VISIBLE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Re-runs visible() so the type-dependent items follow the new type; mFrom stays as
     * constructed.
     */
    public void setmMessageType(int mMessageType) {
        this.mMessageType = mMessageType;
        visible();
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses and sends no code. Every other item sends its code first, so the
        // listener runs while the popup is still showing.
        if(v.getId()==R.id.popu_long_click_item_cancel){
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_clear){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(CLEAR_CURRENT_ITEM);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_unmatch){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(UNMATCH_FRIEND);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_copy){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(MESSAGE_CORY);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_delete_message){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(MESSAGE_DELETE);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_more){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(MESSAGE_MORE);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_take_pic){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(TAKE_PIC);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_select_pic){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(SELECT_FROM_PHOTOS);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_select_pic){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(SELECT_FROM_PHOTOS);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_pullback){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(PULL_BACK);
            }
            dismiss();
        }else if(v.getId()==R.id.popu_long_click_item_pull_cancel){
            if(onPopuItemclickListener!=null){
                onPopuItemclickListener.click(PULL_CANCEL);
            }
            dismiss();
        } else if (v.getId() == R.id.popu_long_click_item_audio_play_mode) {
            if (onPopuItemclickListener != null) {
                onPopuItemclickListener.click(AUDIO_PLAY_MODE);
            }
            dismiss();
        }
    }
}
