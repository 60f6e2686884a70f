package com.zenroro.club.sv.agora.avchat.manager;

/**
 * Kind of a call. The code is the call type the manager keeps (1 audio, 2 video).
 */
public enum MediaType {
    AUDIO(1),
    VIDEO(2);

    private final int code;

    MediaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code other than 2 is audio.
     */
    public static MediaType fromCode(int code) {
        return code == VIDEO.code ? VIDEO : AUDIO;
    }
}
