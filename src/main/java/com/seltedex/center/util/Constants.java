/*
 * Shared constants: an HTTP success code, a log key string and login type ids.
 */
package com.seltedex.center.util;

public class Constants {
	public static final int HTTP_SUCCESSFULL = 0;

	public static final String LOG_KEY_AES = "YOUR_LOG_AES_KEY";

	public interface LoginType {
		int QQ = 1;
		int WEIXIN = 2;
	}
}
