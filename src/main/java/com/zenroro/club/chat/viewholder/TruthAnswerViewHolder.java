/*
 * Renders a chat message carrying a SecretHeartAttachmentB as a question text, a column of
 * tappable answer options and an optional tip, and posts the chosen answer to the server.
 * inflateContentView finds the views once. Each bindContentView first aligns them left for
 * received and right for sent messages, then fills them from the attachment and stores it in a
 * field that sendAnswer later reads for the question id. A result of 1 with a non-negative coin
 * count is pushed to the adapter's event listener, -5 opens the pay dialog, and any other result
 * shows the server message as a toast.
 */
package com.zenroro.club.chat.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.http.TruthApplyResponse;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentB;
import com.zenroro.club.sv.chat.model.ChatContentBean;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;
import java.util.Map;

/**
 *     真心话回答类问题
 */
public class TruthAnswerViewHolder extends MsgViewHolderBase {

    /**
     * 文本
     */
    private TextView truthText;

    /**
     * 父布局
     */
    private LinearLayout truthParent;

    /**
     * 答案组布局
     */
    private LinearLayout truthAnswer;

    /**
     * 答案list
     */
    private LinearLayout answerContainer;
    /**
     * 提示语
     */
    private TextView tipsText;

    /**
     * Holds the attachment of the most recently bound message; the answer listeners are rebuilt in
     * that same bind, so the question id read at click time matches the options shown.
     */
    private SecretHeartAttachmentB attachment;

    // 根据消息的来源设置Gravity
    private void layoutDirection() {
        // Gravity is reassigned on every bind because a reused holder may last have shown a
        // message from the other side; the casts assume the parent layouts in msg_item_truth.
        if (isReceivedMessage()) {
            ((LinearLayout.LayoutParams) truthText.getLayoutParams()).gravity = Gravity.LEFT;
            ((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).gravity = Gravity.LEFT;
            ((FrameLayout.LayoutParams) truthParent.getLayoutParams()).gravity = Gravity.LEFT;
        } else {
            ((LinearLayout.LayoutParams) truthText.getLayoutParams()).gravity = Gravity.RIGHT;
            ((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).gravity = Gravity.RIGHT;
            ((FrameLayout.LayoutParams) truthParent.getLayoutParams()).gravity = Gravity.RIGHT;
        }

        this.getBubbleInfo(truthText, truthText);
    }


    @Override
    protected void bindContentView() {
        // Alignment runs before content binding, and both need the views found in
        // inflateContentView.
        layoutDirection();
        //绑定文本
        bindTruthContent();
    }

    @Override
    protected void inflateContentView() {
        truthText = findView(R.id.message_item_truth_text);
        truthParent = findView(R.id.message_item_truth_parent);
        truthAnswer = findView(R.id.message_item_truth_answer);
        answerContainer = findView(R.id.message_item_truth_answer_layout);
        tipsText = findView(R.id.message_item_truth_tips);
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
    }

    @Override
    protected void setBubbleCallback(boolean isMine) {
        // Ignores isMine and gives the question text the same padding for both sides; on a
        // density-2.0 screen this is about 68 px left and right and 52 px top and bottom.
        truthText.setPadding(
                ScreenUtil.dip2px(34),
                ScreenUtil.dip2px(26),
                ScreenUtil.dip2px(34),
                ScreenUtil.dip2px(26)); //内边距重新进行设置
    }

    /**
     * 绑定文本
     */
    private void bindTruthContent() {
        // The cast throws ClassCastException for any other attachment type, and a null attachment
        // returns before any view is touched, leaving whatever an earlier bind showed.
        attachment = (SecretHeartAttachmentB) message.getAttachment();
        if (attachment == null) {
            return;
        }
        final String text = attachment.getText();
        if (!TextUtils.isEmpty(text)) {
            truthText.setVisibility(View.VISIBLE);
            truthText.setText(text);
            truthText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TruthAnswerViewHolder.this.onItemClick();
                }
            }));
            // Runs after setText and turns emoji codes in the text into image spans aligned to the
            // text bottom; LinkMovementMethod then lets clickable spans respond to touch.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), truthText, text, ImageSpan.ALIGN_BOTTOM);
            truthText.setMovementMethod(LinkMovementMethod.getInstance());
            // A long press on the text goes to the inherited longClickListener, like a long press
            // on the rest of the item.
            truthText.setOnLongClickListener(longClickListener);
        } else {
            truthText.setVisibility(View.GONE);
        }
        // Clears the options from an earlier bind; without this a reused holder would stack old
        // and new answers.
        answerContainer.removeAllViews();
        List<ChatContentBean> list = attachment.getAnswerList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final ChatContentBean answer = list.get(i);
                // Options with empty content are skipped but keep their index, so if entry 0 is
                // empty, the first option shown (index 1) still gets the top margin.
                if (!TextUtils.isEmpty(answer.getContent())) {
                    // Inflated with no parent, so it has no layout params until addView gives it
                    // the container's default LinearLayout.LayoutParams; the topMargin cast below
                    // depends on addView running first.
                    TextView answerTab = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_truth_answer_text, null);
                    answerContainer.addView(answerTab);
                    answerTab.setText(answer.getContent());
                    // Both branches attach the same listener and differ only in the margin of 10
                    // dp scaled by density that separates each later option, e.g. 30 px at density
                    // 3.0.
                    if (i == 0) {
                        answerTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendAnswer(answer.getCode());
                            }
                        }));
                    } else {
                        ((LinearLayout.LayoutParams) answerTab.getLayoutParams()).topMargin = (int) (ScreenUtil.density * 10);
                        answerTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendAnswer(answer.getCode());
                            }
                        }));
                    }
                }
            }
        }
        // The tip is shown only when it is non-empty and is hidden otherwise, so a reused holder
        // never keeps a stale tip.
        String tips = attachment.getTips();
        if (!TextUtils.isEmpty(tips)) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(tips);
        } else {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 发送真心话答案
     */
    private void sendAnswer(int answerId) {
        // Adds the stored attachment's question id and the tapped option's code to the auth
        // parameter map, each turned into a string by concatenation, e.g. code 3 becomes "3".
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("question_id", attachment.getQuestionId() + "");
        params.put("answer_id", answerId + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/trueordare/answer"), new RequestParams(params),
                new ApiResponseHandler(TruthApplyResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        TruthApplyResponse response = (TruthApplyResponse) res;
                        // Only result 1 counts as success, and only then is the coin count read,
                        // provided the response has data.
                        if (res.getResult() == 1) {
                            if (response.getData() != null) {
                                int coin = response.getData().get_mycoin();
                                // A count of -1 or lower is not forwarded; 0 is a valid count and
                                // does update the listener.
                                if (coin > -1) {
                                    TruthAnswerViewHolder.this.getAdapter().getEventListener().updateEnergyQMDBeanCoin(coin);
                                }
                            }
                        } else {
                            // Result -5 opens the pay dialog with argument "2" and returns before
                            // the toast; every other non-1 result shows the server's message.
                            if (res.getResult() == -5) {
                                JumpHelper.openPayDialog("2");
                                return;
                            }
                            CommonUtils.showToast(res.getMsg());
                        }
                    }
                });
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_truth;
    }

    /**
     * Both sides return 0, so this item supplies no bubble background resource id.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
