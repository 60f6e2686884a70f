/*
 * Stores in static fields whether the one-time gift tip has been shown, separately for the IM and
 * live contexts, and also for the wheel tip. The persisted flags come from UserManager prefs, are
 * loaded lazily once each, and are then served from memory. Setters write prefs and memory
 * together, and reset drops only the in-memory copies so the next check reloads from prefs.
 */
package com.zenroro.club.sv.room.view.gift;

import android.content.Context;
import com.zenroro.club.sv.user.UserManager;

/**
 * 送礼逻辑锁
 */
public class GiftTipsState {

    /*
    礼物弹窗逻辑，两个开关，提示只提示一次。
     */
    private static TipDecision decisionState = new TipDecision();

    /**
     * Each *Loaded flag records whether the matching *Shown field already holds the prefs value.
     */
    private static boolean imTipLoaded = false;
    private static boolean liveTipLoaded = false;
    private static boolean imTipShown = false;
    private static boolean liveTipShown = false;
    private static boolean wheelSurfLoaded = false;
    private static boolean wheelSurfTipShown = false;

    /**
     * The same static TipDecision instance is returned by every evaluateGiftTips call and
     * overwritten each time, so callers should read it before evaluating again.
     */
    public static class TipDecision {
        //是否是大数字
        private boolean bigNumber;
        //是否弹出
        private boolean tipRequired;

        public boolean getTipRequired() {
            return tipRequired;
        }

        public boolean getBigNumber() {
            return bigNumber;
        }

        public void setTipRequired(boolean tipReqiurd) {
            this.tipRequired = tipReqiurd;
        }

        public void setBigNumber(boolean bigNumber) {
            this.bigNumber = bigNumber;
        }
    }

    /**
     * Prefs are left untouched here, so persisted "shown" flags survive and are read again on the
     * next query.
     */
    public static void reset() {
        imTipLoaded = false;
        liveTipLoaded = false;
        imTipShown = false;
        liveTipShown = false;

        wheelSurfLoaded = false;
        wheelSurfTipShown = false;
    }

    /**
     * This updates the cache along with the pref, so a later lazy load reads the same true value
     * and the two stay consistent.
     */
    public static void setGiftTipShown(Context context, boolean isIm) {
        if (isIm) {
            UserManager.getInstance().getPrefs().put("gift_tips_im", true);
            imTipShown = true;
        } else {
            UserManager.getInstance().getPrefs().put("gift_tips_live", true);
            liveTipShown = true;
        }
    }

    public static void setWheelSurfTipShown(Context context) {
        UserManager.getInstance().getPrefs().put("wheel_surf_tips", true);
        wheelSurfTipShown = true;
    }

    private static void loadGiftTipFlag(Context context, boolean isIm) {
        if (isIm) {
            imTipShown = (Boolean) UserManager.getInstance().getPrefs().get("gift_tips_im", false);
            imTipLoaded = true;
        }else{
            liveTipShown = (Boolean) UserManager.getInstance().getPrefs().get("gift_tips_live", false);
            liveTipLoaded = true;
        }
    }

    /**
     * If the tip has not been shown yet, tipRequired is true and bigNumber is true whatever
     * giftNum is. Once it has been shown, tipRequired is false and bigNumber is giftNum > 500000,
     * so 600000 gives true and 500000 gives false.
     */
    public static TipDecision evaluateGiftTips(Context context, boolean isIm, int giftNum) {
        boolean tipShown = false;
        boolean bigNumber = true;

        if (isIm) {
            if (!imTipLoaded) {
                loadGiftTipFlag(context, true);
            }
            tipShown = imTipShown;
        }
        else {
            if (!liveTipLoaded) {
                loadGiftTipFlag(context, false);
            }
            tipShown = liveTipShown;
        }

        if (tipShown) {
            bigNumber = (giftNum > 500000);
        }

        decisionState.setBigNumber(bigNumber);
        decisionState.setTipRequired(!tipShown);
        return decisionState;
    }

    /**
     * Reads the pref only on the first call after start-up or after reset, and uses the cached
     * value after that.
     */
    public static boolean isWheelSurfTipShown(Context context) {
        if (!wheelSurfLoaded) {
            wheelSurfTipShown = (Boolean) UserManager.getInstance().getPrefs().get("wheel_surf_tips", false);
            wheelSurfLoaded = true;
        }
        return wheelSurfTipShown;
    }
}
