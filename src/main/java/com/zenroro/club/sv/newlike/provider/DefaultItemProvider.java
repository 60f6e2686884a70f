/*
 * Binds the default feed card (view type 0) for a two-column grid. Each card shows text, avatar,
 * nickname, a picture sized from the first image's aspect ratio, video or image-count badges, and
 * a like control. Taps on the like icon call like or unlike, which post to the server and change
 * the shared SweetCircleDynamic object. On success they find that object in the adapter and ask
 * for the row to be redrawn, so convert repaints the icon and count from the updated flag and
 * count. The post owner's own cards cannot be liked.
 */
package com.zenroro.club.sv.newlike.provider;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.LikeView;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.HashMap;
import java.util.List;

public class DefaultItemProvider extends BaseItemProvider<SweetCircleDynamic, BaseViewHolder> {

    /**
     * Half of the screen width after three 5dp gaps. For example, 1080px at density 3 gives (1080
     * - 45) / 2 = 517px. ScreenMetrics.screenWidth must already be set when the provider is built.
     */
    private int itemWidth = (int) ((ScreenMetrics.screenWidth - ScreenUtil.dip2px(5) * 3) / 2f);
    /**
     * The picture is never shorter than a square.
     */
    private int minHeight = itemWidth;
    /**
     * The tallest allowed picture is 4:3 portrait. With itemWidth 517, integer math gives 517 *
     * 480 / 360 = 689.
     */
    private int maxHeight = minHeight * 480 / 360;

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.new_like_hall_default_item_layout;
    }

    @Override
    public void convert(BaseViewHolder helper, SweetCircleDynamic data, int position) {
        Context context = helper.itemView.getContext();
        if (!TextUtils.isEmpty(data.getContent())) {
            helper.setText(R.id.new_like_hall_default_item_title, data.getContent());
        } else {
            helper.setText(R.id.new_like_hall_default_item_title, "");
        }
        ImageLoader.loadImage((ImageView) helper.getView(R.id.new_like_hall_default_item_appface), data.getAppface());
        helper.setText(R.id.new_like_hall_default_item_nickname, data.getUname());

        SimpleDraweeView picIv = (SimpleDraweeView) helper.getView(R.id.new_like_hall_default_item_img);
        List<SweetCircleImg> imgs = data.getImgs();
        if (imgs != null && imgs.size() > 0) {
            SweetCircleImg img = imgs.get(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picIv.getLayoutParams();
            int w = img.getWidth();
            int h = img.getHeight();
            // A zero width is treated as 1 so the next division cannot divide by zero.
            if (w == 0) w = 1;
            // The height keeps the image's aspect ratio at the card width. For a 1000x500 image
            // that is 500 * 517 / 1000 = 258.
            int itemHeight = h * itemWidth / w;
            // the drawee hierarchy's scale type is kept in step with the view's own
            if (itemHeight < minHeight) {
                picIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                picIv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                itemHeight = minHeight;
            } else if (itemHeight > maxHeight) {
                picIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picIv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                itemHeight = maxHeight;

            } else {
                // Inside the range, such as 800x1000 giving 646, FIT_XY fills the box, which
                // already has the image's ratio, so the image is not distorted.
                picIv.setScaleType(ImageView.ScaleType.FIT_XY);
                picIv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
            // The layout params are edited in place to set the card's picture size.
            params.width = itemWidth;
            params.height = itemHeight;
            // An image entry with an empty URL falls back to the placeholder drawable.
            if (!TextUtils.isEmpty(img.getUrl())) {
                ImageLoader.loadImage(picIv, img.getUrl());
            } else {
                picIv.setActualImageResource(R.drawable.default_img_bg);
            }
        } else {
            picIv.setActualImageResource(R.drawable.default_img_bg);
        }
        // Videos show the play icon and never the count badge. Other types show the count only
        // when there are two or more images.
        if (data.getType() != null && data.getType().equals("video")) {
            helper.setGone(R.id.new_like_hall_default_item_play_icon, true);
            helper.setGone(R.id.new_like_hall_default_item_pic_num_layout, false);
        } else {
            if (imgs != null && imgs.size() > 1) {
                helper.setGone(R.id.new_like_hall_default_item_pic_num_layout, true);
                helper.setText(R.id.new_like_hall_default_item_pic_num, String.valueOf(imgs.size()));
            } else {
                helper.setGone(R.id.new_like_hall_default_item_pic_num_layout, false);
            }
            helper.setGone(R.id.new_like_hall_default_item_play_icon, false);
        }
        // The avatar and the nickname share this listener. It opens the poster's page from the uid
        // and avatar.
        View.OnClickListener jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpHelper.openH5Url(context, data.getUid(), data.getAppface());
            }
        };
        helper.getView(R.id.new_like_hall_default_item_appface).setOnClickListener(DotOnclickListener.getDotOnclickListener(jumpClickListener));
        helper.getView(R.id.new_like_hall_default_item_nickname).setOnClickListener(DotOnclickListener.getDotOnclickListener(jumpClickListener));

        TextView loveNumTv = (TextView) helper.getView(R.id.new_like_hall_default_item_love_num_text);
        LikeView loveAnim = (LikeView) helper.getView(R.id.new_like_hall_default_item_love_anim);
        ImageView loveIcon = (ImageView) helper.getView(R.id.new_like_hall_default_item_love_icon);
        // A null uid becomes "" so the own-post comparison below cannot throw.
        String uid = data.getUid() == null ? "" : data.getUid();

        // The poster is compared with the logged-in user's id as a string. On one's own card the
        // icon is always the unfilled one, and a tap only shows a toast and sends no request.
        if (uid.equals("" + UserManager.getInstance().getUserId())) {
            // Zero or negative counts show the placeholder label instead of a number.
            if (data.getZannum() <= 0) {
                loveNumTv.setText("赞");
            } else {
                loveNumTv.setText(String.valueOf(data.getZannum()));
            }
            loveIcon.setImageResource(R.drawable.sweet_circle_icon_love);
            loveIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.showToast("不支持对自己点赞");
                }
            }));
        } else {
            // Zan flag 1 means already liked: the filled icon is shown and a tap unlikes.
            if (data.getZanflg() == 1) {
                loveIcon.setImageResource(R.drawable.sweet_circle_icon_love_click);
                loveIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rapid repeated taps are dropped so one tap sends only one request.
                        if (DoubleUtils.isFastDoubleClick()) {
                            return;
                        }
                        // The flag is read again at tap time, because a success callback may have
                        // changed the shared data since this card was bound.
                        if (data.getZanflg() == 1) {
                            unlike(helper, data, position);
                        }
                    }
                }));
            } else {
                loveIcon.setImageResource(R.drawable.sweet_circle_icon_love);
                loveIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DoubleUtils.isFastDoubleClick()) {
                            return;
                        }
                        // The like is shown at once: filled icon, grow animation and a LikeView
                        // toggle from a reset unchecked state. The request runs alongside, and
                        // like puts the unfilled icon back on failure.
                        if (data.getZanflg() == 0) {
                            loveAnim.setCheckedWithoutAnimator(false);
                            loveIcon.setImageResource(R.drawable.sweet_circle_icon_love_click);
                            playScaleAnimation(loveIcon);
                            like(helper, data, loveIcon, position);
                            loveAnim.toggle();
                        }
                    }
                }));
            }
            // The count is the server-side total kept on the data object. It changes only after a
            // like or unlike succeeds and the row is redrawn.
            if (data.getZannum() <= 0) {
                loveNumTv.setText("赞");
            } else {
                loveNumTv.setText(String.valueOf(data.getZannum()));
            }
        }
    }

    /**
     * Grows the view from zero to full size on both axes over 700 ms, easing in and out.
     */
    private void playScaleAnimation(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("scaleX", 0.0f,
                                1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.0f,
                                1f)).setDuration(700);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * Posts the dynamic id with the auth parameters to the like endpoint. The outcome is handled
     * only in the callbacks below.
     */
    private void like(final BaseViewHolder helper, final SweetCircleDynamic dynamicData, final ImageView loveIcon, final int position) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamicData.getDynamic_id());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/social/zan"), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // A network failure undoes the filled icon set before the request, and the
                        // flag and count stay as they were.
                        CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                        loveIcon.setImageResource(R.drawable.sweet_circle_icon_love);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse obj) {
                        // A result of 1 is the only success. The flag and count are changed on the
                        // data object itself, so later binds and tap-time checks see them.
                        if (obj.getResult() == 1) {
                            dynamicData.setZanflg(1);
                            dynamicData.setZannum(dynamicData.getZannum() + 1);
                            if (helper.getAdapter() != null) {
                                BaseQuickAdapter adapter = helper.getAdapter();
                                // The row is found again by indexOf, because the list may have
                                // changed while the request ran. If the object is no longer in the
                                // list, nothing is refreshed.
                                int dataPosition = adapter.getData().indexOf(dynamicData);
                                if (dataPosition >= 0) {
                                    // Adapter positions count header views, so the header count is
                                    // added to the data index. For example, data index 3 with 1
                                    // header gives row 4.
                                    adapter.notifyItemChanged(dataPosition + adapter.getHeaderLayoutCount());
                                }
                            }

                        } else {
                            // Any other result shows the server's message and restores the
                            // unfilled icon.
                            CommonUtils.showToast(obj.getMsg());
                            loveIcon.setImageResource(R.drawable.sweet_circle_icon_love);
                        }
                    }
                });
    }

    /**
     * Mirrors like against the unlike endpoint. No icon is changed before the request, so the
     * filled icon stays until a successful refresh redraws the row.
     */
    private void unlike(final BaseViewHolder helper, final SweetCircleDynamic dynamicData, final int position) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamicData.getDynamic_id());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/social/unzan"), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // On failure only a toast is shown, because nothing was changed yet.
                        CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse obj) {
                        if (obj.getResult() == 1) {
                            dynamicData.setZanflg(0);
                            // The count is lowered by one and the flag cleared. The same
                            // header-offset refresh as in like then redraws the row.
                            dynamicData.setZannum(dynamicData.getZannum() - 1);
                            if (helper.getAdapter() != null) {
                                BaseQuickAdapter adapter = helper.getAdapter();
                                int dataPosition = adapter.getData().indexOf(dynamicData);
                                if (dataPosition >= 0) {
                                    adapter.notifyItemChanged(dataPosition + adapter.getHeaderLayoutCount());
                                }
                            }

                        } else {
                            CommonUtils.showToast(obj.getMsg());
                        }
                    }
                });
    }
}
