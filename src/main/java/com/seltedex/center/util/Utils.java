/*
 * Assorted helpers: a network check, the version name, an MD5 hex digest, a stable device id and
 * the install channel. Failures are swallowed: getVersionName returns an empty string, and
 * MD5Encode and getChannel return null.
 */
package com.seltedex.center.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

public class Utils {

	public static boolean isNetWorkAvaiable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * MD5, lower-case hex; an empty charset name takes the platform's default.
	 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null origin throws here, and the catch below turns that into a null result.
			byte[] bytes = TextUtils.isEmpty(charsetname) ? origin.getBytes() : origin.getBytes(charsetname);
			StringBuilder result = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				// b & 0xff maps the signed byte to 0..255, so -1 prints as ff rather than
				// ffffffff; %02x pads, so 10 prints as 0a, and a result is always 32 characters.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The device id: ANDROID_ID, or a random id where there is none, kept under PHONE_ID.
	 */
	public static String getPhoneId(Context context) {
		PreferenceUtil preference = PreferenceUtil.getInstance(context);
		String phoneId = preference.getString(CommParams.PHONE_ID, null);
		// A stored value wins, so the id stays the same across calls even when it came from a
		// random UUID; it is written only when newly made.
		if (TextUtils.isEmpty(phoneId)) {
			phoneId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(phoneId)) {
				phoneId = UUID.randomUUID().toString();
			}
			preference.setPrefrence(CommParams.PHONE_ID, phoneId);
		}
		return phoneId;
	}

	/**
	 * The channel from the manifest's UMENG_CHANNEL meta-data.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data at all; a missing key also
			// returns null.
			if (info.metaData != null) {
				return info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
