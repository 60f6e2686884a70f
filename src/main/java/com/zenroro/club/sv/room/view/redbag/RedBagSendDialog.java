/*
 * Lets the user send a red bag in the current room by choosing one of three prices and one of
 * three tasks. The constructor builds the window and posts a config request. The response fills
 * the price titles and tips, and the task labels, only when the matching list has exactly three
 * entries, and the task group becomes visible only then. Tapping send checks the same three-entry
 * rule, then posts the chosen price id and task id, guarded by the sending flag. A successful send
 * passes the response's rich text to the RoomView and closes the dialog, and result -5 closes it
 * and opens the pay dialog.
 */
package com.zenroro.club.sv.room.view.redbag;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.http.RedBagCfgResponse;
import com.zenroro.club.sv.bean.http.RedBagSendResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotGroupRadioOnCheckedChangeListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

public class RedBagSendDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * The room view that receives rich messages after a send. It is cleared on dismiss, so later
     * responses skip it.
     */
    private RoomView listener;


    /**
     * Index i in each price array matches the layout's price option i+1 and entry i of priceList.
     */
    private View[] priceViews = new View[3];
    private TextView[] priceTitleViews = new TextView[3];
    private TextView[] priceTipViews = new TextView[3];

    private RadioGroup taskGroup;
    private RadioButton[] taskButtons = new RadioButton[3];

    private TextView tipsView;

    private View sendView;
    private View closeView;

    /**
     * Starts at 1, so the middle option counts as selected at first. selectPrice restyles
     * whichever index this holds as the old selection.
     */
    private int selectedPrice = 1;
    /**
     * Changes only when the radio group reports a new check, so the first task is sent unless
     * another is chosen.
     */
    private int selectedTask = 0;

    public RedBagSendDialog(Context context, RoomView l) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        listener = l;
        initWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_red_bag_send) {
            // Sending needs a config with three prices and three tasks. Otherwise the tap only
            // shows a config-failure toast.
            if(isConfigValid()){
                sendRedBag();
            }else
                CommonUtils.showToast("获取配置失败");
        } else if (v.getId() == R.id.dialog_red_bag_close) {
            dismiss();
        } else if (v.getId() == R.id.dialog_red_bag_price1) {
            selectPrice(0);
        } else if (v.getId() == R.id.dialog_red_bag_price2) {
            selectPrice(1);
        } else if (v.getId() == R.id.dialog_red_bag_price3) {
            selectPrice(2);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_red_bag_send_layout);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            priceViews[0] = findViewById(R.id.dialog_red_bag_price1);
            priceViews[1] = findViewById(R.id.dialog_red_bag_price2);
            priceViews[2] = findViewById(R.id.dialog_red_bag_price3);
            priceViews[0].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            priceViews[1].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            priceViews[2].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            priceTitleViews[0] = findViewById(R.id.dialog_red_bag_price1_title);
            priceTitleViews[1] = findViewById(R.id.dialog_red_bag_price2_title);
            priceTitleViews[2] = findViewById(R.id.dialog_red_bag_price3_title);
            priceTipViews[0] = findViewById(R.id.dialog_red_bag_price1_tips);
            priceTipViews[1] = findViewById(R.id.dialog_red_bag_price2_tips);
            priceTipViews[2] = findViewById(R.id.dialog_red_bag_price3_tips);

            taskGroup = findViewById(R.id.dialog_red_bag_task);
            // The task group stays hidden until a config with exactly three tasks arrives.
            taskGroup.setVisibility(View.GONE);
            taskButtons[0] = findViewById(R.id.dialog_red_bag_task1);
            taskButtons[1] = findViewById(R.id.dialog_red_bag_task2);
            taskButtons[2] = findViewById(R.id.dialog_red_bag_task3);

            // Maps the three radio ids to indexes 0 to 2. Any other id leaves selectedTask
            // unchanged.
            taskGroup.setOnCheckedChangeListener(DotGroupRadioOnCheckedChangeListener.getOnCheckChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.dialog_red_bag_task1) {
                        selectedTask = 0;
                    } else if (checkedId == R.id.dialog_red_bag_task2) {
                        selectedTask = 1;
                    } else if (checkedId == R.id.dialog_red_bag_task3) {
                        selectedTask = 2;
                    }
                }
            }));

            sendView = findViewById(R.id.dialog_red_bag_send);
            closeView = findViewById(R.id.dialog_red_bag_close);
            sendView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            tipsView = findViewById(R.id.dialog_red_bag_tips);

            // The config is requested during construction, so the options fill in once it returns.
            loadConfig();
        }

        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Filled from the config response and null until it arrives.
     */
    List<RedBagCfgResponse.RedBagTask> taskList;
    private List<RedBagCfgResponse.RedBagPrice> priceList;

    /**
     * Requires exactly three entries in each list, because the view arrays and the selected
     * indexes cover three options. For example, a config with two prices makes send show the
     * failure toast instead of posting.
     */
    private boolean isConfigValid(){
        if(priceList!=null&&priceList.size()==3&&taskList!=null&&taskList.size()==3){
            return true;
        }
        return false;
    }

    /**
     * Set while a send request is in flight, so double taps post only once. It is reset on network
     * failure and on unhandled results.
     */
    private boolean sending;

    private void sendRedBag() {
        if (sending) {
            return;
        }
        sending = true;

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        // The selected indexes are always between 0 and 2, and isConfigValid has just confirmed
        // that both lists have three entries, so these lookups stay in range.
        params.put("priceid", priceList.get(selectedPrice).getPriceid() + "");
        params.put("taskid", taskList.get(selectedTask).getTaskid() + "");

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/redbag/send"), new RequestParams(params)
                , new ApiResponseHandler(RedBagSendResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        sending = false;
                        CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            RedBagSendResponse sendResponse = (RedBagSendResponse) response;
                            // Rich text is forwarded only while the room view is still attached
                            // and the list is non-empty. The "999" argument is fixed.
                            if(listener!=null&&sendResponse.getData()!=null&&sendResponse.getData().getRichText()!=null&&sendResponse.getData().getRichText().size()>0){
                                listener.showRichMessages(RoomManager.getInstance().getRoomId(), "999", sendResponse.getData().getRichText());
                            }
                            // A successful send shows the server's message, then closes the
                            // dialog.
                            CommonUtils.showToast(sendResponse.getMsg());
                            dismiss();
                        } else if(response.getResult() == -5) {
                            dismiss();
                            JumpHelper.openPayDialog("4");
                        } else {
                            // Other results clear the flag so the user can retry after reading the
                            // message.
                            sending = false;
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Tapping the option that is already selected does nothing. Otherwise the old option gets the
     * white outline and white text, and the new one gets the filled background and pink text. For
     * example, going from 1 to 0 restyles views 1 and 0, then stores 0.
     */
    private void selectPrice(int pos) {
        if (pos == selectedPrice)
            return;

        priceViews[selectedPrice].setBackgroundResource(R.drawable.shape_rect_corners_5_transparent_stroke_1dp_white);
        priceTitleViews[selectedPrice].setTextColor(context.getResources().getColor(R.color.white));
        priceTipViews[selectedPrice].setTextColor(context.getResources().getColor(R.color.white));
        priceViews[pos].setBackgroundResource(R.drawable.shape_rect_corners_5_ffec9e);
        priceTitleViews[pos].setTextColor(context.getResources().getColor(R.color.color_ff156a));
        priceTipViews[pos].setTextColor(context.getResources().getColor(R.color.color_ff156a));

        selectedPrice = pos;
    }

    /**
     * The lists are assigned only on result 1 with data present. In every other case they stay
     * null, and send shows the config-failure toast.
     */
    private void loadConfig() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/redbag/cfg"), new RequestParams(params)
                , new ApiResponseHandler(RedBagCfgResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            RedBagCfgResponse cfgResponse = (RedBagCfgResponse) response;
                            if (cfgResponse.getData() != null) {
                                // The list is stored even when its size is not three. In that case
                                // isConfigValid rejects sending and the views keep their layout
                                // defaults.
                                priceList = cfgResponse.getData().getPrice();
                                if (priceList != null && priceList.size() == 3) {

                                    for (int index = 0; index < priceList.size(); index++) {
                                        priceTitleViews[index].setText(priceList.get(index).getTitle());
                                        // An empty tip hides that option's tip view instead of
                                        // leaving its layout text.
                                        if (!TextUtils.isEmpty(priceList.get(index).getTips()))
                                            priceTipViews[index].setText(priceList.get(index).getTips());
                                        else
                                            priceTipViews[index].setVisibility(View.GONE);
                                    }
                                }

                                taskList = cfgResponse.getData().getTask();
                                if (taskList != null && taskList.size() == 3) {

                                    for (int index = 0; index < taskList.size(); index++) {
                                        taskButtons[index].setText(taskList.get(index).getTitle());
                                    }
                                    taskGroup.setVisibility(View.VISIBLE);
                                }

                                // Empty general tips hide the tips view altogether.
                                if(!TextUtils.isEmpty(cfgResponse.getData().getTips())){
                                    tipsView.setText(cfgResponse.getData().getTips());
                                }else
                                    tipsView.setVisibility(View.GONE);
                            }
                        }
                    }
                });

    }
}
