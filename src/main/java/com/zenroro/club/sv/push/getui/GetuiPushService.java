package com.zenroro.club.sv.push.getui;

import com.igexin.sdk.PushService;

/**
 * 个推
 */
public class GetuiPushService extends PushService {
}
