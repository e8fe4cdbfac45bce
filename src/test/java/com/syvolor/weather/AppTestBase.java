package com.syvolor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.appcompat.app.AppCompatDelegate;

import com.syvolor.weather.activity.MainActivity;
import com.syvolor.weather.stub.WeatherApiStub;
import com.syvolor.weather.utils.SavedLocationsStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the weather API stand-in and points the app at it; helpers to wait for the app's requests. */
public abstract class AppTestBase {
    protected static WeatherApiStub stub;
    protected Application app;
    protected MainActivity main;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startStub() throws Exception {
        stub = WeatherApiStub.start(Paths.get("stubs/cities.json"));
        System.setProperty("weather.api.base", stub.baseUrl());
        System.setProperty("weather.iplookup.base", stub.baseUrl());
    }

    /** Sets up a screen as the system starts it; it is destroyed after the test. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    /* A night-mode change makes AppCompat recreate every screen not destroyed, earlier tests' too. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Day mode chosen and applied as MainApplication does: Settings opened with no choice
        // switches to night in onCreate, and under Robolectric AppCompat can't recreate a screen
        // that is still being set up.
        SavedLocationsStore.setNightMode(app, "False");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Puts the device at lat/lon on the network provider; null turns every provider off. */
    protected void setPosition(Double lat, Double lon) {
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, lat != null);
        if (lat != null) {
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lon);
            locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        }
    }

    /** Shows the main screen at a London position, taps a header button; returns what it started for a result. */
    protected Intent tapOnMainScreen(int button) {
        setPosition(51.4, -0.2);
        main = MainScreenTest.startMain();
        MainScreenTest.showsCity(main, "London").findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Every network interface disconnected, as NetworkChecker and the widget see them. */
    protected void goOffline() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        connectivity.setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (the requests run on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the view out on a phone-sized screen and returns the text of the view with that id. */
    public static String text(View root, int id) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
