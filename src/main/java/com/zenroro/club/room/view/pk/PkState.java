/*
 * Phases of a PK round; RoomPKLayout's timer callbacks and views branch on them.
 */
package com.zenroro.club.room.view.pk;

public enum PkState {
    init,
    bao,
    countdown,
    punish,
    end,
}
