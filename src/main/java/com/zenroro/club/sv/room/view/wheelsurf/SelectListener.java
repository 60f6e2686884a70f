package com.zenroro.club.sv.room.view.wheelsurf;

/**
 * Told when a wheel cell has finished its selection blink.
 */
public interface SelectListener {
    void onSelected();
}
