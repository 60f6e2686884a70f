package com.zenroro.club.sv.util;

/**
 * Messages for the app's own error codes.
 */
public class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 4:
                // the data the action needs has not loaded yet
                return "数据加载中,请稍后再试";
            default:
                return "系统错误";
        }
    }
}
