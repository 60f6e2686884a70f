package com.zenroro.club.sv.util;

/**
 * The keys the code hides stay as written: the string is handed on unchanged, and the stand-ins
 * take any key.
 */
public class CryptoUtil {

    public static String decrypt(String hex) {
        return hex;
    }
}
