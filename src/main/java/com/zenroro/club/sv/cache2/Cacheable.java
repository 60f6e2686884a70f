/*
 * Declares an empty generic interface with no methods.
 */
package com.zenroro.club.sv.cache2;

public interface Cacheable<T> {
}
