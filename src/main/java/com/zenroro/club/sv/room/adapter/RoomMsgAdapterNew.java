/*
 * Renders live-room chat rows through BaseMultiItemQuickAdapter. Each RoomMsgBean's item type, 0
 * or 1, picks one of two row layouts, and convert builds a SimplifySpanBuild of text, image and
 * label units for the row's NetTextView. convert branches on the message type. Sender-authored
 * kinds go through buildMessage, which lays out honor images, level badges, a clickable nickname
 * and the body, and uses buildLevelBadge for each badge. Every clickable unit reports to the one
 * OnClickableSpanListener passed in. Rows also write tags on the text view, where span_tag_uid
 * holds a user id, an empty string or a marker string naming the row kind.
 */
package com.zenroro.club.sv.room.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;


import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialLabelUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import cn.iwgang.simplifyspan.view.NetTextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.List;

public class RoomMsgAdapterNew extends BaseMultiItemQuickAdapter<RoomMsgBean, BaseViewHolder> {
    private Context context;
    private Resources resources;
    /**
     * Shared by every clickable unit built here, so this one listener receives taps from all rows.
     */
    private OnClickableSpanListener spanListener;

    /**
     * Item type 0 maps to the plain row layout and 1 to the red-background layout;
     * RoomMsgBean.getItemType returns 1 for Share, RedBagSended and WheelSurfBao. Resources are
     * cached once for the bitmap decodes in convert and buildLevelBadge.
     */
    public RoomMsgAdapterNew(Context context, List<RoomMsgBean> data, OnClickableSpanListener spanListener) {
        super(data);
        addItemType(0, R.layout.room_msg_item);
        addItemType(1, R.layout.room_msg_item_red_bg);
        this.context = context;
        resources = context.getResources();
        this.spanListener = spanListener;
    }

