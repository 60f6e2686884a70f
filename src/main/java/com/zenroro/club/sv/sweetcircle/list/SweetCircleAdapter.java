/*
 * Binds the mixed feed list of like notifications, cover prompts, live cards and user dynamics
 * into RecyclerView rows. getItemViewType maps each item to a numeric type; onCreateViewHolder
 * picks the layout and holder for that number; onBindViewHolder recomputes the type from the
 * position and casts the holder to match, so the three must stay in step. Click handlers post to
 * the feed API and, on success, mutate the shared items list or a dynamic's fields, then call
 * notify* to rebind. The activity is held weakly and fetched on each use for dialogs, intents and
 * strings.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleComment;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleCover;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.sv.circle.StringCallback;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.holder.AdItemHolder;
import com.zenroro.club.sv.sweetcircle.holder.BaseSweetCircleHolder;
import com.zenroro.club.sv.sweetcircle.holder.EmptyHolder;
import com.zenroro.club.sv.sweetcircle.holder.ImageGridHolder;
import com.zenroro.club.sv.sweetcircle.holder.LoveItemHolder;
import com.zenroro.club.sv.sweetcircle.holder.NineImageHolder;
import com.zenroro.club.sv.sweetcircle.holder.SingleImageHolder;
import com.zenroro.club.sv.sweetcircle.holder.SweetButtonHolder;
import com.zenroro.club.sv.sweetcircle.holder.TwoImageHolder;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleCommentActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleMsgActivity;
import com.zenroro.club.sv.sweetcircle.view.ExpandTextView;
import com.zenroro.club.sv.sweetcircle.view.MultiImageView;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleReportDialog;
import com.zenroro.club.sv.topic.activity.TopicDetailActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.TextFormatter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.tendcloud.dot.DotOnclickListener;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SweetCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created lazily on the first gift tap and reused afterwards; its listener and top section are
     * reset on every show.
     */
    private GiftDialog giftDialog;

    /**
     * The adapter holds the activity weakly so it does not keep it alive; every use calls get() at
     * that moment.
     */
    WeakReference<Activity> activityRef;
    /**
     * This is the caller's list itself, not a copy: removals and added comments here change the
     * same list the caller holds.
     */
    List<SweetCircleItem> items;
    /**
     * Passed unchanged to the image holders' bind methods so image taps are handled outside the
     * adapter.
     */
    private ImageClickListener config;
    /**
     * Receives the uid of a user after the server accepts a block request.
     */
    private StringCallback listener;

    /**
     * When true, topic spans in content do not open the topic detail screen.
     */
    private boolean isDetail;
    /**
     * Shared by every content span; the TextView's tags carry the data, because one listener
     * serves all rows.
     */
    private OnClickableSpanListener spanClickListener = new OnClickableSpanListener() {

        @Override
        public void onUidClick(TextView textView) {

        }

        @Override
        public void onNicknameClick(TextView textView) {

        }

        @Override
        public void onSpanClick(TextView textView, String s) {
            String uid = (String) textView.getTag(R.id.span_tag_uid);
            String nickname = (String) textView.getTag(R.id.span_tag_nickname);
            String topic = (String) textView.getTag(R.id.span_tag_topic);
            // The nickname branch wins when the clicked text contains the tagged nickname, and
            // opens that user's page by uid.
            if (!TextUtils.isEmpty(nickname) && s.contains(nickname)) {//打开用户信息
                JumpHelper.openH5Url(activityRef.get(),uid,null);
            } else if (!TextUtils.isEmpty(topic)) {
                // For topic spans the uid tag holds the topic id set during binding, so it is
                // passed as the topic identifier here.
                if (!isDetail) {
                    TopicDetailActivity.start(activityRef.get(), uid, topic, null, null, null);
                }
            } else if (uid != null && !UserManager.getInstance().isSelf(uid)) {
                // This is the fallback when neither a nickname nor a topic tag applies; it opens a
                // chat unless the uid is the current user.
                SessionHelper.startChatting(activityRef.get(), "" + uid, null, nickname);
            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be built before data arrives.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The returned numbers are shared with onCreateViewHolder and onBindViewHolder: 0 empty, 1
        // like notice, 2 single image or video, 3 two images, 4 multiple images, 5 cover, 6 live.
        SweetCircleItem item = items.get(position);

        if (item instanceof SweetCircleLove) {
            //爱心通知
            return 1;
        } else if (item instanceof SweetCircleDynamic) {
            //普通动态
            SweetCircleDynamic sw = (SweetCircleDynamic) item;
            // A dynamic with a null type skips this block and ends at the final return 0, giving
            // an empty row.
            if (sw.getType() != null) {
                if (sw.getType().equals("pic")) {
                    List<SweetCircleImg> imgs = sw.getImgs();
                    if (imgs != null) {
                        // The image count decides the layout: 1 image gives 2, 2 images give 3.
                        if (imgs.size() == 1) {
                            return 2;
                        } else if (imgs.size() == 2) {
                            return 3;
                        }
                    }
                    // A pic with null imgs or with 3 or more images gets the multi-image layout 4.
                    return 4;
                } else if (sw.getType().equals("video")) {
                    //视频动态
                    return 2;
                } else if (sw.getType().equals("live")) {
                    //直播动态
                    return 6;
                }
                // An unrecognised non-null type string also renders as an empty row.
                return 0;
            }
        } else if (item instanceof SweetCircleCover) {
            return 5;
        }

        return 0;
    }

    public SweetCircleAdapter(Activity activity, List<SweetCircleItem> items, ImageClickListener config) {
        this(activity, items, config, false);
    }

    public SweetCircleAdapter(Activity activity, List<SweetCircleItem> items, ImageClickListener config, boolean isDetail) {
        this.activityRef = new WeakReference<>(activity);
        this.items = items;
        this.config = config;
        this.isDetail = isDetail;
    }

    /**
     * Types 2, 3 and 4 share one list-item layout and differ only in the holder class, which
     * receives viewType and stores it as its type for the image switch in binding.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_list_item_empty, parent, false);
            return new EmptyHolder(view);
        } else if (viewType == 1) {
            //爱心通知
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_list_item_love, parent, false);
            return new LoveItemHolder(view);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_cover_item, parent, false);
            return new SweetButtonHolder(view);
        } else if (viewType == 6) {
            //直播
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_list_item_live, parent, false);
            return new AdItemHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_list_item, parent, false);

            if (viewType == 2) {
                return new SingleImageHolder(view, viewType);
            } else if (viewType == 3) {
                return new TwoImageHolder(view, viewType);
            } else if (viewType == 4) {
                return new NineImageHolder(view, viewType);
            }

            // This is only reached for view types that none of the branches above handle.
            return new ImageGridHolder(view, viewType);
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed rather than read from the holder, and each cast below assumes
        // onCreateViewHolder built the matching holder for that number.
        int type = getItemViewType(position);
        if (type == 0) {
            // Empty rows get a do-nothing listener, which replaces any listener left on a recycled
            // view.
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }));
        } else if (type == 1) {
            LoveItemHolder loveHolder = (LoveItemHolder) holder;
            SweetCircleLove love = (SweetCircleLove) items.get(position);
            ImageLoader.loadImage(loveHolder.photo, love.getAppface());

            loveHolder.content.setText(String.valueOf(love.getNum() + ""));
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a like notice sitting at index 0 is removed before the message screen
                    // opens.
                    if (items.size() > 0 && items.get(0) instanceof SweetCircleLove) {
                        items.remove(0);
                    }
                    notifyItemRemoved(0);
                    // Every remaining row is rebound because all positions shifted down by one.
                    notifyItemRangeChanged(0, items.size());
                    Intent intent = new Intent(activityRef.get(), SweetCircleMsgActivity.class);
                    activityRef.get().startActivity(intent);
                }
            }));
        } else if (type == 5) {
            SweetButtonHolder sweetButtonHolder = (SweetButtonHolder) holder;
            SweetCircleCover cover = (SweetCircleCover) items.get(position);
            sweetButtonHolder.sweetButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The success callback casts the host to SweetCircleListActivity, so this
                    // cover row only works inside that activity.
                    new IntimacyTipsDialog(activityRef, cover.getTouid(), 1, new IntimacyTipsDialog.SendSuccessCallback() {
                        @Override
                        public void sendSuccess() {
                            CommonUtils.showToast("");
                            ((SweetCircleListActivity) activityRef.get()).restoreListAfterCover();
                        }
                    }).show();
                }
            }));
        } else if (type == 6) {
            AdItemHolder adHolder = (AdItemHolder) holder;
            SweetCircleDynamic dynamic = (SweetCircleDynamic) items.get(position);

            ImageLoader.loadImage(adHolder.photo, dynamic.getAppface());

            // A null name becomes an empty string so the recycled TextView never keeps the
            // previous row's text.
            String name = "";
            if (dynamic.getUname() != null) {
                name = dynamic.getUname();
            }

            adHolder.name.setText(name);

            // The head-effect overlay shows only when the honor, its head and a non-empty image
            // are all present; otherwise it is hidden, which clears it on recycled views.
            if (dynamic.getHonor() != null && dynamic.getHonor().getHead() != null && !TextUtils.isEmpty(dynamic.getHonor().getHead().getImg())) {
                adHolder.headEffect.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(adHolder.headEffect, dynamic.getHonor().getHead().getImg());
            } else {
                adHolder.headEffect.setVisibility(View.GONE);
            }

            ImageLoader.loadImage(adHolder.adImage, dynamic.getImg());
            if (!TextUtils.isEmpty(dynamic.getContent())) {
                adHolder.adContent.setVisibility(View.VISIBLE);
                adHolder.adContent.setText(dynamic.getContent());
            } else {
                adHolder.adContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(dynamic.getTip())) {
                adHolder.adTip.setVisibility(View.VISIBLE);
                adHolder.adTip.setText(dynamic.getTip());
            } else {
                adHolder.adTip.setVisibility(View.GONE);
            }

            // Tapping a live card opens the author's room by uid.
            adHolder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openUserRoom(new WeakReference<Context>(activityRef.get()), dynamic.getUid(), "");

                }
            }));
        } else {
            // The remaining types (2, 3, 4) are all dynamics bound through the common
            // BaseSweetCircleHolder fields before the image section.
            final BaseSweetCircleHolder sciHolder = (BaseSweetCircleHolder) holder;
            final SweetCircleDynamic dynamic = (SweetCircleDynamic) items.get(position);

            ImageLoader.loadImage(sciHolder.photo, dynamic.getAppface());

            String name = "";
            if (dynamic.getUname() != null) {
                name = dynamic.getUname();
            }

            sciHolder.name.setText(name);

            // The level badge appears only when sex is 1.
            if (dynamic.getSex() == 1) {
                sciHolder.level.setVisibility(View.VISIBLE);
                CommonUtils.setLevelBadge(sciHolder.level, 1, dynamic.getLevel());
            } else {
                sciHolder.level.setVisibility(View.GONE);
            }

            // The recommend marker appears only when tjflg is 1.
            if (dynamic.getTjflg() == 1) {
                sciHolder.recommend.setVisibility(View.VISIBLE);
            } else {
                sciHolder.recommend.setVisibility(View.GONE);
            }

            // A null uid is replaced with "" so the comparison with the current user id below
            // cannot throw.
            final String uid;
            if (dynamic.getUid() == null) {
                uid = "";
            } else {
                uid = dynamic.getUid();
            }
            // The status view is made visible by default here; the own-dynamic branch hides it
            // again, and the other branch sets it per state.
            sciHolder.viewStatus.setVisibility(View.VISIBLE);
            // The user id is turned into a string by concatenation because uid is a string; a
            // match means the card is the viewer's own dynamic.
            if (uid.equals("" + UserManager.getInstance().getUserId())) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Integer.valueOf is applied to the raw uid, so a non-numeric uid would
                        // throw NumberFormatException when tapped.
                        openUserProfile(Integer.valueOf(dynamic.getUid()), dynamic.getAppface());
                    }
                };

                //点击头像、用户名，打开个人详情
                sciHolder.photo.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
                sciHolder.name.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
                sciHolder.viewStatus.setVisibility(View.GONE);
                // On own dynamics, visible == 1 shows the private tag in place of the view count.
                if (dynamic.getVisible() == 1) {
                    sciHolder.privateTag.setVisibility(View.VISIBLE);
                    sciHolder.viewNum.setVisibility(View.GONE);
                } else {
                    sciHolder.privateTag.setVisibility(View.GONE);
                    sciHolder.viewNum.setVisibility(View.VISIBLE);
                    //查看数量
                    sciHolder.viewNum.setText(String.valueOf(dynamic.getViewnum() + ""));
                }
                //点赞数量
                if (dynamic.getZannum() <= 0) {
                    // INVISIBLE rather than GONE keeps the count's space in the layout while the
                    // tips text is shown.
                    sciHolder.loveNum.setVisibility(View.INVISIBLE);
                    sciHolder.loveTips.setVisibility(View.VISIBLE);
                } else {
                    sciHolder.loveTips.setVisibility(View.GONE);
                    sciHolder.loveNum.setVisibility(View.VISIBLE);
                    sciHolder.loveNum.setText(String.valueOf(dynamic.getZannum()));
                }

                //礼物数量
                if (dynamic.getGiftnum() <= 0) {
                    sciHolder.giftNum.setText("");
                } else {
                    sciHolder.giftNum.setText(String.valueOf(dynamic.getGiftnum()));
                }

                //关注状态
                sciHolder.follow.setVisibility(View.GONE);

                //点赞状态
                sciHolder.love.setImageResource(R.drawable.sweet_circle_icon_love);

                // On own cards, like, gift and comment only show toasts saying the action is not
                // supported on oneself.
                sciHolder.loveBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showToast("不支持对自己点赞");
                    }
                }));

                sciHolder.gift.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showToast("不支持对自己送礼");
                    }
                }));


                sciHolder.msg.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showToast("不支持对自己评论");
                    }
                }));
            } else {
                // Tapping the avatar, name or status enters the live room when the author is live,
                // and otherwise opens the profile.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dynamic.getLiveflg() == 1) {
                            JumpHelper.enterUserRoom(new WeakReference<Context>(activityRef.get()), dynamic.getUid());
                        } else {
                            openUserProfile(Integer.valueOf(dynamic.getUid()), dynamic.getAppface());
                        }
                    }
                };

                //点击头像或者姓名
                sciHolder.photo.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
                sciHolder.name.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
                sciHolder.viewStatus.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
                sciHolder.privateTag.setVisibility(View.GONE);
                //关注／在线状态
                if (dynamic.getLiveflg() == 1) {
                    // Status precedence is live, then online, then an unfollowed author (follow
                    // button shown), then nothing shown.
                    sciHolder.viewStatus.setVisibility(View.VISIBLE);
                    sciHolder.follow.setVisibility(View.GONE);
                    sciHolder.viewStatus.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_ff3473);
                    sciHolder.viewStatus.setText("直播中·去看直播");
                    sciHolder.viewStatus.setTextColor(activityRef.get().getResources().getColor(R.color.color_ff3473));
                } else if (dynamic.getOnlineflg() == 1) {
                    sciHolder.viewStatus.setVisibility(View.VISIBLE);
                    sciHolder.follow.setVisibility(View.GONE);
                    sciHolder.viewStatus.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_30dda2);
                    sciHolder.viewStatus.setText("在线·找TA聊天");
                    sciHolder.viewStatus.setTextColor(activityRef.get().getResources().getColor(R.color.color_30dda2));
                } else if (dynamic.getNoticeflg() != 1) {
                    sciHolder.viewStatus.setVisibility(View.GONE);
                    sciHolder.follow.setVisibility(View.VISIBLE);
                    // The follow listener is attached only in this branch; followUser later sets
                    // noticeflg, which moves the card to the last branch on rebind.
                    sciHolder.follow.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            followUser(dynamic);
                        }
                    }));
                } else {
                    sciHolder.viewStatus.setVisibility(View.GONE);
                    sciHolder.follow.setVisibility(View.GONE);
                }


                //查看数量
                sciHolder.viewNum.setVisibility(View.GONE);

                //点赞状态
                if (dynamic.getZanflg() == 1) {
                    // An already-liked card shows the filled heart, and tapping it requests an
                    // unlike.
                    sciHolder.love.setImageResource(R.drawable.sweet_circle_icon_love_click);
                    sciHolder.loveBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rapid repeated taps are dropped so a single like or unlike request
                            // is sent.
                            if (DoubleUtils.isFastDoubleClick()) {
                                return;
                            }
                            // The flag is checked again at click time because a finished request
                            // may have changed the captured dynamic since binding.
                            if (dynamic.getZanflg() == 1) {
                                //调用取消点赞接口
                                unlikeDynamic(dynamic, position);
                            }
                        }
                    }));
                } else {
                    sciHolder.love.setImageResource(R.drawable.sweet_circle_icon_love);

                    sciHolder.loveBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (DoubleUtils.isFastDoubleClick()) {
                                return;
                            }
                            if (dynamic.getZanflg() == 0) {
                                // The heart is switched to filled and animated before the request
                                // returns; likeDynamic reverts the icon if the server refuses or
                                // the call fails.
                                sciHolder.loveAnim.setCheckedWithoutAnimator(false);
                                sciHolder.love.setImageResource(R.drawable.sweet_circle_icon_love_click);
                                playLoveAnimation(sciHolder.love);
                                likeDynamic(dynamic, sciHolder.love, position);
                                sciHolder.loveAnim.toggle();
                            }
                        }
                    }));
                }


                //点赞数量
                if (dynamic.getZannum() <= 0) {
                    sciHolder.loveNum.setVisibility(View.INVISIBLE);
                    sciHolder.loveTips.setVisibility(View.VISIBLE);
                } else {
                    sciHolder.loveTips.setVisibility(View.GONE);
                    sciHolder.loveNum.setVisibility(View.VISIBLE);
                    sciHolder.loveNum.setText(String.valueOf(dynamic.getZannum()));
                }

                //礼物数量
                if (dynamic.getGiftnum() <= 0) {
                    sciHolder.giftNum.setText("");
                } else {
                    sciHolder.giftNum.setText(String.valueOf(dynamic.getGiftnum()));
                }

                //点击礼物按钮
                sciHolder.gift.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGiftDialog(uid, position, dynamic);
                    }
                }));


                //点击评论按钮
                sciHolder.msg.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCommentActivity(uid, position, dynamic);
                    }
                }));
            }

            //发布时间
            String time = "";
            // A null time is shown as an empty string, so recycled rows do not keep an old
            // timestamp.
            if (dynamic.getTime() != null) {
                time = dynamic.getTime();
            }

            sciHolder.time.setText(time);

            //动态内容
            String content = dynamic.getContent();
            if (!TextUtils.isEmpty(content)) {
                // The expand state is kept on the dynamic itself so a recycled view restores the
                // right collapsed or expanded state.
                sciHolder.content.setExpand(dynamic.isExpand());
                sciHolder.content.setExpandStatusListener(new ExpandTextView.OnExpandStatusListener() {
                    @Override
                    public void onExpandStatusChanged(boolean expandStatus) {
                        dynamic.setExpand(expandStatus);
                    }
                });
                // A topic prefix is drawn only when both the topic id and name are present; it is
                // "#name#" in blue, followed by a space and the content in dark grey.
                if (!TextUtils.isEmpty(dynamic.getTopicId()) && !TextUtils.isEmpty(dynamic.getTopicName())) {
                    SimplifySpanBuild spanBuilder = new SimplifySpanBuild();
                    SpecialTextUnit mColorTextSpan = new SpecialTextUnit("#" + dynamic.getTopicName() + "#", 0xFF48A2FF);
                    // The clickable unit is bound to the inner TextView, whose tags
                    // spanClickListener reads on click.
                    SpecialClickableUnit topicClick = new SpecialClickableUnit(sciHolder.content.getContentText(), spanClickListener);
                    mColorTextSpan.setClickableUnit(topicClick);
                    spanBuilder.append(mColorTextSpan);
                    mColorTextSpan = new SpecialTextUnit(" " + content, 0xFF333333);
                    spanBuilder.append(mColorTextSpan);
                    // The uid tag is filled with the topic id, which spanClickListener passes to
                    // the topic screen.
                    sciHolder.content.getContentText().setTag(R.id.span_tag_uid, dynamic.getTopicId());
                    sciHolder.content.getContentText().setTag(R.id.span_tag_topic, dynamic.getTopicName());
                    sciHolder.content.setText(spanBuilder.build());
                } else {
                    sciHolder.content.setText(TextFormatter.format(content));
                }

            }
            // Visibility is set even when content is empty, so a recycled row does not show old
            // text.
            sciHolder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // A fresh menu listener is attached on each bind so it carries this row's dynamic and
            // current position.
            sciHolder.option.setOnClickListener(DotOnclickListener.getDotOnclickListener(new MoreMenuClickListener(this, dynamic, position)));

            if (dynamic.getHonor() != null && dynamic.getHonor().getHead() != null && !TextUtils.isEmpty(dynamic.getHonor().getHead().getImg())) {
                sciHolder.headEffect.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(sciHolder.headEffect, dynamic.getHonor().getHead().getImg());
            } else {
                sciHolder.headEffect.setVisibility(View.GONE);
            }

            //动态的图片
            switch (sciHolder.type) {
                // This switch reads the holder's stored type, which onCreateViewHolder set from
                // viewType.
                case 2:
                    if (sciHolder instanceof SingleImageHolder) {
                        if (dynamic.getType() == null) {
                            break;
                        }
                        // Type 2 covers both a single picture and a video; a pic binds its first
                        // image, and any other type binds the video.
                        if (dynamic.getType().equals("pic")) {//图片
                            ((SingleImageHolder) sciHolder).bindSingle(dynamic.getImgs().get(0), false, config);
                        } else {//视频
                            ((SingleImageHolder) sciHolder).bindSingle(dynamic.getVideo(), true, config);
                        }
                    }
                    break;
                case 3:
                    if (sciHolder instanceof TwoImageHolder) {
                        List<SweetCircleImg> imgs = dynamic.getImgs();
                        if (imgs != null) {
                            if (imgs.size() > 0) {
                                ((TwoImageHolder) sciHolder).bindTwo(imgs, config);
                            }
                        }
                    }

                    break;
                case 4:
                    // When there are no images, the grid is hidden so a recycled row shows no
                    // stale pictures.
                    if (sciHolder instanceof ImageGridHolder) {
                        List<SweetCircleImg> imgs = dynamic.getImgs();
                        if (imgs != null && imgs.size() > 0) {
                            ImageGridHolder gridHolder = (ImageGridHolder) sciHolder;
                            gridHolder.multiImageView.setVisibility(View.VISIBLE);
                            gridHolder.multiImageView.setList(imgs);
                            gridHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }
                            });
                        } else {
                            ((ImageGridHolder) sciHolder).multiImageView.setVisibility(View.GONE);
                        }
                    } else if (sciHolder instanceof NineImageHolder) {
                        List<SweetCircleImg> imgs = dynamic.getImgs();
                        if (imgs != null) {
                            if (imgs.size() > 0) {
                                ((NineImageHolder) sciHolder).bindImages(imgs, config);
                            }
                        }
                    }
                    break;
            }

            //评论列表
            List<SweetCircleComment> comments = dynamic.getComments();
            // The comment block shows only for a non-empty comment list, refreshing the nested
            // adapter with the author uid and comments.
            if (comments != null && comments.size() > 0) {
                sciHolder.commentLayout.setVisibility(View.VISIBLE);
                if (sciHolder.commentList != null && sciHolder.commentList.getAdapter() != null) {
                    ((SweetCircleCommentAdapter) sciHolder.commentList.getAdapter()).updateComments(dynamic.getUid(), comments);
                }
                if (sciHolder.commentMore != null) {
                    // When commentsflg is 1, a "more" link opens the list screen in detail mode
                    // for this single dynamic id.
                    if (dynamic.getCommentsflg() == 1) {
                        sciHolder.commentMore.setVisibility(View.VISIBLE);
                        sciHolder.commentMore.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activityRef.get(), SweetCircleListActivity.class);
                                intent.putExtra("isDetail", true);
                                intent.putExtra("dynamic_id", dynamic.getDynamic_id());
                                activityRef.get().startActivity(intent);
                            }
                        }));
                    } else {
                        sciHolder.commentMore.setVisibility(View.GONE);
                    }
                }
            } else {
                sciHolder.commentLayout.setVisibility(View.GONE);
            }

            // Honor badges are rebuilt as image views, one per honor entry, into the honor
            // container.
            if (dynamic.getHonor() != null && dynamic.getHonor().getU() != null && dynamic.getHonor().getU().size() > 0) {
                sciHolder.honor.setVisibility(View.VISIBLE);
                // The container is cleared first because holders are recycled and would otherwise
                // stack badges from earlier rows.
                sciHolder.honor.removeAllViews();
                for (HonorRoom honorRoom : dynamic.getHonor().getU()) {
                    // Each badge is half the entry's width in dp by 15 dp high, with a 6 dp right
                    // margin; e.g. width 80 gives a 40 dp by 15 dp badge.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(honorRoom.getWidth() / 2), ScreenUtil.dip2px(15));
                    lp.rightMargin = ScreenUtil.dip2px(6);
                    ImageView imageView = new ImageView(activityRef.get());
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("user", honorRoom.getHid())).into(imageView);
                    sciHolder.honor.addView(imageView);
                }
            } else {
                sciHolder.honor.setVisibility(View.GONE);
            }

        }
    }


    /**
     * The numeric uid is converted back to a string for the H5 profile jump together with the
     * avatar.
     */
    private void openUserProfile(int uid, String appface) {
        JumpHelper.openH5Url(activityRef.get(), uid + "", appface);
    }

    /**
     * Opens the report dialog for the dynamic id; MoreMenuItemClickListener calls it from the
     * options menu.
     */
    final void showCommentDialog(String did) {
        SweetCircleReportDialog dialog = new SweetCircleReportDialog(activityRef.get(), did);
        dialog.show();
    }

    private void showGiftDialog(final String receiverId, final int position, final SweetCircleDynamic dynamic) {
        // The dialog is built with the first receiver id, and later shows only call showTop with
        // the new receiver.
        if (giftDialog == null) {
            giftDialog = new GiftDialog(activityRef.get(), receiverId, true);
        }
        // The listener is replaced on every show so the send callback uses this call's position
        // and dynamic, not the first one's.
        giftDialog.setListener(new GiftDialog.GiftItemClickListener() {
            @Override
            public void sendGift(String giftId, int num, int goldPrice, String giftName, boolean isZood) {
                if (giftDialog != null) {
                    giftDialog.dismiss();
                }
                sendGift2(position, dynamic, giftId, num, giftName, isZood);
            }

            @Override
            public void sendAVChatVideo() {
                SessionHelper.startChattingWithType(activityRef.get(), receiverId, null, dynamic.getUname(), MediaType.VIDEO);
            }
        });
        // The dialog is shown first, and the wallet request below only updates its coin figures
        // when the reply arrives.
        giftDialog.showTop(receiverId, dynamic.getAppface());
        giftDialog.show();

        Map<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/wallet"), new RequestParams(params), new ApiResponseHandler(CoinResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Coin and gold are updated only when the result is 1, data is present and the
                // dialog still exists.
                if (response.getResult() == 1) {
                    CoinResponse data = (CoinResponse) response;
                    if (data != null) {
                        if (data.getData() != null) {
                            if (giftDialog != null) {
                                giftDialog.updateCoin(data.getData().getCoin(), data.getData().getGold());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Set by the host to be told which uid was blocked, so it can react, e.g. by calling
     * removeDynamicsByUid.
     */
    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    public void removeDynamicsByUid(String uid) {
        // The loop runs backwards so removing index i does not shift the indices still to be
        // visited; uid must be non-null because it is the receiver of equals.
        for (int i = items.size() - 1; i >= 0; i--) {
            SweetCircleItem item = items.get(i);
            if (item instanceof SweetCircleDynamic) {
                SweetCircleDynamic dynamic = (SweetCircleDynamic) item;
                if (uid.equals(dynamic.getUid())) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    // Rows after the removed one are rebound; e.g. 6 items, removing index 2
                    // leaves 5, range (2, 3).
                    notifyItemRangeChanged(i, items.size() - i);
                }
            }
        }
    }


    /**
     * Builds a confirmation dialog for deleting the dynamic; the cancel button only dismisses it.
     */
    final void confirmDeleteDynamic(final int position, final String did) {
        final DefaultDialog dialog = new DefaultDialog(activityRef.get());
        dialog.setMessage("确认删除这条动态吗？");
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // DeleteClickListener receives the dialog so the response handler can dismiss it only
        // after a successful delete.
        dialog.setPositiveButton("", new DeleteClickListener(this, did, dialog, position));
        dialog.show();
    }

    /**
     * Builds the confirmation for hiding a user's dynamics; confirming posts the block request for
     * that uid.
     */
    final void confirmBlockUser(final String uid) {
        final DefaultDialog dialog = new DefaultDialog(activityRef.get());
        dialog.setMessage("以后都不看TA的动态吗？");
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = CommonUtils.getAuthParams();
                params.put("tuid", uid);
                HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/users/black"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(activityRef.get().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        CommonUtils.showToast(response.getMsg());
                        // The server message is toasted for every result, but only result 1
                        // notifies the listener and closes the dialog; otherwise the dialog stays
                        // open for a retry.
                        if (response.getResult() == 1) {
                            if (listener != null) {
                                listener.onResult(uid);
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Appends a local comment by the current user to the dynamic at the position and rebinds that
     * row.
     */
    public void addComment(int position, String content) {
        // A wrong position or a non-dynamic item throws inside the try and is logged instead of
        // crashing the caller.
        try {
            SweetCircleDynamic dynamic = (SweetCircleDynamic) items.get(position);
            SweetCircleComment sc = new SweetCircleComment();
            sc.setType("comment");
            sc.setUid("" + UserManager.getInstance().getUserId());
            sc.setUname(UserManager.getInstance().getNickName());
            sc.setContent(content);
            List<SweetCircleComment> comments = dynamic.getComments();
            // A dynamic with no comments gets a new list stored back on it, so later appends go to
            // the same list.
            if (comments == null) {
                comments = new ArrayList<>();
                dynamic.setComments(comments);
            }
            comments.add(sc);
            notifyItemChanged(position);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * Grows the view from zero to full size on both axes over 700 ms with ease-in-out timing.
     */
    private void playLoveAnimation(View view) {
        PropertyValuesHolder o1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder o2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(view, o1, o2).setDuration(700);
        o.setInterpolator(new AccelerateDecelerateInterpolator());
        o.start();
    }

    /**
     * Sends an unlike for the dynamic and, on success, updates the model directly and rebinds the
     * captured position.
     */
    private void unlikeDynamic(final SweetCircleDynamic dynamic, final int position) {
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamic.getDynamic_id());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/social/unzan"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    CommonUtils.showToast(response.getMsg());
                } else {
                    // The count drops by one locally instead of being refetched; e.g. 5 likes
                    // becomes 4.
                    dynamic.setZanflg(0);
                    dynamic.setZannum(dynamic.getZannum() - 1);
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Sends a like; the image view passed in is the heart that was already switched to filled by
     * the click handler.
     */
    private void likeDynamic(final SweetCircleDynamic dynamic, final ImageView imageView, final int position) {
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamic.getDynamic_id());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/social/zan"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                // On a network failure the heart goes back to empty, undoing the optimistic
                // switch.
                imageView.setImageResource(R.drawable.sweet_circle_icon_love);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    CommonUtils.showToast(response.getMsg());
                    imageView.setImageResource(R.drawable.sweet_circle_icon_love);
                } else {
                    // On success the flag and count are updated locally, e.g. 4 likes becomes 5,
                    // and rebinding sets the unlike listener.
                    dynamic.setZanflg(1);
                    dynamic.setZannum(dynamic.getZannum() + 1);
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Opens the comment screen, passing the receiver, the row position and the dynamic serialized
     * with Gson.
     */
    private void openCommentActivity(String uid, int position, SweetCircleDynamic dynamic) {
        Intent intent = new Intent(activityRef.get(), SweetCircleCommentActivity.class);
        intent.putExtra("receiverId", uid);
        intent.putExtra("position", position);
        intent.putExtra("sweetCircleDynamic", new Gson().toJson(dynamic));
        // Request code 101 lets the host's onActivityResult recognise the reply from this screen.
        activityRef.get().startActivityForResult(intent, 101);
        activityRef.get().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Posts a gift for the dynamic; isZood adds from=bag to the request.
     */
    private void sendGift2(final int position, final SweetCircleDynamic dynamic, final String giftId, final int num, final String giftName, boolean isZood) {
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamic.getDynamic_id());
        params.put("giftid", giftId);
        params.put("giftnum", num + "");
        if (isZood) {
            params.put("from", "bag");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/social/sendgift"), new RequestParams(params), new ApiResponseHandler(IMSendGiftNewResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtils.showToast("");
                    IMSendGiftNewResponse giftResponse = (IMSendGiftNewResponse) response;

                    SweetCircleComment sc = new SweetCircleComment();
                    sc.setType("gift");
                    sc.setUid("" + UserManager.getInstance().getUserId());
                    sc.setUname(UserManager.getInstance().getNickName());
                    // The gift id comes from the response data when present, and otherwise falls
                    // back to the requested id.
                    if (giftResponse.getData() != null) {
                        sc.setGiftid(giftResponse.getData().getGiftID());
                    } else {
                        sc.setGiftid(giftId);
                    }
                    sc.setGiftname(giftName);
                    sc.setGiftnum("" + num);

                    List<SweetCircleComment> comments = dynamic.getComments();
                    if (comments == null) {
                        comments = new ArrayList<>();
                        dynamic.setComments(comments);
                    }
                    comments.add(sc);
                    // The gift count rises by one per send regardless of num, while the added gift
                    // entry records num.
                    dynamic.setGiftnum(dynamic.getGiftnum() + 1);
                    notifyItemChanged(position);
                } else if (response.getResult() == -5) {
                    JumpHelper.openPayDialog("5");
                } else if (response.getResult() == -21) {

                    // This dialog cannot be cancelled by back or an outside tap, so one of its two
                    // buttons must be used.
                    DefaultDialog dialog = new DefaultDialog(activityRef.get());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(activityRef.get(), H5WebViewActivity.class);
                            intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                            intent.putExtra("title", "");
                            activityRef.get().startActivity(intent);
                        }
                    });
                    dialog.show();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Posts a follow for the dynamic's author and, on success, marks every dynamic by that author
     * as followed.
     */
    private void followUser(final SweetCircleDynamic dynamic) {
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("follow_uid", dynamic.getUid());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(activityRef.get().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtils.showToast(activityRef.get().getString(R.string.follow_success));
                    // The noticeflg is set on every dynamic in the list with the same uid, so the
                    // follow button disappears from all of that author's cards.
                    dynamic.setNoticeflg(1);
                    if (items != null) {
                        for (SweetCircleItem item : items) {
                            if (item instanceof SweetCircleDynamic) {
                                SweetCircleDynamic d = (SweetCircleDynamic) item;
                                if (d.getUid().equals(dynamic.getUid())) {
                                    d.setNoticeflg(1);
                                }
                            }
                        }
                    }
                    // The whole list is rebound because any number of rows may have changed.
                    notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }
}
