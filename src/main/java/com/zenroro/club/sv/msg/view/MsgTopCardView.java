/*
 * Fetches another user's profile card over HTTP and fills this card with the reply: avatar,
 * nickname, level badge, distance, hobbies, honor badges and up to three video-show thumbnails.
 * Each constructor inflates the layout and caches its child views. After that, loadCard must be
 * called with the target user id, and its asynchronous handler writes straight into those cached
 * views. Once a card has loaded, a tap on the whole card opens a web page for that user, and a tap
 * on a thumbnail plays that entry's video.
 */
package com.zenroro.club.sv.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.http.MsgCardResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

public class MsgTopCardView extends LinearLayout{

    /**
     * Used to create honor badge ImageViews and to launch jumps from the click handlers.
     */
    private Context context;

    private ImageView appFaceView;  // 头像
    private TextView nicknameView;  // 昵称
    private TextView levelView;     // 等级
    private TextView positionView;  // 位置
    private TextView featureView;   // 特征

    private LinearLayout honorLayout;       // 荣耀室
    private ViewGroup showLayout;         // 视频秀
    /**
     * Holds three video-show slots, matched index by index with showImages, so the card never
     * shows more than three entries.
     */
    private ViewGroup[] showItemLayouts = new ViewGroup[3];
    private SimpleDraweeView[] showImages = new SimpleDraweeView[3];


    public MsgTopCardView(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors call this; inflating with attachToRoot true adds the layout as a
     * child of this LinearLayout, so findViewById on the returned view searches this card.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.msg_list_top_card_layout, this, true);
        appFaceView = (ImageView) view.findViewById(R.id.msg_list_top_card_appface);
        nicknameView = (TextView) view.findViewById(R.id.msg_list_top_card_nickname);
        levelView = (TextView) view.findViewById(R.id.msg_list_top_card_level);
        positionView = (TextView) view.findViewById(R.id.msg_list_top_card_position);
        featureView = (TextView) view.findViewById(R.id.msg_list_top_card_feature);

        honorLayout = (LinearLayout) view.findViewById(R.id.msg_list_top_card_honor);

        showLayout = (ViewGroup) view.findViewById(R.id.msg_list_top_card_show_layout);
        showItemLayouts[0] = (ViewGroup) view.findViewById(R.id.msg_list_top_card_show_layout1);
        showItemLayouts[1] = (ViewGroup) view.findViewById(R.id.msg_list_top_card_show_layout2);
        showItemLayouts[2] = (ViewGroup) view.findViewById(R.id.msg_list_top_card_show_layout3);
        showImages[0] = (SimpleDraweeView) view.findViewById(R.id.msg_list_top_card_show1);
        showImages[1] = (SimpleDraweeView) view.findViewById(R.id.msg_list_top_card_show2);
        showImages[2] = (SimpleDraweeView) view.findViewById(R.id.msg_list_top_card_show3);
    }

    public MsgTopCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgTopCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Posts the auth params plus touid to the card endpoint. Each call sends a new request, and a
     * successful reply rebinds every section and the card's click listener.
     */
    public void loadCard(String toUid) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", toUid);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/card"), new RequestParams(params),
                new ApiResponseHandler(MsgCardResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        // Only result 1 counts as success; any other result, or null data, leaves
                        // the previously shown content and listeners as they were.
                        if(httpBaseResponse.getResult() == 1) {
                            MsgCardResponse.MsgCardData data = ((MsgCardResponse) httpBaseResponse).getData();
                            if(data != null){
                                ImageLoader.loadImage(appFaceView, data.getAppface());
                                nicknameView.setText(data.getNickname());
                                CommonUtils.setLevelBadge(levelView, data.getSex(), data.getLevel());

                                // 位置
                                String position = CommonUtils.formatDistance(data.getDistance(), data.getLocation());
                                // The formatted text "未知距离" is handled like an empty result.
                                // INVISIBLE rather than GONE keeps the position view's space in
                                // the row.
                                if(!TextUtils.isEmpty(position) && !position.equals("未知距离")){
                                    positionView.setText(position);
                                    positionView.setVisibility(View.VISIBLE);
                                }else{
                                    positionView.setVisibility(View.INVISIBLE);
                                }

                                // 特征
                                List<String> list = data.getHobby();
                                // Each hobby is followed by a 、 separator, so ["a","b"] builds
                                // "a、b、".
                                StringBuilder stringBuilder = new StringBuilder();
                                if(list != null && list.size() > 0) {
                                    for (String s : list) {
                                        stringBuilder.append(s).append("、");
                                    }
                                }
                                String result = stringBuilder.toString();
                                // Drops the final separator, turning "a、b、" into "a、b"; a null or
                                // empty list yields "", which clears the feature text.
                                if(result.length() > 0) {
                                    result = result.substring(0, result.length() - 1);
                                }
                                featureView.setText(result);

                                // 荣耀室
                                if(data.getHonor() != null && data.getHonor().getU() != null && data.getHonor().getU().size() > 0){
                                    honorLayout.setVisibility(View.VISIBLE);
                                    // Clears badges left by an earlier load before adding the new
                                    // ones, so repeated loads do not stack images.
                                    honorLayout.removeAllViews();
                                    for(HonorRoom hr: data.getHonor().getU()){
                                        // The badge width is half of the honor's reported width,
                                        // taken as dp, and the height is fixed at 15dp; a width of
                                        // 60 gives a 30dp badge.
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(hr.getWidth() / 2), ScreenUtil.dip2px(15));
                                        params.rightMargin = ScreenUtil.dip2px(8);
                                        ImageView imageView = new ImageView(context);
                                        imageView.setLayoutParams(params);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        // Glide is bound to the application context, and the URL
                                        // is built from the "user" kind and the honor id.
                                        Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("user", hr.getHid())).into(imageView);
                                        honorLayout.addView(imageView);
                                    }
                                }else{
                                    honorLayout.setVisibility(View.GONE);
                                }

                                // 视频秀
                                List<MsgCardResponse.VideoShow> showList = data.getVshow();
                                if(showList != null && showList.size() > 0){
                                    showLayout.setVisibility(View.VISIBLE);
                                    int size = showList.size();
                                    // Walks all three slots: a slot whose index is below the list
                                    // size shows that entry, and the rest are hidden. With two
                                    // entries, slots 0 and 1 show and slot 2 is hidden; with five
                                    // entries, only the first three appear.
                                    for(int i = 0;i < showImages.length;i++){
                                        if(i < size) {
                                            showItemLayouts[i].setVisibility(View.VISIBLE);
                                            ImageLoader.loadImage(showImages[i], showList.get(i).getScreenshot());
                                            // Copied into a final local so that each slot's click
                                            // handler plays its own entry's video.
                                            final String videoUrl = showList.get(i).getVerfy_video();
                                            showItemLayouts[i].setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    JumpHelper.openVideoPlay(context, videoUrl);
                                                }
                                            }));
                                        }else{
                                            showItemLayouts[i].setVisibility(View.GONE);
                                        }
                                    }
                                }else{
                                    showLayout.setVisibility(View.GONE);
                                }
                                // The card-wide click is set only after data arrives; the handler
                                // captures toUid and this reply's avatar URL.
                                setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        JumpHelper.openH5Url(context, toUid, data.getAppface());
                                    }
                                }));
                            }
                        }
                    }

                });
    }
}
