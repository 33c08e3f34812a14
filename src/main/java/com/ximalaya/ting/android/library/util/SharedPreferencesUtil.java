package com.ximalaya.ting.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads values from the application's default SharedPreferences.
 */
public class SharedPreferencesUtil {

	private SharedPreferences mPreferences;

	private SharedPreferencesUtil(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The platform already caches the preferences, so each call only wraps them.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	/**
	 * A missing key gives defValue; a key stored with another type throws ClassCastException.
	 */
	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}
}