    public int getMsgCount() {
        return getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder holder, RoomMsgBean roomMsgBean) {
        SimplifySpanBuild builder = null;
        try {
            NetTextView textView = holder.getView(R.id.room_msg_item_text);
            if (roomMsgBean.getItemType() == 0) {
                if (roomMsgBean.getType() == RoomMsgType.Normal
                        || roomMsgBean.getType() == RoomMsgType.Danmu) {
                    // Normal and Danmu show the sender's own text in white.
                    builder = buildMessage(textView, roomMsgBean, roomMsgBean.getMsg(), 0xFFFFFFFF);
                } else if (roomMsgBean.getType() == RoomMsgType.Win) {
                    // Win shows a fixed sentence around the won amount, formatted by
                    // CommonUtils.formatWanCount, in the mint colour shared with Follow and
                    // Thumbsup.
                    builder = buildMessage(textView, roomMsgBean, "中奖啦！" + CommonUtils.formatWanCount(roomMsgBean.getWinCoin()) + "能量已入账！", 0xFF98ECD6);
                } else if (roomMsgBean.getType() == RoomMsgType.Follow) {
                    builder = buildMessage(textView, roomMsgBean, "关注了主播", 0xFF98ECD6);
                } else if (roomMsgBean.getType() == RoomMsgType.Gift) {
                    // buildMessage has already set text on the view; the gift image appended below
                    // only shows because the setText after the branches renders the extended
                    // builder.
                    builder = buildMessage(textView, roomMsgBean, roomMsgBean.getMsg(), 0xFFF8D996);
                    // The gift icon is added only when the bao gift id differs from the gift id;
                    // equal ids leave just the text.
                    if (roomMsgBean.getBaoGiftId() != roomMsgBean.getGiftId()) {
                        SpecialImageUnit giftSpan     = new SpecialImageUnit(textView, DomainConfig.getGiftUrl(roomMsgBean.getGiftId()), ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
                        giftSpan.setPaddingLeft(ScreenUtil.dip2px(2));
                        giftSpan.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
                        builder.append(giftSpan);
                    }
                } else if (roomMsgBean.getType() == RoomMsgType.Thumbsup) {
                    builder = buildMessage(textView, roomMsgBean, "我点亮了", 0xFF98ECD6);
                    // The like icon is decoded from a drawable, scaled to 10dp square and appended
                    // after the fixed text.
                    SpecialImageUnit likeSpan = new SpecialImageUnit(context, CommonUtils.decodeScaledBitmap(resources, R.drawable.room_like_icon, ScreenUtil.dip2px(10), ScreenUtil.dip2px(10)), ScreenUtil.dip2px(10), ScreenUtil.dip2px(10));
                    likeSpan.setPaddingLeft(ScreenUtil.dip2px(2));
                    likeSpan.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
                    builder.append(likeSpan);
                } else {
                    // System, Master and InRoom rows show "nickname: msg" all in gold, with no
                    // badges and no click target, and set span_tag_uid to an empty string so the
                    // tag carries no user id.
                    if (roomMsgBean.getType() == RoomMsgType.System || roomMsgBean.getType() == RoomMsgType.Master || roomMsgBean.getType() == RoomMsgType.InRoom) {
                        builder = new SimplifySpanBuild();
                        SpecialTextUnit systemSpan = new SpecialTextUnit(roomMsgBean.getNickname() + ": ", 0xFFF8D996);
                        builder.append(systemSpan);
                        builder.append(new SpecialTextUnit(roomMsgBean.getMsg(), 0xFFF8D996));
                        textView.setTag(R.id.span_tag_uid, "");
                    } else if (roomMsgBean.getType() == RoomMsgType.SystemNoble) {
                        // A non-empty nicknameColor must be a string Color.parseColor accepts;
                        // otherwise the exception lands in the catch below and the row is blanked.
                        int color = TextUtils.isEmpty(roomMsgBean.getNicknameColor()) ? 0xFFC0C0C0 : Color.parseColor(roomMsgBean.getNicknameColor());
                        builder = new SimplifySpanBuild();
                        // room must be non-null for SystemNoble, because its title is shown right
                        // after the fixed prefix.
                        final HonorRoom room = roomMsgBean.getRoom();
                        builder.append(new SpecialTextUnit("系统消息: ", 0xFFF8D996));
                        builder.append(new SpecialTextUnit(room.getTitle(), 0xFFF8D996));
                        // Only the nickname is clickable, and the uid, mystery and nickname tags
                        // are written for it just as buildMessage does.
                        SpecialTextUnit appfaceSpan = new SpecialTextUnit(roomMsgBean.getNickname(), color);
                        appfaceSpan.setClickableUnit(new SpecialClickableUnit(textView, spanListener));
                        builder.append(appfaceSpan);
                        builder.append(new SpecialTextUnit(roomMsgBean.getMsg(), 0xFFF8D996));
                        textView.setTag(R.id.span_tag_uid, roomMsgBean.getUid());
                        textView.setTag(R.id.span_tag_mystery, roomMsgBean.getMystery());
                        textView.setTag(R.id.span_tag_nickname, roomMsgBean.getNickname());
                    } else if (roomMsgBean.getType() == RoomMsgType.PKMsg) {
                        builder = new SimplifySpanBuild();
                        builder.append(new SpecialTextUnit(roomMsgBean.getMsg(), 0xFFF8D996));
                        textView.setTag(R.id.span_tag_uid, "");
                    } else if (roomMsgBean.getType() == RoomMsgType.WheelSurfAward) {
                        // WheelSurfAward makes the whole message clickable, follows it with a
                        // 40.5×15dp award image, and stores the marker "unit_wheel_surf_award"
                        // under span_tag_uid instead of a user id.
                        builder = new SimplifySpanBuild();
                        SpecialTextUnit giftSpan = new SpecialTextUnit(roomMsgBean.getMsg(), 0xFFF8D996);
                        giftSpan.setGravity(textView, BaseSpecialUnit.GRAVITY_CENTER);
                        giftSpan.setClickableUnit(new SpecialClickableUnit(textView, spanListener));
                        builder.append(giftSpan);
                        SpecialImageUnit bitmapSpan = new SpecialImageUnit(context, CommonUtils.decodeScaledBitmap(resources, R.drawable.room_msg_item_to_award, ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15)), ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15));
                        bitmapSpan.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
                        bitmapSpan.setPaddingLeft(ScreenUtil.dip2px(2));
                        builder.append(bitmapSpan);
                        textView.setTag(R.id.span_tag_uid, "unit_wheel_surf_award");
                    } else if (roomMsgBean.getType() == RoomMsgType.PKStart) {
                        // PKStart follows the same layout as WheelSurfAward, with the PK image and
                        // the marker "unit_pk_intro".
                        builder = new SimplifySpanBuild();
                        SpecialTextUnit selButton = new SpecialTextUnit(roomMsgBean.getMsg(), 0xFFF8D996);
                        selButton.setClickableUnit(new SpecialClickableUnit(textView, spanListener));
                        builder.append(selButton);
                        SpecialImageUnit bitmapSpan = new SpecialImageUnit(context, CommonUtils.decodeScaledBitmap(resources, R.drawable.room_msg_item_to_pk, ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15)), ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15));
                        bitmapSpan.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
                        bitmapSpan.setPaddingLeft(ScreenUtil.dip2px(2));
                        builder.append(bitmapSpan);
                        textView.setTag(R.id.span_tag_uid, "unit_pk_intro");
                    }
                    // Every type in this else branch, including unmatched ones, gets the default
                    // background, because buildMessage is not called here to choose one.
                    textView.setBackgroundResource(R.drawable.room_msg_item_bg0);
                }
            } else {
                // Item type 1 only occurs for Share, RedBagSended and WheelSurfBao, so the else
                // below covers the last two; all three render the whole text as one clickable unit
                // in white.
                if (roomMsgBean.getType() == RoomMsgType.Share) {
                    builder = new SimplifySpanBuild();
                    // Share text is built from the nickname plus a fixed sentence and ignores msg.
                    SpecialTextUnit shareSpan = new SpecialTextUnit(roomMsgBean.getNickname() + "  分享了直播间成功助力主播，还有机会赢取6万元奖励 >", 0xffffffff);
                    shareSpan.setClickableUnit(new SpecialClickableUnit(textView, spanListener));
                    builder.append(shareSpan);
                    textView.setTag(R.id.span_tag_uid, "unit_share");
                } else {
                    builder = new SimplifySpanBuild();
                    SpecialTextUnit selButton = new SpecialTextUnit(roomMsgBean.getMsg(), 0xffffffff);
                    selButton.setClickableUnit(new SpecialClickableUnit(textView, spanListener));
                    builder.append(selButton);
                    // Marker strings under span_tag_uid tell the two red-background kinds apart.
                    if (roomMsgBean.getType() == RoomMsgType.RedBagSended) {
                        textView.setTag(R.id.span_tag_uid, "unit_red_bag_get");
                    } else if (roomMsgBean.getType() == RoomMsgType.WheelSurfBao) {
                        textView.setTag(R.id.span_tag_uid, "unit_wheel_surf_bao");
                    }
                }
            }
            if (builder != null) {
                textView.setText(builder.build());
            }
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
            NetTextView failedView = holder.getView(R.id.room_msg_item_text);
            failedView.setText("");
            failedView.setTag(R.id.span_tag_uid, "");
        }
    }

    /**
     * Lays out, in order, one image per honor, the level badge or badges, a clickable "nickname: "
     * and the body in msgColor. It also chooses the row background, writes the uid, mystery and
     * nickname tags, and sets the text itself. The builder is returned so convert can append
     * icons; convert then sets the text again from the same builder.
     */
    private SimplifySpanBuild buildMessage(NetTextView textView, RoomMsgBean roomMsgBean, String msg, int msgColor) {
        SimplifySpanBuild spanBuilder = new SimplifySpanBuild();
        if (roomMsgBean.getHonor() != null && roomMsgBean.getHonor().size() > 0) {
            for (HonorRoom honor : roomMsgBean.getHonor()) {
                // Width scales honor.getWidth() against a base of 30 at a fixed 12.5dp height; for
                // example, width 60 gives 12.5 * 60 / 30 = 25dp wide.
                SpecialImageUnit honorSpan = new SpecialImageUnit(textView, DomainConfig.getHonorImageUrl("user", honor.getHid()), ScreenUtil.dip2px(12.5f * honor.getWidth() / 30), ScreenUtil.dip2px(12.5f));
                honorSpan.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
                honorSpan.setPaddingRight(ScreenUtil.dip2px(4));
                honorSpan.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
                spanBuilder.append(honorSpan);
            }
        }

        // Grey is used when no colour is given; room hid 3016 below forces grey as well.
        int nicknameColor = TextUtils.isEmpty(roomMsgBean.getNicknameColor()) ? 0xFFC0C0C0 : Color.parseColor(roomMsgBean.getNicknameColor());
        // Cleared when the room picks its own background, so the default bg0 below does not
        // overwrite it.
        boolean needSetBackground = true;
        // mystery == 1 hides the level badges and skips the room-based background, which leaves
        // bg0.
        if (roomMsgBean.getMystery() != 1) {
            spanBuilder.append(buildLevelBadge(1, roomMsgBean.getCostlevel()));
            // sex == 2 adds a second badge of type 2, built from rcostlevel, after the costlevel
            // badge.
            if (roomMsgBean.getSex() == 2) {
                spanBuilder.append(buildLevelBadge(2, roomMsgBean.getRcostlevel()));
            }
            if (roomMsgBean.getRoom() != null) {
                HonorRoom room = roomMsgBean.getRoom();
                // Only hid 3016 and 3015 pick special backgrounds; any other hid, or a null room,
                // falls through to bg0.
                if (room.getHid() == 3016) {
                    textView.setBackgroundResource(R.drawable.room_msg_item_bg2);
                    nicknameColor = 0xFFC0C0C0;
                    needSetBackground = false;
                } else if (room.getHid() == 3015) {
                    textView.setBackgroundResource(R.drawable.room_msg_item_bg1);
                    needSetBackground = false;
                }
            }
        }

        if (needSetBackground) {
            textView.setBackgroundResource(R.drawable.room_msg_item_bg0);
        }

        SpecialTextUnit nicknameSpan = new SpecialTextUnit(roomMsgBean.getNickname() + ": ", nicknameColor);
        nicknameSpan.setGravity(textView, BaseSpecialUnit.GRAVITY_CENTER);

      // The nickname's clickable unit carries a fixed tag string; the body text that follows is
      // not clickable.
      SpecialClickableUnit giftSpan = new SpecialClickableUnit(textView, spanListener);
      giftSpan.setTag("贵族");
      nicknameSpan.setClickableUnit(giftSpan);
      spanBuilder.append(nicknameSpan);
        SpecialTextUnit bodySpan = new SpecialTextUnit(msg, msgColor);
        bodySpan.setGravity(textView, BaseSpecialUnit.GRAVITY_CENTER);
        spanBuilder.append(bodySpan);
        // Tags are rewritten on every bind, so a reused view never keeps another sender's uid,
        // mystery or nickname.
        textView.setTag(R.id.span_tag_uid, roomMsgBean.getUid());
        textView.setTag(R.id.span_tag_mystery, roomMsgBean.getMystery());
        textView.setTag(R.id.span_tag_nickname, roomMsgBean.getNickname());
        textView.setText(spanBuilder.build());
        return spanBuilder;
    }

    /**
     * Draws the level number as bold white 8sp text over a 26×12.5dp background chosen by
     * CommonUtils.getUserLevelDrawable(type, level). Type 1 is used with costlevel and type 2 with
     * rcostlevel.
     */
    private SpecialLabelUnit buildLevelBadge(int type, int level) {
        // Pads single-digit levels to two characters with a leading space: 7 becomes " 7", while
        // 12 stays "12".
        String levelStr = level < 10 ? " " + level : level + "";
        SpecialLabelUnit badge = new SpecialLabelUnit(levelStr, 0xFFFFFFFF, ScreenUtil.sp2px(8), CommonUtils.decodeScaledBitmap(resources, CommonUtils.getUserLevelDrawable(type, level),
                ScreenUtil.dip2px(26), ScreenUtil.dip2px(12.5f)));
        badge.useTextBold();
        badge.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
        badge.setLabelBgSize(ScreenUtil.dip2px(26), ScreenUtil.dip2px(12.5f));
        badge.setPaddingRight(ScreenUtil.dip2px(13));
        badge.setPaddingLeft(ScreenUtil.dip2px(4));
        badge.setGravity(BaseSpecialUnit.GRAVITY_CENTER);
        return badge;
    }
}
