package com.zenroro.club.sv.jump;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenroro.club.sv.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list as JSON in the user's settings, so a screen can show its last page before the
 * network answers.
 */
public class ListCache {

    public static void saveList(String key, List<?> list) {
        UserManager.getInstance().getPrefs().put(key, new Gson().toJson(list));
    }

    /**
     * Never null: nothing saved, or anything unreadable, gives an empty list.
     */
    public static <T> List<T> loadList(String key, Class<T> cls) {
        String json = (String) UserManager.getInstance().getPrefs().get(key, "");
        try {
            List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            // falls through to the empty list
        }
        return new ArrayList<>();
    }
}
