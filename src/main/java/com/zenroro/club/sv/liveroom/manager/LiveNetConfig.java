package com.zenroro.club.sv.liveroom.manager;

/**
 * App-wide flags of the live rooms.
 */
public class LiveNetConfig {
    /** The user agreed to stream or watch on mobile data. */
    public static boolean allowMobileData;
    /** The first-recharge offer is open; a successful payment clears it. */
    public static boolean firstPayFlag;
}
