/*
 * Home-screen widget provider showing current conditions for the device's position. An update
 * needs a network, then takes a GPS fix or, failing that, an IP-based position, turns it into a
 * location key, fetches conditions for that key and pushes one RemoteViews layout to every
 * instance. Each step is an AsyncTask whose onPostExecute starts the next, and all share this
 * instance's context, latitude and longitude fields, set in onUpdate or IpLocationTask. A
 * repeating half-hour alarm is set when the first widget is added and cancelled when the last is
 * removed.
 */
package com.syvolor.weather.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvolor.weather.R;
import com.syvolor.weather.activity.MainActivity;
import com.syvolor.weather.service.GPSService;
import com.syvolor.weather.service.WidgetReceiver;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*An implementation of weather widget that shows current weather condition
 *Sets a alarm to update weather condition every 30 mins using broadcast receivers*/
public class WeatherWidget extends AppWidgetProvider {

	/**
	 * Set in onUpdate and read by every task for geocoding, preferences, resources and widget
	 * updates; it is null until onUpdate runs.
	 */
	Context context;
  //Initialing Variables for widget updations
	double latitude, longitude;
	/**
	 * Created in onUpdate and used again by IpLocationTask to recheck connectivity before the next
	 * request.
	 */
	NetworkChecker networkChecker;
	/**
	 * Action carried by the icon's click intent; onReceive turns it into a standard widget update.
	 */
	public static String ACTION_WEATHER_UPDATE = "com.live.weather.update";
	/**
	 * Static so that scheduleUpdates and onDisabled work on the same alarm.
	 */
	private static PendingIntent alarmIntent;
	static AlarmManager alarmManager;
	Boolean connected = false;

	String months[] = { "Jan", "Feb", "March", "April", "May", "June", "July",
			"Aug", "Sept", "Oct", "Nov", "Dec" };
	String weekDays[] = { "Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun" };

