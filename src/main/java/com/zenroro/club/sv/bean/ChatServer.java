/*
 * Serializable class with no fields, so an instance carries only its type.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class ChatServer implements Serializable {
}
