/*
 * Saves the IM account and token as strings in the private "loveClub" SharedPreferences file.
 * Writes use commit, which blocks until the data is stored. The getters return null when nothing
 * is saved.
 */
package com.zenroro.club.sv.m.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenroro.club.chat.tips.NimSessionHelper;

/**
 * 基于SharePreference的用户信息存储。<br>
 * 包括：account, token。<br>
 */
public class LoginPrefs {

    /**
     * The preferences are looked up again on each call. This needs NimSessionHelper's application
     * context to be available.
     */
    static SharedPreferences prefs() {
        return NimSessionHelper.getAppContext().getSharedPreferences("loveClub", Context.MODE_PRIVATE);
    }
    private static String readValue(String name) {
        return prefs().getString(name, null);
    }

    private static void saveValue(String name, String value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(name, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static String getAccount() {
        return readValue("love_club_im_account");
    }

    public static void setAccount(String value) {
        saveValue("love_club_im_account", value);
    }

    public static String getToken() {
        return readValue("love_club_im_token");
    }

    public static void setToken(String value) {
        saveValue("love_club_im_token", value);
    }

    /**
     * Removes every key in the "loveClub" file, not only the account and token.
     */
    public static void clear() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.clear();
        editor.commit();
    }
}
