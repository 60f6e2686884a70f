package com.zenroro.club.sv.util;

/**
 * Stands in for the decryption of the keys the code hides: hands the string on unchanged.
 */
public class CryptoUtil {

    public static String decrypt(String hex) {
        return hex;
    }
}
