package com.syvolor.weather.utils;

import android.content.Context;

/*Keeps the night-mode choice and the saved cities*/
public class SavedLocationsStore {

	/**
	 * "True", "False", or "" when never chosen.
	 */
	public static String getNightMode(Context context) {
		return PrefsStore.getString(context, "night_mode");
	}

	public static void setNightMode(Context context, String nightMode) {
		PrefsStore.putString(context, "night_mode", nightMode);
	}

	/**
	 * The saved cities as the Gson JSON of a List of SavedLocation, or "" when none are saved.
	 */
	public static String getSavedLocations(Context context) {
		return PrefsStore.getString(context, "saved_locations");
	}

	public static void setSavedLocations(Context context, String locationsJson) {
		PrefsStore.putString(context, "saved_locations", locationsJson);
	}
}
