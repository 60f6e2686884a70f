package com.zenroro.club.sv.liveroom.manager;

/**
 * Names the flash animation (under assets/flashAnims) of a car or effect id.
 */
public class AnimationResolver {

    /** The animation of the id, or "" for none. */
    public static String resolve(int id) {
        return id > 0 ? "car_" + id : "";
    }
}
