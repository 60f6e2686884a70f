/*
 * Call kinds; AvChatLauncher.parseMode maps call ids to them, defaulting to IM.
 */
package com.zenroro.club.sv.agora.avchat.manager;

public enum ChatMode {
    IM, Fast, Mission, Feed;
}
