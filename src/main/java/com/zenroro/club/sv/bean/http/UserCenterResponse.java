/*
 * Adds no fields to HttpBaseResponse and only gives this response a distinct type.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class UserCenterResponse extends HttpBaseResponse {
}
