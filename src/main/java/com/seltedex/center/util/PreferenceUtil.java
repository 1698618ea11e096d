/*
 * A lazily created, synchronized singleton over one private SharedPreferences file, with string
 * and boolean getters and setters. It keeps the application context, so any context may be passed,
 * and only the first call's context is used. Writes go through apply, which returns before the
 * data reaches disk.
 */
package com.seltedex.center.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装
 */
public class PreferenceUtil {
	private static final String PREFERENCE_NAME = "seltedex_center";

	private static PreferenceUtil mPreferenceUtil;

	private SharedPreferences mPreferences;

	private PreferenceUtil(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (mPreferenceUtil == null) {
			mPreferenceUtil = new PreferenceUtil(context);
		}
		return mPreferenceUtil;
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setPrefrence(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void setPrefrence(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
