/*
 * A generic interface with no methods, used as a common handler type.
 */
package com.zenroro.club.sv.service;

public interface Handler2<T> {
}
