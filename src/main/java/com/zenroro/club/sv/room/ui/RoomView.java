/*
 * Contract for the room screen as room logic sees it. It has commands to show shares, gift
 * animations, rich messages, dialogs, tips, loading, errors and countdowns, to toggle interaction
 * and visibility, and to switch the camera. It also has queries such as isPlaying, isMuted,
 * isLiveStarted, isAnimating, getLiveType and getActivity. setEventListener hands the view a
 * RoomEventListener.
 */
package com.zenroro.club.sv.room.ui;

import android.app.Activity;
import android.view.View;

import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

public interface RoomView {
    void showRoomShare(int shareType, RoomShareResponse.RoomShare shareData);
    void setEventListener(RoomEventListener listener);
    void showGiftAnim(String senderAvatar, String targetAvatar, Gift gift, int comboCount, boolean isRepeat);
    void showRichMessages(String senderAvatar, String targetAvatar, List<RichMessage> richMessages);
    void setInteractionEnabled(boolean enabled);
    void setViewVisible(boolean visible, View focusedView);
    /**
     * Each button closes the dialog, then runs its listener.
     */
    void showDialog(boolean cancelable, String message, String positiveText, View.OnClickListener onPositive, String negativeText, View.OnClickListener onNegative);
    /**
     * One call carries ownership, open state, the soft-watch flag, a live JWT string and the live
     * type together.
     */
    void updateLiveState(boolean isOwner, boolean isOpen, boolean isSoftWatch, String liveJwt, int liveType);
    void hideAll();
    void showMessage(int msgType, String msgText);
    void showTip(String msgText);
    /**
     * Gives callers the host Activity, e.g. as a Context for starting screens.
     */
    Activity getActivity();
    void showCountdown(int countDown);
    void showLoading();
    void showError(String msg);
    void setTitle(String title);
    boolean isPlaying();
    void switchCamera();
    void hideFlash();
    void refreshLayout();
    void startLive();
    boolean isMuted();
    void resetState();
    boolean isLiveStarted();
    void clearScreen();
    boolean isAnimating();
    void refreshUserList();
    int getLiveType();
    void showGuide();
    void dismissAll();
    void onLandscapeVideo();
}
