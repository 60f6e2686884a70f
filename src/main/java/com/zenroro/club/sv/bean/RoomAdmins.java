/*
 * Holds a list of admin strings, returned as the list itself, or null if unset.
 */
package com.zenroro.club.sv.bean;

import java.util.List;

public class RoomAdmins {

    private List<String> admins;

    public List<String> getAdmins() {
        return admins;
    }
}
