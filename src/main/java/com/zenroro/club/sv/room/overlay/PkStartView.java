/*
 * Shows a PK-start overlay from a ViewStub: two avatars with nicknames and a ready countdown,
 * after which the overlay hides and calls the dismiss listener. bind() must run before show(),
 * because show uses the stub and root. The first show inflates the stub and looks up the views in
 * the root; later shows only make the stub visible again. destroy() cancels a running countdown,
 * so its finish no longer hides the view or calls the listener.
 */
package com.zenroro.club.sv.room.overlay;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.DismissListener;
import com.zenroro.club.sv.room.ui.ViewLayer;
import com.zenroro.club.sv.util.ImageLoader;

public class PkStartView implements ViewLayer<RoomPKStartResponse.RoomPKStartData> {
    /**
     * Guards the one-time stub inflate; a ViewStub can be inflated only once.
     */
    private boolean inflated = false;

    private SimpleDraweeView leftAvatar;
    private SimpleDraweeView rightAvatar;
    private TextView leftNickname;
    private TextView rightNickname;
    private ViewStub stub;
    private TextView timerText;
    private View rootView;
    private CountDownTimer countDownTimer;

    @Override
    public void destroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void bind(ViewStub stub, View root) {
        this.stub = stub;
        this.rootView = root;
    }

    @Override
    public void show(final RoomPKStartResponse.RoomPKStartData roomPKStartData, final DismissListener listener) {
        if (!inflated) {
            inflated = true;
            stub.inflate();
            leftAvatar = rootView.findViewById(R.id.dialog_room_pk_start_left_appface);
            rightAvatar = rootView.findViewById(R.id.dialog_room_pk_start_right_appface);
            leftNickname = rootView.findViewById(R.id.dialog_room_pk_start_left_nickname);
            rightNickname = rootView.findViewById(R.id.dialog_room_pk_start_right_nickname);
            timerText = rootView.findViewById(R.id.dialog_room_pk_start_timer);
        } else {
            stub.setVisibility(View.VISIBLE);
        }
        // Cancels a countdown still running from an earlier show, so two timers never write the
        // text or dismiss twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // If the current room id ends with the from-user's uid, that user goes on the left;
        // otherwise the to-user is on the left and the from-user on the right.
        if (RoomManager.getInstance().getRoomId().endsWith(roomPKStartData.getFuser().getUid())) {
            ImageLoader.loadImage(leftAvatar, roomPKStartData.getFuser().getAppface());
            leftNickname.setText(roomPKStartData.getFuser().getNick());
            ImageLoader.loadImage(rightAvatar, roomPKStartData.getTuser().getAppface());
            rightNickname.setText(roomPKStartData.getTuser().getNick());
        } else {
            ImageLoader.loadImage(leftAvatar, roomPKStartData.getTuser().getAppface());
            leftNickname.setText(roomPKStartData.getTuser().getNick());
            ImageLoader.loadImage(rightAvatar, roomPKStartData.getFuser().getAppface());
            rightNickname.setText(roomPKStartData.getFuser().getNick());
        }
        // Shows the full ready time before the first tick, e.g. ready time 5 gives the prefix
        // followed by "5s".
        timerText.setText(String.valueOf("开始倒计时..." + roomPKStartData.getReady_time() + "s"));
        // Ready time in seconds becomes milliseconds, with a tick every second; e.g. 5 runs for
        // 5000 ms.
        countDownTimer = new CountDownTimer(roomPKStartData.getReady_time() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 200 ms before integer division rounds up tick times that arrive slightly
                // late: 4990 ms left shows 5, and 3800 shows 4.
                timerText.setText(String.valueOf("开始倒计时..." + (millisUntilFinished + 200) / 1000 + "s"));
            }

            @Override
            public void onFinish() {
                stub.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }.start();
    }
}
