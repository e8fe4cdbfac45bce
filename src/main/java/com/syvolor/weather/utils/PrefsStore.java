package com.syvolor.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*The app's settings, kept in SharedPreferences*/
public class PrefsStore {

	private static final String PREFS_NAME = "weather_settings";
	/**
	 * An unset temperature unit reads as "Imperial", the Fahrenheit that the settings screen shows
	 * for it. Every other unset string reads as "".
	 */
	private static final String TEMPERATURE_UNIT = "temparature_unit";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, TEMPERATURE_UNIT.equals(key) ? "Imperial" : "");
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Unset reads as 0, the first time format and the first theme.
	 */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
