/*
 * Callback that receives a single string result.
 */
package com.zenroro.club.sv.circle;

public interface StringCallback {

    public void onResult(String content);
}
