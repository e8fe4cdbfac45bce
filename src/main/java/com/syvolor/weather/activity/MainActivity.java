/*
 * Finds a city for the device's position, by location provider or IP lookup, and shows its weather
 * as one adapter built from four chained Volley requests. Each response handler parses its JSON,
 * may store a field, and then starts the next request. The currentConditions and hourlyForecasts
 * fields carry results forward, so showForecast must run only after both are set, which the chain
 * guarantees. The location field keeps the last city asked for, so a return from settings can
 * rerun the whole chain in the new unit. The city search opens only after the interstitial closes,
 * or at once when none has loaded.
 */
package com.syvolor.weather.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.syvolor.weather.R;
import com.syvolor.weather.service.AlarmReceiver;
import com.syvolor.weather.service.GPSService;
import com.syvolor.weather.utils.HttpClient;
import com.syvolor.weather.utils.NetworkChecker;
import com.syvolor.weather.utils.PrefsStore;
import com.syvolor.weather.utils.RequestQueueManager;
import com.syvolor.weather.utils.WeatherResources;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.weather.adapter.WeatherListAdapter;
import app.weather.forecast.model.DailyWeather;
import app.weather.forecast.model.HourlyWeather;
import app.weather.forecast.model.SavedLocation;

/**
 * The launcher screen: the weather of the device's position or of a chosen city, in one header
 * row. Each request starts the next from its response: city, current conditions, hourly, daily.
 */
public class MainActivity extends AppCompatActivity {

    static final int REQUEST_LOCATION = 10;
    static final int REQUEST_SETTINGS = 11;
    static final int REQUEST_LOCATION_PERMISSION = 13;
    /**
     * Includes its "apikey=" prefix, so each URL puts it straight after "?" as the first query
     * parameter.
     */
    static final String API_KEY = "apikey=YOUR_ACCUWEATHER_API_KEY";

    RelativeLayout mainLayout;
    RecyclerView weatherList;
    NetworkChecker networkChecker;
    InterstitialAd interstitialAd;
    /* The city shown, reloaded when the unit changes. */
    SavedLocation location;
    /**
     * The first element of the current-conditions array, set by showWeather's handler and read
     * later by showForecast.
     */
    JSONObject currentConditions;
    /**
     * Replaced, not added to, on each hourly response, then handed to the adapter in showForecast.
     */
    ArrayList<HourlyWeather> hourlyForecasts;

    /* Parses a response body; a JSONException is logged and ends the chain. */
    private interface ResponseHandler {
        void onResponse(String body) throws JSONException;
    }