	/**
	 * Reverse-geocodes at most one result and returns "locality,country", for example
	 * "Paris,France"; a null address list or any exception from the geocoder leaves the empty
	 * string.
	 */
	private String getLocationName(double latitude, double longitude) {

		String cityName = "";

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		List<Address> addresses;

		try {
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null) {
				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder("");

				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					strReturnedAddress.append(
							returnedAddress.getAddressLine(i)).append("\n");
				}
				cityName = returnedAddress.getCountryName();
				cityName = returnedAddress.getLocality() + ","
						+ returnedAddress.getCountryName();
			} else {
				Log.w("My Current l", "No Address returned!");
			}

		} catch (Exception e) {
			e.printStackTrace(); // getFromLocation() may sometimes fail
			Log.w("My Current ", "Canont get Address!");

		}
		return cityName;
	}

	/*Fetches the current conditions for a location key to show in the widget*/
	private void fetchCurrentConditions(String key) {

		// The location key from LocationKeyTask goes in as a path segment; the reply is a JSON
		// array read by CurrentConditionsTask.
		String url = HttpClient.apiBase() + "/currentconditions/v1/"
				+ key
				+ ".json?apikey=YOUR_ACCUWEATHER_API_KEY"
				+ "&language=en-gb&details=true&getphotos=false";
		new CurrentConditionsTask().execute(url);
	}

	private void fetchLocationKey(String lat, String lon) {

		// Latitude and longitude are joined with %2C, an encoded comma, giving for example
		// "51.5%2C-0.12"; the strings are used as given, with no further encoding.
		String url = HttpClient.apiBase() + "/locations/v1/cities/geoposition/search.json?apikey="
				+ "YOUR_ACCUWEATHER_API_KEY" + "&q="
				+ lat + "%2C" + lon
				+ "&language=en-gb&details=true&toplevel=false";
		new LocationKeyTask().execute(url);
	}

	/*Fetches location based on user's ip address*/
	private void fetchIpLocation() {
		// The reply is parsed by IpLocationTask for its geoplugin latitude and longitude fields.
		new IpLocationTask()
				.execute(HttpClient.ipLookupBase() + "/json.gp");
	}

	/**
	 * The first alarm fires after the gap between the given calendar time and now, then repeats
	 * every half hour of elapsed time, waking the device. Passing the current time, as onEnabled
	 * does, gives a gap near 0, so the first alarm is due at once; a past time gives a negative
	 * gap, also due at once.
	 */
	public static void scheduleUpdates(Context context, Calendar calendar) {

    /*Set the schedule time for next update*/
		Intent intent = new Intent(context, WidgetReceiver.class);
		// Request code 0 and flags 0 with a WidgetReceiver intent; onDisabled rebuilds this same
		// pair, so its PendingIntent matches this one and cancel finds the alarm.
		alarmIntent = PendingIntent.getBroadcast(context, 0 , intent, 0);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long time = Calendar.getInstance().getTimeInMillis();
		long milis = calendar.getTimeInMillis() - time;
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + milis, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);

	}

	/**
	 * Reuses the caller's intent: its action becomes the standard update action and it carries
	 * every id of this provider, so when the intent targets this class, as the icon's refresh
	 * intent does, super.onReceive dispatches it to onUpdate.
	 */
	public static void refreshWidgets(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager
				.getAppWidgetIds(new ComponentName(context
						.getPackageName(), WeatherWidget.class
						.getName())));

		context.sendBroadcast(intent);
	}

  //Deletes all alarms when the widget is removed
	@Override
	public void onDisabled(Context context) {
		// Fetched again here because the static fields may be null in a fresh process.
		alarmManager = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);

		alarmIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, WidgetReceiver.class), 0);

		alarmManager.cancel(alarmIntent);
		super.onDisabled(context);
	}

	/*schedules first update when the widget is added to screen*/
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		scheduleUpdates(context, calendar);

	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Refresh clicks from the widget icon arrive here; every other action, including the
		// standard update, goes to AppWidgetProvider, which calls onUpdate, onEnabled or
		// onDisabled.
		if (ACTION_WEATHER_UPDATE.equals(action)) {
			refreshWidgets(context,intent);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Stored for the tasks started below, which run after this method returns.
		this.context = context;
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = null;
		if (cm != null) {
			activeNetwork = cm.getActiveNetworkInfo();
		}
		// With no connected active network nothing is fetched and the widget keeps its last
		// content.
		boolean networkPresent = activeNetwork != null && activeNetwork.isConnected();
		if (networkPresent) {
			networkChecker = new NetworkChecker(context);
			// A second check over every interface; only this result decides whether a request is
			// made.
			connected = networkChecker.isNetworkConnected();

			GPSService gpsService = new GPSService(context, context);
			// A GPS fix goes straight to the location-key lookup; without one the position comes
			// from the IP lookup, whose task later stores latitude and longitude.
			if (gpsService.isLocationFound()) {
				latitude = gpsService.getLatitude();
				longitude = gpsService.getLongitude();
				connected = networkChecker.isNetworkConnected();
				if (connected)
					fetchLocationKey(String.valueOf(latitude),
							String.valueOf(longitude));
			} else if (connected)
				fetchIpLocation();

		}
	}

	private class LocationKeyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// On a connect or read failure the trace is printed and the text built so far is
			// returned, possibly empty, which onPostExecute then skips.
			StringBuilder builder = new StringBuilder();

			try {
				// connect, readLines and disconnect take no handle between them, so they are
				// called in this order.
				HttpClient.connect(params[0]);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				String[] result = HttpClient.readLines();
				for (String line : result) {
					builder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			HttpClient.disconnect();

			return builder.toString();
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// An empty body ends the chain; a body that is not an object or lacks Key throws
				// JSONException, which is printed and also ends it.
				if (response.length() > 0) {
					JSONObject jsonObject = new JSONObject(response);
					fetchCurrentConditions(jsonObject.getString("Key"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class CurrentConditionsTask extends
			AsyncTask<String, Integer, String> {

		/* Looked up with the conditions, as the geocoder may block on the network. */
		String cityName;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuilder builder = new StringBuilder();

			try {
				HttpClient.connect(params[0]);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				String[] result = HttpClient.readLines();
				for (String line : result) {
					builder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			HttpClient.disconnect();

			cityName = getLocationName(latitude, longitude);
			return builder.toString();
		}

		@Override
		protected void onPostExecute(String response) {
			try {

				if (response.length() > 0) {
					// Each array element rebuilds the whole layout and pushes it to every widget
					// instance, so with several elements the last one stays shown.
					JSONArray jsonArray = new JSONArray(response);

					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = jsonArray.getJSONObject(i);

							JSONObject temperature = null;

							JSONObject t = jsonObject.getJSONObject("Temperature");
							// The stored "temparature_unit" preference string is the key of the
							// unit object under Temperature; the same key picks the unit for the
							// minimum and maximum below.
							temperature = t.getJSONObject(PrefsStore.getString(context,
									"temparature_unit"));

							AppWidgetManager appWidgetManager = AppWidgetManager
									.getInstance(context);

							RemoteViews remoteViews = new RemoteViews(context
									.getPackageName(), R.layout.widget);

							// The Value string is parsed as a float and rounded to the nearest
							// whole number, so "21.6" shows as "22°".
							remoteViews.setTextViewText(
									R.id.tvTemp,
									""
											+ Math.round(Float
													.parseFloat(
															temperature
																	.getString("Value")))
											+ "°");

							remoteViews.setTextViewText(R.id.tvTitile, ""
									+ jsonObject.getString("WeatherText"));

							/*Local obeservation Date Time*/
							org.joda.time.base.AbstractDateTime observationTime = new org.joda.time.DateTime(
									jsonObject.getString("LocalObservationDateTime"));

							/*to get current time*/
							Date d = Calendar.getInstance().getTime();
							org.joda.time.base.AbstractDateTime now = new org.joda.time.DateTime(
									d);
							String hourText = "" + now.getHourOfDay()
									+ ":";
							if (now.getHourOfDay() <= 9)
								hourText = "0"
										+ now.getHourOfDay()
										+ ":";
							else
								hourText = ""
										+ now.getHourOfDay()
										+ ":";

							String minuteText = "";
							if (now.getMinuteOfHour() <= 9)
								minuteText = "0"
										+ now.getMinuteOfHour();
							else
								minuteText = ""
										+ now.getMinuteOfHour();

							// Minimum and maximum come from Past6HourRange in the chosen unit and
							// are rounded the same way, giving a line such as "18 ° | 25 °".
							JSONObject tempSummaryObj = jsonObject
									.getJSONObject("TemperatureSummary");
							JSONObject past6hourRangeObj = tempSummaryObj
									.getJSONObject("Past6HourRange");

							JSONObject minTempObj = past6hourRangeObj
									.getJSONObject("Minimum");

							JSONObject maxTempObj = past6hourRangeObj
									.getJSONObject("Maximum");

							maxTempObj = maxTempObj
									.getJSONObject(PrefsStore.getString(context,
											"temparature_unit"));
							minTempObj = minTempObj
									.getJSONObject(PrefsStore.getString(context,
											"temparature_unit"));

							String tempMinValue = minTempObj
									.getString("Value");

							String tempMaxValue = maxTempObj
									.getString("Value");

							tempMinValue = ""
									+ Math.round(Float
											.parseFloat(tempMinValue));

							tempMaxValue = ""
									+ Math.round(Float
											.parseFloat(tempMaxValue));

							remoteViews.setTextViewText(
									R.id.tvTime,
									"" + tempMinValue + " ° | "
											+ tempMaxValue + " °");

							remoteViews.setTextViewText(R.id.tvCity,
									cityName);
							// The observation month must lie in 1..12 and its weekday in 1..7, because each is reduced
							// by one to index the arrays. weekDays index 0 is "Mon".
							remoteViews.setTextViewText(R.id.tvDate, ""
									+ months[observationTime.getMonthOfYear() - 1] + ","
									+ observationTime.getDayOfMonth() + "  "
									+ weekDays[observationTime.getDayOfWeek() - 1]);

							// The WeatherIcon code is parsed as an int and reduced by one to index
							// weatherIcons, so code 1 selects entry 0.
							remoteViews
									.setImageViewBitmap(
											R.id.weather_icon,
											BitmapFactory.decodeResource(
													context.getResources(),
													WeatherResources.weatherIcons[Integer
															.parseInt(jsonObject
																	.getString("WeatherIcon")) - 1]));

							// Create an Intent to launch MainActivity
							Intent intent = new Intent(context,
									MainActivity.class);
							// Tapping the main window opens MainActivity.
							PendingIntent pendingIntent = PendingIntent
									.getActivity(context, 0, intent, 0);

							remoteViews
									.setOnClickPendingIntent(R.id.main_window,
											pendingIntent);

							Intent updateIntent = new Intent(context,
									WeatherWidget.class);
							updateIntent
									.setAction(WeatherWidget.ACTION_WEATHER_UPDATE);

							// Tapping the icon sends ACTION_WEATHER_UPDATE back to this provider,
							// which onReceive turns into a full refresh.
							PendingIntent refreshValues = PendingIntent
									.getBroadcast(context, 0, updateIntent, 0);

							remoteViews.setOnClickPendingIntent(
									R.id.weather_icon, refreshValues);

							// Addressing the provider component updates every placed instance at
							// once.
							ComponentName thisWidget = new ComponentName(
									context.getPackageName(),
									WeatherWidget.class.getName());
							// Instruct the widget manager to update the
							// widget

							appWidgetManager.updateAppWidget(thisWidget,
									remoteViews);

						}
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	private class IpLocationTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			StringBuilder content = new StringBuilder();
			try {
				// Same connect, read and disconnect sequence as LocationKeyTask; failures leave an
				// empty string, which onPostExecute skips.
				HttpClient.connect(params[0]);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				String[] result = HttpClient.readLines();
				for (String line : result) {
					content.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			HttpClient.disconnect();

			return content.toString();
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				if (response.length() > 0) {
					JSONObject jsonObject = new JSONObject(response);

					// Connectivity is checked again because this runs only after the lookup has
					// finished.
					connected = networkChecker.isNetworkConnected();
					if (connected) {
						// Stored so CurrentConditionsTask can reverse-geocode this position; the
						// original strings, not the parsed doubles, go into the key lookup URL.
						latitude = Double.parseDouble(jsonObject
								.getString("geoplugin_latitude"));
						longitude = Double.parseDouble(jsonObject
								.getString("geoplugin_longitude"));

						fetchLocationKey(
								jsonObject.getString("geoplugin_latitude"),
								jsonObject.getString("geoplugin_longitude"));
					}

				}
			} catch (JSONException | NumberFormatException e) {
				// Missing fields or coordinates that do not parse as numbers stop the chain here.
				e.printStackTrace();
			}
		}
	}
}
