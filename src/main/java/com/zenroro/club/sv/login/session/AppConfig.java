/*
 * Supplies the app key, decrypted from a fixed string on each call, plus two static timestamps.
 */
package com.zenroro.club.sv.login.session;

import com.zenroro.club.sv.util.CryptoUtil;

public class AppConfig{
	public static long firstSeenTime = 0;
	public static long lastSeenTime = 0;


	public static String getAppKey(){
		return CryptoUtil.decrypt("A18A7971E8D5D1660CD72B02336C2FB8DBB4CABB88C118B2");
	}

}