    /**
     * A JSONException is logged and a network error only logged, so a failed step ends the chain
     * and leaves the list showing what it had before.
     */
    private void request(String url, final ResponseHandler handler) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, body -> {
            try {
                handler.onResponse(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Log.e("MainActivity", "request failed: " + error));
        RequestQueueManager.getInstance(this).addToRequestQueue(stringRequest);
    }

    public void applyTheme() {
        // The stored index must lie within themes; an unset value reads as 0, the first theme.
        mainLayout.setBackgroundResource(WeatherResources.themes[PrefsStore.getInt(this, "valid_theme_type")]);
    }

    /**
     * Finds the device's position (GPSService; with no provider on, the IP lookup) and shows the
     * nearest city's weather.
     */
    public void refreshDefaultLocation() {
        // With no network, no request is made and the screen keeps its current content.
        if (!networkChecker.isNetworkConnected()) {
            return;
        }
        GPSService gpsService = new GPSService(this, this);
        if (gpsService.isLocationFound()) {
            // Coordinates go into the query as plain decimal strings.
            fetchCity(String.valueOf(gpsService.getLatitude()), String.valueOf(gpsService.getLongitude()));
        } else {
            // The lookup answers with the latitude and longitude as strings, which are passed on
            // unchanged.
            request(HttpClient.ipLookupBase() + "/json.gp", body -> {
                JSONObject position = new JSONObject(body);
                fetchCity(position.getString("geoplugin_latitude"), position.getString("geoplugin_longitude"));
            });
        }
    }

    private void fetchCity(String lat, String lon) {
        // %2C is an encoded comma, so latitude 51.5 and longitude -0.12 give q=51.5%2C-0.12.
        request(HttpClient.apiBase() + "/locations/v1/cities/geoposition/search.json?" + API_KEY
                + "&q=" + lat + "%2C" + lon + "&language=en-gb&details=true&toplevel=false", body -> {
            JSONObject city = new JSONObject(body);
            // The city found from the position is shown but not added to the saved list.
            showWeather(new SavedLocation(city.getString("Key"), city.getString("LocalizedName"),
                    city.getJSONObject("Country").getString("LocalizedName")));
        });
    }

    public void showWeather(SavedLocation city) {
        if (!networkChecker.isNetworkConnected()) {
            return;
        }
        // Set before the response arrives, so a later settings return reloads this city even if
        // its chain failed.
        location = city;
        request(HttpClient.apiBase() + "/currentconditions/v1/" + city.getKey() + ".json?" + API_KEY
                + "&language=en-gb&details=true&getphotos=false", body -> {
            currentConditions = new JSONArray(body).getJSONObject(0);
            fetchHourly(city);
        });
    }

    private String metric() {
        // Produces "&metric=true" only for exactly "Metric"; an unset unit reads as "Imperial" and
        // gives "&metric=false".
        return "&metric=" + "Metric".equals(PrefsStore.getString(this, "temparature_unit"));
    }

    private void fetchHourly(SavedLocation city) {
        request(HttpClient.apiBase() + "/forecasts/v1/hourly/12hour/" + city.getKey() + "?" + API_KEY
                + "&language=en-gb" + metric(), body -> {
            JSONArray hours = new JSONArray(body);
            hourlyForecasts = new ArrayList<>();
            for (int i = 0; i < hours.length(); i++) {
                JSONObject hour = hours.getJSONObject(i);
                hourlyForecasts.add(new HourlyWeather(hour.getString("DateTime"), hour.getString("WeatherIcon"),
                        hour.getJSONObject("Temperature").getString("Value")));
            }
            fetchDaily(city);
        });
    }

    private void fetchDaily(SavedLocation city) {
        request(HttpClient.apiBase() + "/forecasts/v1/daily/15day/" + city.getKey() + "?" + API_KEY
                + "&language=en-gb&details=true" + metric(), body -> {
            JSONArray days = new JSONObject(body).getJSONArray("DailyForecasts");
            ArrayList<DailyWeather> dailyForecasts = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                JSONObject dayPart = day.getJSONObject("Day");
                JSONObject temperature = day.getJSONObject("Temperature");
                JSONObject wind = dayPart.getJSONObject("Wind").getJSONObject("Speed");
                // Joda-Time parses the ISO date and always formats it in English, such as "Monday
                // 21 Dec", whatever the device language.
                String date = new DateTime(day.getString("Date")).toString("EEEE d MMM", Locale.ENGLISH);
                // The description becomes the date, a comma and the icon phrase. The unit is taken
                // from the maximum, and the wind unit gets a leading space so it can follow the
                // value directly.
                dailyForecasts.add(new DailyWeather(dayPart.getString("Icon"), date + ", " + dayPart.getString("IconPhrase"),
                        date, dayPart.getString("RainProbability"),
                        temperature.getJSONObject("Minimum").getString("Value"),
                        temperature.getJSONObject("Maximum").getString("Value"),
                        temperature.getJSONObject("Maximum").getString("Unit"), day.getString("HoursOfSun"),
                        dayPart.getString("CloudCover"), wind.getString("Value"), " " + wind.getString("Unit")));
            }
            // Reached only after the current-conditions and hourly steps have both filled their
            // fields.
            showForecast(city, dailyForecasts);
        });
    }

    /* Reads a {"Metric": {...}, "Imperial": {...}} value in the stored unit. */
    private JSONObject inUnit(JSONObject values) throws JSONException {
        // The stored unit string is the key, so "Metric" or "Imperial" must match the response's
        // keys; any other value throws and ends the chain.
        return values.getJSONObject(PrefsStore.getString(this, "temparature_unit"));
    }

