/*
 * Empty class with no fields or methods beyond those of Object.
 */
package com.zenroro.club.sv.bean;

public class Bubble {
}
