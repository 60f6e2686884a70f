/*
 * Pairs a RecentContact with an unread count. Both can be replaced through setters, so any code
 * holding an instance sees later updates to it.
 */
package com.zenroro.club.sv.bean;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class EasyChatRecentContact {

    private RecentContact recentContact;
    private int unReadCount;

    public RecentContact getRecentContact() {
        return recentContact;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setRecentContact(RecentContact recentContact) {
        this.recentContact = recentContact;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
