package com.zenroro.club.sv.util;

/**
 * The text of a post as shown in the list.
 */
public class TextFormatter {

    public static CharSequence format(String text) {
        return text == null ? "" : text.trim();
    }
}
