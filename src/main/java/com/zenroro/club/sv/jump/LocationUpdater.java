package com.zenroro.club.sv.jump;

/**
 * The location settings the backend's init config hands down.
 */
public class LocationUpdater {

    private int cdLocation;

    public void setCdLocation(int cdLocation) {
        this.cdLocation = cdLocation;
    }
}
