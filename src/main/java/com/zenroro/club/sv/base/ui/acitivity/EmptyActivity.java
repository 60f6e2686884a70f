package com.zenroro.club.sv.base.ui.acitivity;

/**
 * A blank screen: what a notification without an intent opens.
 */
public class EmptyActivity extends BaseActivity {
}
