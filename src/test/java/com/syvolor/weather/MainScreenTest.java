/*
 * Covers the main screen: the city it shows from a device position, from the permission answer or
 * from the IP lookup when no provider gives a position; the values and counts in its forecast
 * rows; row reuse in the forecast adapter; the current-location button; and the offline case.
 * showsCity is the shared wait that polls until the header names the city, and other test classes
 * call it after handing a result back. startAndAnswer denies the location permissions before
 * start, so the screen has to ask for them, and then answers through onRequestPermissionsResult.
 */
package com.syvolor.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.activity.MainActivity;
import com.syvolor.weather.utils.WeatherResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.weather.adapter.ForecastAdapter;
import app.weather.forecast.model.DailyWeather;
import app.weather.forecast.model.SavedLocation;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Opens the main screen without an intent and returns the started activity.
     */
    static MainActivity startMain() {
        return open(MainActivity.class, null).get();
    }

    /** Waits until the header names the city and returns the main screen's list. */
    static View showsCity(MainActivity main, String city) {
        View list = main.findViewById(R.id.rvWeather);
        // The header shows the city name followed by a comma, so the wait compares against city +
        // ",".
        waitFor(() -> text(list, R.id.tvLocation).equals(city + ","));
        return list;
    }

    @Test
    public void showsTheWeatherOfTheNearestCityToThePosition() {
        // This position makes the screen name London in its header.
        setPosition(51.4, -0.2);
        View list = showsCity(startMain(), "London");
        // the unit is unset: Fahrenheit, computed by the stand-in from 12.5 °C
        assertEquals("55", text(list, R.id.tvTemp));
        assertEquals("°F", text(list, R.id.tvUnit));
        assertEquals("Cloudy", text(list, R.id.WeatherText));
        assertEquals("75%", text(list, R.id.tvHumidity));
        assertEquals("90%", text(list, R.id.tvCloudCover));
        assertEquals("29.9 inHg", text(list, R.id.tvPressure));
        assertEquals("47°F", text(list, R.id.tvDewPoint));
        assertEquals("9.2 mi/h", text(list, R.id.tvWind));
        // The hourly and fifteen-day lists are RecyclerViews, so they are checked by adapter
        // count, while the daily chart is a LinearLayout whose seven bars are its child views.
        assertEquals(12, ((RecyclerView) list.findViewById(R.id.listHourly)).getAdapter().getItemCount());
        assertEquals(7, ((LinearLayout) list.findViewById(R.id.listdailyChart)).getChildCount());
        assertEquals(15, ((RecyclerView) list.findViewById(R.id.rv_15days)).getAdapter().getItemCount());
    }

    /** Starts the main screen with the location permission not granted and answers its request. */
    MainActivity startAndAnswer(int answer) {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denied before start, so the screen finds no permission and has to request both.
        shadowOf(app).denyPermissions(location);
        MainActivity main = startMain();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(location, asked.requestedPermissions);
        // Grants the permissions only for a granted answer, so the platform state matches the
        // result passed below if the screen checks it again.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(location);
        }
        // Calls the callback directly, with the request code the screen used and one answer for
        // each permission.
        main.onRequestPermissionsResult(asked.requestCode, location, new int[] {answer, answer});
        return main;
    }

    @Test
    public void aDayWithoutACodeShowsItsOwnValuesInARecycledRow() {
        MainActivity main = startMain();
        List<Object> days = new ArrayList<>(Arrays.asList(
                new DailyWeather("1", "Monday 1 Dec, Sunny", "Monday 1 Dec", "0", "11", "21", "C", "9.0", "5", "9.3", " km/h"),
                new DailyWeather(null, "Tuesday 2 Dec", "Tuesday 2 Dec", "40", "8", "14", "C", "3.5", "90", "14.8", " km/h")));
        // Passes the list size as the count, so positions 0 and 1 are both valid.
        ForecastAdapter adapter = new ForecastAdapter(days, days.size(), main);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Tuesday 2 Dec", text(row.itemView, R.id.tvDate));
        assertEquals("14 °C", text(row.itemView, R.id.tvtemp1));
        assertNull(row.itemView.findViewById(R.id.ivIcon).getBackground());
    }

    @Test
    public void asksForTheLocationPermissionAndShowsTheCityOnTheAnswer() {
        setPosition(51.4, -0.2);
        showsCity(startAndAnswer(PackageManager.PERMISSION_GRANTED), "London");
        // refused at the next start, with the providers off: the IP lookup's city
        setPosition(null, null);
        // With the permission refused and no provider, the only source of a city left is the IP
        // lookup, which names Paris.
        showsCity(startAndAnswer(PackageManager.PERMISSION_DENIED), "Paris");
    }

    @Test
    public void withNoProviderOnTheIpLookupGivesTheCity() {
        setPosition(null, null);
        View list = showsCity(startMain(), "Paris");
        // Paris's fifth day has icon code 1: the chart's fourth bar shows the first icon
        View bar = ((LinearLayout) list.findViewById(R.id.listdailyChart)).getChildAt(3);
        assertEquals(WeatherResources.weatherIcons[0],
                shadowOf(((ImageView) bar.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void currentLocationButtonGoesBackToThePosition() {
        setPosition(40.7, -74.0);
        MainActivity main = startMain();
        View list = showsCity(main, "New York");
        // Switches the screen to a saved city; the button must then bring back the position's city
        // instead of staying on Tokyo.
        main.showWeather(new SavedLocation("226396", "Tokyo", "Japan"));
        showsCity(main, "Tokyo");
        list.findViewById(R.id.ivCurrentLocation).performClick();
        showsCity(main, "New York");
    }

    @Test
    public void withoutAConnectionNothingIsRequested() throws Exception {
        setPosition(51.4, -0.2);
        goOffline();
        int before = stub.requests();
        startMain();
        // The sleep gives background work time to send any request before the count is compared
        // with the one taken before start.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(before, stub.requests());
    }
}
