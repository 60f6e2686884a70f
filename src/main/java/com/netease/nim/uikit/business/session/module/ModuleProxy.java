/*
 * Callbacks a conversation screen implements for its input panel and actions. They cover sending
 * text, voice and gift messages, opening the games layout and burn-after-reading, and starting
 * calls. The screen also supplies the EnergyQMDBean whose sweet level and coin balance the panel
 * reads.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;

import java.io.File;

/* Stand-in for the NetEase NIM UIKit's ModuleProxy (outside code). */
public interface ModuleProxy {
    boolean sendMessage(IMMessage message, File file);

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    boolean isSendMany();

    void barOnClick();

    void updateEnergyQMDBeanCoin(int coin);

    void setAudioPlayMode();

    void showQuweiLayout();

    void sendGiftMessage(String giftId, int giftCount, int giftCoin, String giftTitle, boolean usePack);

    void startAudioVideoCall(MediaType mediaType);

    EnergyQMDBean getIMEnergyQMDBean();

    void sendMsgSuccess(boolean send);
}
