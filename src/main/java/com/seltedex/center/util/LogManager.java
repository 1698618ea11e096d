/*
 * Logs under one fixed tag; String.valueOf turns a null message into the text "null" instead of
 * failing.
 */
package com.seltedex.center.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogManager {
	private static final String TAG = "seltedex";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
