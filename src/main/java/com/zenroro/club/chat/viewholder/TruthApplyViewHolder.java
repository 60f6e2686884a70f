/*
 * Renders a chat message carrying a SecretHeartAttachmentA as a question text, answer options and
 * a tip, and lets only the receiving side pick an option, which sendAgreeAnswer posts together
 * with the attachment's agree id. Views are found once in inflateContentView. Each bind aligns
 * them left for received and right for sent messages, then fills them from the attachment and
 * keeps it in a field. On the sender's side the options appear without click listeners and the tip
 * stays hidden. The response handler updates the adapter's coin count from any reply that carries
 * data, and for results other than 1 it opens a pay dialog or shows a toast.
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
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentA;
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
 *     真心话发问题 普通文本
 */
public class TruthApplyViewHolder extends MsgViewHolderBase {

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
     * Holds the attachment of the most recently bound message; sendAgreeAnswer reads the agree id
     * from it at click time.
     */
    private SecretHeartAttachmentA attachment;

    // 根据消息的来源设置Gravity
    private void layoutDirection() {
        // Gravity is reassigned on every bind because a reused holder may have shown a message
        // from the other side; the casts assume the parent layouts in msg_item_truth.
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
        // layoutDirection needs the views from inflateContentView and runs before content binding.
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
        // Gives the same padding whatever isMine is; on a density-2.0 screen this is about 68 px
        // horizontally and 52 px vertically.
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
        // The cast throws ClassCastException for another attachment type, and a null attachment
        // returns early, leaving the views as the previous bind set them.
        attachment = (SecretHeartAttachmentA) message.getAttachment();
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
                    TruthApplyViewHolder.this.onItemClick();
                }
            }));
            // Emoji codes become image spans aligned to the text bottom, and the movement method
            // lets clickable spans respond to taps.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), truthText, text, ImageSpan.ALIGN_BOTTOM);
            truthText.setMovementMethod(LinkMovementMethod.getInstance());
            truthText.setOnLongClickListener(longClickListener);
        } else {
            truthText.setVisibility(View.GONE);
        }
        // Without clearing, a reused holder would add new options below the old ones.
        answerContainer.removeAllViews();
        List<ChatContentBean> list = attachment.getAnswerList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final ChatContentBean answer = list.get(i);
                // Empty options are skipped but keep their index, so if entry 0 is empty, the
                // first visible option still gets the 10 dp top margin.
                if (!TextUtils.isEmpty(answer.getContent())) {
                    // The view has no parent at inflation, so addView must come before the
                    // LinearLayout.LayoutParams cast used for the margin.
                    TextView answerTab = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_truth_answer_text, null);
                    answerContainer.addView(answerTab);
                    answerTab.setText(answer.getContent());
                    if (i == 0) {
                        // Only a received message gets listeners; option views are freshly
                        // inflated on each bind, so a sent message never keeps a listener from an
                        // earlier received one.
                        if (isReceivedMessage()) {
                            answerTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendAgreeAnswer(answer.getCode());
                                }
                            }));
                        }
                    } else {
                        ((LinearLayout.LayoutParams) answerTab.getLayoutParams()).topMargin = (int) (ScreenUtil.density * 10);
                        if (isReceivedMessage()) {
                            answerTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendAgreeAnswer(answer.getCode());
                                }
                            }));
                        }
                    }
                }
            }
        }
        // The tip shows only on received messages with a non-empty tip; both other paths hide it
        // so a reused holder drops a stale tip.
        if (isReceivedMessage()){
            String tips = attachment.getTips();
            if (!TextUtils.isEmpty(tips)) {
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(tips);
            } else {
                tipsText.setVisibility(View.GONE);
            }
        } else {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 发送同意真心话
     */
    private void sendAgreeAnswer(int answerId) {
        // Adds the stored attachment's agree id and the tapped option's code to the auth parameter
        // map as strings, e.g. code 2 becomes "2".
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("agree_id", attachment.getAgreeId() + "");
        params.put("answer_id", answerId + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/trueordare/agree"), new RequestParams(params),
                new ApiResponseHandler(TruthApplyResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        TruthApplyResponse response = (TruthApplyResponse) res;
                        // A non-1 result is reported first, -5 through the pay dialog with
                        // argument "2" and any other through the server message, and nothing
                        // returns here, so the coin update below still runs.
                        if (res.getResult() != 1) {
                            if (res.getResult() == -5) {
                                JumpHelper.openPayDialog("2");
                            } else {
                                CommonUtils.showToast(res.getMsg());
                            }
                        }
                        // The coin update runs for any result once data is present; a count of -1
                        // or lower is ignored and 0 is forwarded.
                        if (response.getData() != null) {
                            int coin = response.getData().get_mycoin();
                            if (coin > -1) {
                                TruthApplyViewHolder.this.getAdapter().getEventListener().updateEnergyQMDBeanCoin(coin);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast("网络异常，请稍后重试");
                    }
                });
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_truth;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
