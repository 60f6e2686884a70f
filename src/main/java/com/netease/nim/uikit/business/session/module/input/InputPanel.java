/*
 * Wires the conversation's bottom controls once at construction, then keeps a little state: the
 * burn time barSeconds, the live MediaRecorder with its file, and one lazily built gift dialog.
 * barSeconds decides the message kind: above zero, text goes out as a burn text message and
 * holding the voice button records a burn voice message; at zero, recording does nothing. collapse
 * is the shared way to close the games, burn and action rows and the keyboard, and toggle opens
 * one row after calling it. reload must run when the panel shows another conversation, so actions
 * and proxy calls reach the new Container.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.dialog.BarTipsDialog;
import com.zenroro.club.sv.dialog.TopicSelectDialog;
import com.zenroro.club.sv.dialog.TruthTipsDialog2;

import java.io.File;
import java.util.List;

/*
 * Stand-in for the NetEase NIM UIKit's InputPanel (outside code): the bar under a conversation. What is typed
 * or recorded goes out through the container's proxy;
 * it also opens the gift sheet, the truth-or-dare and topic games, the burn-after-reading choice and the
 * session's extra actions.
 */
public class InputPanel {
    /**
     * Static, so the burn-after-reading explainer shows once for the life of the process, across
     * all panels and conversations.
     */
    private static boolean barTipsShown;
    /**
     * Not final because reload swaps it; the click listeners read this.container when clicked, so
     * they follow the swap.
     */
    private Container container;
    private final Activity activity;
    private final List<BaseAction> actions;
    private SessionCustomization customization;
    private final EditText textInput;
    private final TextView barButton;
    private final View quweiLayout;
    private final View barLayout;
    private final ViewGroup actionsLayout;
    private GiftDialog giftDialog;
    /**
     * Seconds a burn-after-reading message lives, with 0 meaning off; change it only through
     * setBarSeconds so the button label stays in step.
     */
    private int barSeconds;
    /**
     * Non-null only while a recording is in progress; isRecording and the start and stop guards
     * depend on that.
     */
    private MediaRecorder recorder;
    private File audioFile;
    /**
     * Wall-clock start of the recording, used for the sent duration and the one-second minimum.
     */
    private long recordStart;

