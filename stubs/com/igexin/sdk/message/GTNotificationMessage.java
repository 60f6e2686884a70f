package com.igexin.sdk.message;

/** Stand-in for Getui's notification message (the SDK is not served; the stand-in shows no notifications). */
public class GTNotificationMessage {
}
