package com.igexin.sdk.message;

/** Stand-in for Getui's pass-through message (the SDK is not served): the payload pushed. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
