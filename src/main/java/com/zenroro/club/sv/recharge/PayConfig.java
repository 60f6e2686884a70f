/*
 * Holds a process-wide mutable flag that any code can read or set.
 */
package com.zenroro.club.sv.recharge;

public class PayConfig {

    public static boolean enabled;
}
