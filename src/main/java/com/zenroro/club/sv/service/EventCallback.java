/*
 * A generic one-method event callback that is also Serializable.
 */
package com.zenroro.club.sv.service;

import java.io.Serializable;

public interface EventCallback<T> extends Serializable {
    void onEvent(T params);
}
