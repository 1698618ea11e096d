/*
 * Reports the device model, the Android version and the kind of active network. getAPNType returns
 * NETWORK_NONE when there is no connectivity service, no active network or no connection. A
 * connected Wi-Fi network gives NETWORK_WIFI, and any other connected type, such as Ethernet,
 * gives NETWORK_MOBILE.
 */
package com.seltedex.center.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.seltedex.center.MyApplication;

public class SystemUtil {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 当前网络类型：0 无网络，1 WIFI，2 移动网络
	 */
	public static int getAPNType() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}
}