    public InputPanel(Container container, View rootView, List<BaseAction> actions, Activity activity) {
        this.container = container;
        this.activity = activity;
        this.actions = actions;
        textInput = rootView.findViewById(R.id.nim_input_text);
        barButton = rootView.findViewById(R.id.nim_input_bar);
        quweiLayout = rootView.findViewById(R.id.nim_input_quwei_layout);
        barLayout = rootView.findViewById(R.id.nim_input_bar_layout);
        actionsLayout = rootView.findViewById(R.id.nim_input_actions);
        View giftButton = rootView.findViewById(R.id.nim_input_gift);
        View quweiButton = rootView.findViewById(R.id.nim_input_quwei);
        View moreButton = rootView.findViewById(R.id.nim_input_more);
        // When the proxy reports isSendMany, the gift, games and burn buttons are hidden; the more
        // button shows only when there are actions.
        boolean many = container.proxy.isSendMany();
        giftButton.setVisibility(many ? View.GONE : View.VISIBLE);
        quweiButton.setVisibility(many ? View.GONE : View.VISIBLE);
        barButton.setVisibility(many ? View.GONE : View.VISIBLE);
        moreButton.setVisibility(actions == null || actions.isEmpty() ? View.GONE : View.VISIBLE);

        rootView.findViewById(R.id.nim_input_send).setOnClickListener(v -> sendText());
        giftButton.setOnClickListener(v -> showGiftDialog());
        quweiButton.setOnClickListener(v -> this.container.proxy.showQuweiLayout());
        // The burn button is routed through the proxy's barOnClick rather than calling onBarClick
        // directly.
        barButton.setOnClickListener(v -> this.container.proxy.barOnClick());
        moreButton.setOnClickListener(v -> toggle(actionsLayout));
        // Focusing the text box closes any open row and then tells the proxy the panel expanded.
        textInput.setOnFocusChangeListener((v, focused) -> {
            if (focused) {
                collapse(true);
                this.container.proxy.onInputPanelExpand();
            }
        });
        rootView.findViewById(R.id.nim_input_truth).setOnClickListener(v -> {
            collapse(true);
            new TruthTipsDialog2(this.container, activity, this.container.account, null).show();
        });
        rootView.findViewById(R.id.nim_input_topic).setOnClickListener(v -> {
            collapse(true);
            new TopicSelectDialog(activity, this.container, true).show();
        });
        // The two arrays are parallel: the n-th choice button sets the n-th duration, so the
        // second one sets 10 seconds.
        int[] barChoices = {R.id.nim_input_bar_5, R.id.nim_input_bar_10, R.id.nim_input_bar_30};
        int[] seconds = {5, 10, 30};
        for (int i = 0; i < barChoices.length; i++) {
            // Copied to a final local because the lambda cannot capture the changing loop index.
            final int chosen = seconds[i];
            rootView.findViewById(barChoices[i]).setOnClickListener(v -> setBarSeconds(chosen));
        }
        // Press and hold to record: down starts, up stops and sends, and cancel stops without
        // sending. Returning true keeps the rest of the gesture coming to this listener.
        rootView.findViewById(R.id.nim_input_audio).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording(event.getAction() == MotionEvent.ACTION_UP);
            }
            return true;
        });
        bindActions();
    }

    /**
     * Rebuilds the action row from scratch. Each action learns the current container and its
     * position, which makeRequestCode uses to tag activity results. reload runs it again so the
     * actions point at the new conversation.
     */
    private void bindActions() {
        actionsLayout.removeAllViews();
        // A null actions list leaves the row empty.
        for (int i = 0; actions != null && i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            action.setContainer(container);
            action.setIndex(i);
            TextView button = new TextView(activity);
            button.setText(action.getTitleId());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(v -> action.onClick());
            actionsLayout.addView(button);
        }
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    /** Shows the panel for another conversation. */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        setCustomization(customization);
        bindActions();
        // The burn time, typed text and open rows of the previous conversation do not carry over.
        setBarSeconds(0);
        resetInputText(true);
        collapse(true);
    }

    private void sendText() {
        String text = textInput.getText().toString();
        // Whitespace-only text is not sent; other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // With a burn time set, the text goes out as the custom burn message carrying barSeconds;
        // otherwise it goes out as a plain text message.
        IMMessage message = barSeconds > 0
                ? MessageContentHelper.createCustomBarTextMessage(container.account, container.sessionType, text, barSeconds)
                : MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The box is not cleared here; clearing happens through resetInputText.
        container.proxy.sendMessage(message, null);
    }

    /** Empties the text box after a send; with false the text stays for another try. */
    public void resetInputText(boolean clear) {
        if (clear) {
            textInput.setText("");
        }
    }

    public void switchToTextLayout(boolean showKeyboard) {
        collapse(true);
        textInput.requestFocus();
        if (showKeyboard) {
            inputMethodManager().showSoftInput(textInput, 0);
        }
    }

    /** Closes the open games, burn or actions row and the keyboard; false when nothing was open. */
    public boolean collapse(boolean immediately) {
        // Read before hiding, so the result tells whether this call closed a row.
        boolean open = quweiLayout.getVisibility() == View.VISIBLE || barLayout.getVisibility() == View.VISIBLE
                || actionsLayout.getVisibility() == View.VISIBLE;
        quweiLayout.setVisibility(View.GONE);
        barLayout.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.GONE);
        // The keyboard is hidden even when no row was open, and hiding it alone does not count
        // toward the result.
        hideInputKeyBord();
        return open;
    }

    public void hideInputKeyBord() {
        inputMethodManager().hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void toggle(View layout) {
        // Visibility is read before collapse hides everything, so tapping the open row's button
        // closes it and tapping another button switches to that row.
        boolean show = layout.getVisibility() != View.VISIBLE;
        collapse(true);
        if (show) {
            layout.setVisibility(View.VISIBLE);
            container.proxy.onInputPanelExpand();
        }
    }

    public void showQuweiLayout() {
        toggle(quweiLayout);
    }

    /** Burn after reading: open only between sweet friends of level 1 and up; a second tap turns it off. */
    public void onBarClick() {
        // A tap while a burn time is chosen turns burn mode off without opening the chooser.
        if (barSeconds > 0) {
            setBarSeconds(0);
            return;
        }
        EnergyQMDBean bean = container.proxy.getIMEnergyQMDBean();
        // With no bean yet, the level counts as 0: the type 1 tip dialog shows and the chooser
        // stays shut.
        if (bean == null || bean.getSweetLevel() < 1) {
            new BarTipsDialog(activity, 1).show();
            return;
        }
        // The type 2 explainer shows the first time a qualified user opens the chooser, then never
        // again in this process.
        if (!barTipsShown) {
            barTipsShown = true;
            new BarTipsDialog(activity, 2).show();
        }
        toggle(barLayout);
    }

    private void setBarSeconds(int seconds) {
        barSeconds = seconds;
        // Example: 10 shows "10s" and marks the button selected; 0 restores the default label and
        // clears the selection.
        barButton.setText(seconds > 0 ? seconds + "s" : activity.getString(R.string.nim_input_bar));
        barButton.setSelected(seconds > 0);
    }

    private void startRecording() {
        // Voice records only in burn mode, and a press while a recording is in progress is
        // ignored.
        if (barSeconds <= 0 || recorder != null) {
            return;
        }
        // Each recording gets a new timestamped file in the app cache, so it does not overwrite
        // the last one.
        audioFile = new File(activity.getCacheDir(), "audio_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getPath());
            // The recorder stops on its own at the voice holder's maximum length.
            recorder.setMaxDuration(MsgViewHolderAudio.MAX_AUDIO_TIME_SECOND * 1000);
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            // Any setup failure releases the recorder and leaves it null, so the following release
            // hits stopRecording's early return.
            recorder.release();
            recorder = null;
        }
    }

    /** Ends a recording; a voice message of at least a second goes out when send is true. */
    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        // Measured before stop, from press to release.
        long duration = System.currentTimeMillis() - recordStart;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example after a very short press; the file is then not sent.
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        // Example: a 700 ms hold sends nothing, while a 1500 ms hold sends a burn voice message
        // with duration 1500 and the current barSeconds.
        if (send && duration >= 1000) {
            container.proxy.sendMessage(MessageContentHelper.createCustomBarAudioMessage(container.account,
                    container.sessionType, audioFile, duration, barSeconds), audioFile);
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Built once and reused; later opens only refresh the coin balance before showing it.
     */
    private void showGiftDialog() {
        collapse(true);
        if (giftDialog == null) {
            giftDialog = new GiftDialog(activity, container.account, false);
            giftDialog.setListener(new GiftDialog.GiftItemClickListener() {
                @Override
                public void sendGift(String giftId, int num, int coin, String giftName, boolean isBackpack) {
                    container.proxy.sendGiftMessage(giftId, num, coin, giftName, isBackpack);
                }

                @Override
                public void sendAVChatVideo() {
                    container.proxy.startAudioVideoCall(MediaType.VIDEO);
                }
            });
        }
        updateGiftCoin();
        giftDialog.show();
    }

    public void updateGiftCoin() {
        EnergyQMDBean bean = container.proxy.getIMEnergyQMDBean();
        // Does nothing before the dialog exists or while the proxy has no bean.
        if (giftDialog != null && bean != null) {
            giftDialog.updateCoin((int) bean.getCoin());
        }
    }

    public void updateBackpack(int backpackId, int giftNum) {
        if (giftDialog != null) {
            giftDialog.updateBackpack(backpackId, giftNum);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reverses BaseAction.makeRequestCode: 773 gives index (773 >> 8) - 1 = 2 and code 773 &
        // 0xff = 5. Codes under 256 give index -1 and are dropped, as are indexes past the end of
        // the list.
        int index = (requestCode >> 8) - 1;
        if (actions != null && index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    public void onPause() {
        // A recording in progress is discarded, not sent, when the screen pauses.
        stopRecording(false);
        hideInputKeyBord();
    }

    /** Lets go of what the panel holds open: a recording and the gift sheet. */
    public void releaseBQMM() {
        stopRecording(false);
        if (giftDialog != null) {
            giftDialog.dismiss();
            // Cleared so the next showGiftDialog builds a fresh dialog.
            giftDialog = null;
        }
    }
}
