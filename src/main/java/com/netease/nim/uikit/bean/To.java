/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.netease.nim.uikit.bean;

public class To {
}
