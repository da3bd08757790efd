/*
 * Thin static wrappers over the app's default SharedPreferences. Every read returns the caller's
 * default when the key is absent. Every write stores one key and commits synchronously before
 * returning, so a later read in the same process sees the new value at once.
 */
package org.garvivo.android.bearanalogclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preference store, shared by the screens, the widget and CyvenorHelper.
 */
public class SharedPreference {

	/**
	 * Each call asks PreferenceManager again, because this class keeps no instance of its own.
	 */
	private static SharedPreferences get(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean read(Context context, String key, boolean def) {
		return get(context).getBoolean(key, def);
	}

	public static int read(Context context, String key, int def) {
		return get(context).getInt(key, def);
	}

	public static String read(Context context, String key, String def) {
		return get(context).getString(key, def);
	}

	public static void write(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static void write(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void write(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
