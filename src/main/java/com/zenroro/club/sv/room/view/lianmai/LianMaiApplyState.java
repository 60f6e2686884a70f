package com.zenroro.club.sv.room.view.lianmai;

/**
 * Where a viewer's link-mic request stands.
 */
public enum LianMaiApplyState {
    Apply, Wait, Refuse, Accept
}
