package com.weather.app.model;

import app.weather.forecast.model.SavedLocation;

/*A city suggested by the search; choosing it saves it as it is*/
public class LocationItem extends SavedLocation {

	public LocationItem(String key, String name, String country) {
		super(key, name, country);
	}
}
