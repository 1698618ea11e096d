/*
 * The checks run in order and the first match wins: MIUI by manufacturer, FLYME by display string,
 * OPPO by manufacturer, then ANDROID_NATIVE from API 23, else NA. A MIUI device on API 23
 * therefore gets MIUI.
 */
package com.seltedex.center.util;

import android.os.Build;

/**
 * Which way of making the status bar light the ROM offers (LightStatusBarUtils).
 */
public class RomUtils {
	public static final int NA = 0;
	public static final int MIUI = 1;
	public static final int FLYME = 2;
	public static final int ANDROID_NATIVE = 3;
	public static final int OPPO = 5;

	public static int getLightStatausBarAvailableRomType() {
		if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return MIUI;
		}
		if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
			return FLYME;
		}
		if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
			return OPPO;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ANDROID_NATIVE;
		}
		return NA;
	}
}
