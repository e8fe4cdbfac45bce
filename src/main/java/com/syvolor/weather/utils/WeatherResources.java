package com.syvolor.weather.utils;

import com.syvolor.weather.R;

/*Drawables for the themes and for the weather API's icon codes*/
public class WeatherResources {

	private static final int SUN = R.drawable.ic_weather_sunny;
	private static final int CLOUD = R.drawable.ic_weather_cloudy;
	private static final int RAIN = R.drawable.ic_weather_rain;
	private static final int STORM = R.drawable.ic_weather_storm;
	private static final int SNOW = R.drawable.ic_weather_snow;
	private static final int NIGHT = R.drawable.ic_weather_night;

	/**
	 * The stored valid_theme_type is an index into this array; themeNames has the same order.
	 */
	public static final int[] themes = {R.drawable.theme_sky, R.drawable.theme_sunset,
			R.drawable.theme_night, R.drawable.theme_forest};
	public static final String[] themeNames = {"Sky", "Sunset", "Night", "Forest"};

	/**
	 * Icon code c (1 to 44) is at index c - 1.
	 */
	public static final int[] weatherIcons = {
			SUN, SUN, SUN, SUN, SUN, CLOUD, CLOUD, CLOUD, CLOUD, CLOUD, // 1-10
			CLOUD, RAIN, RAIN, RAIN, STORM, STORM, STORM, RAIN, SNOW, SNOW, // 11-20
			SNOW, SNOW, SNOW, SNOW, SNOW, RAIN, CLOUD, CLOUD, SNOW, SUN, // 21-30
			SNOW, CLOUD, NIGHT, NIGHT, NIGHT, NIGHT, NIGHT, NIGHT, RAIN, RAIN, // 31-40
			STORM, STORM, SNOW, SNOW}; // 41-44
	public static final int[] weatherBackgrounds = weatherIcons;
}
