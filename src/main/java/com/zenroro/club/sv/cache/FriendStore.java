/*
 * Reads the friend uids stored for one user id.
 */
package com.zenroro.club.sv.cache;

import java.util.List;

public interface FriendStore {
    public List<String> getFriends(int uid);
}