    private static long rounded(JSONObject value) throws JSONException {
        // Math.round rounds halves up, so 12.5 gives 13 and -0.5 gives 0.
        return Math.round(value.getDouble("Value"));
    }

    private void showForecast(SavedLocation city, ArrayList<DailyWeather> dailyForecasts) throws JSONException {
        JSONObject current = currentConditions;
        JSONObject temperature = inUnit(current.getJSONObject("Temperature"));
        JSONObject range = current.getJSONObject("TemperatureSummary").getJSONObject("Past24HourRange");
        JSONObject dewPoint = inUnit(current.getJSONObject("DewPoint"));
        JSONObject pressure = inUnit(current.getJSONObject("Pressure"));
        JSONObject wind = inUnit(current.getJSONObject("Wind").getJSONObject("Speed"));
        String code = current.getString("WeatherIcon");
        // The same daily list is passed twice, the second time as a new list of Object. The
        // 24-hour range shows rounded, so a minimum of 8.4 and a maximum of 14.6 give "8° / 15°".
        // Pressure is shown unrounded, while the dew point is rounded.
        weatherList.setAdapter(new WeatherListAdapter(this, dailyForecasts, new ArrayList<Object>(dailyForecasts),
                hourlyForecasts, current.getString("WeatherText"), code, String.valueOf(rounded(temperature)),
                "°" + temperature.getString("Unit"), current.getString("RelativeHumidity") + "%",
                current.getString("CloudCover") + "%",
                rounded(inUnit(range.getJSONObject("Minimum"))) + "° / " + rounded(inUnit(range.getJSONObject("Maximum"))) + "°",
                pressure.getString("Value") + " " + pressure.getString("Unit"),
                rounded(dewPoint) + "°" + dewPoint.getString("Unit"),
                wind.getString("Value") + " " + wind.getString("Unit"), code, city.getName()));
    }

    private void openLocationSearch() {
        // The chosen city comes back to onActivityResult under REQUEST_LOCATION.
        startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_LOCATION);
    }

    /**
     * Shows the interstitial if one has loaded, and opens the city search when it closes; with
     * none loaded, opens the search at once.
     */
    public void showInterstitialAd() {
        // isLoaded stays false until the first load finishes, so early taps go straight to the
        // search.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openLocationSearch();
        }
    }

    public void openSettings() {
        startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or a cancel returns something other than RESULT_OK and changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_LOCATION && data != null) {
            // The extra is the Gson JSON written by LocationAdapter.returnLocation.
            showWeather(new Gson().fromJson(data.getStringExtra("location"), SavedLocation.class));
        } else if (requestCode == REQUEST_SETTINGS) {
            // "update" comes back from the theme chooser; the unit and time format reload.
            if (data != null && data.getBooleanExtra("update", false)) {
                // A theme change only repaints the background and makes no requests.
                applyTheme();
            } else if (location != null) {
                // location is null until a city has been asked for, in which case there is nothing
                // to reload.
                showWeather(location);
            }
        }
    }

    private boolean locationPermitted() {
        // Either permission is enough to read the position.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /* Granted or refused, the default location is shown: GPSService reads it only when granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Runs whatever the user answered.
            refreshDefaultLocation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainLayout = findViewById(R.id.mainLayout);
        weatherList = findViewById(R.id.rvWeather);
        weatherList.setLayoutManager(new LinearLayoutManager(this));
        // Needs mainLayout found first.
        applyTheme();
        // Must be set before refreshDefaultLocation, which reads it.
        networkChecker = new NetworkChecker(getApplicationContext());
        // Nothing else starts the weather notification.
        new AlarmReceiver().scheduleAlarm(this, 0, Calendar.getInstance());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad before opening the search, so a later tap can show one.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                openLocationSearch();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        if (locationPermitted()) {
            refreshDefaultLocation();
        } else {
            // The answer arrives in onRequestPermissionsResult, which starts the location lookup.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }
}
