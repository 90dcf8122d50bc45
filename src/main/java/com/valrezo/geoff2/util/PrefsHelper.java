/*
 * Wraps one private SharedPreferences file in a singleton. getInstance returns null until init
 * runs, and each later init replaces the instance. Writes use apply, which saves in the
 * background. Boolean reads default to true, so putFalse is the way to clear a flag. String reads
 * default to null or to a value the caller gives, and the server index defaults to 0.
 */
package com.valrezo.geoff2.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

	private SharedPreferences prefs;
	private Context context;

	public final static String KEY_SERVER_INDEX = "server";

	private PrefsHelper(Context context) {

		this.context = context;
		prefs = context.getSharedPreferences("app_preferences",
											Context.MODE_PRIVATE);
	}

	private static PrefsHelper instance;

	public static void init(Context context) {

		instance = new PrefsHelper(context);
	}

	public static PrefsHelper getInstance() {

		return instance;
	}

	/**
	 * The method returns the value it just wrote, so a caller can store and use it in one
	 * expression.
	 */
	public final int putInt(String key, int value) {

		prefs.edit().putInt(key, value).apply();
		return value;
	}
	
	public final void putFalse(String key) {

		prefs.edit().putBoolean(key, false).apply();
	}

	public final boolean getBoolean(String key) {

		return prefs.getBoolean(key, true);
	}
	
	public final String getString(String key) {

		return prefs.getString(key, null);
	}
	
	public final String getStringOr(String key, String defaultValue) {

		return prefs.getString(key, defaultValue);
	}

	public final int getServerIndex() {
		
		return prefs.getInt(KEY_SERVER_INDEX, 0);
	}

}
