package com.zenroro.club.sv.wordfilter;

/**
 * The text of chat messages on its way to a row or to the server. Messages travel as typed, so
 * decoding hands the text on as it is; no word list is shipped, so nothing is filtered out.
 */
public class FilterCodec {

    public static String decode(String content) {
        return content;
    }

    /** Text sent by another account, before it is shown. */
    public static String filterText(String content, String account) {
        return content;
    }

    public static String decode(String content, String account) {
        return filterText(decode(content), account);
    }
}
