/*
 * Shows the saved locations in a vertical list, plus a banner ad when the device had a network
 * connection at creation. onCreate sets up analytics, checks the network once and builds the list
 * from the JSON string held by SavedLocationsStore. It then starts the Mobile Ads SDK. Two seconds
 * later a Handler runs the banner setup, which creates the AdView, sizes it to the screen width
 * and requests an ad. onDestroy releases that AdView if it was made.
 */
package com.syvolor.weather.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.NetworkChecker;
import com.syvolor.weather.utils.SavedLocationsStore;
import app.weather.forecast.model.SavedLocation;
import com.syvolor.weather.adapter.LocationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends AppCompatActivity {

    Toolbar toolbar;
    ArrayList<SavedLocation> locations;
    RecyclerView locationList;
    /**
     * Gson needs the full generic type List<SavedLocation>, which the anonymous TypeToken subclass
     * captures. A plain class literal would lose the element type.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<SavedLocation>>() {
    }.getType();
    LocationAdapter locationAdapter;
    LinearLayoutManager layoutManager;
    NetworkChecker networkChecker;
    /**
     * Set once in onCreate from the network check, so a connection gained later does not bring a
     * banner.
     */
    Boolean showAds = false;

    private FirebaseAnalytics analytics;

    /**
     * Each call sends one SELECT_CONTENT event, with the ad name as item id and the message as
     * item name. Collection is switched on after every event.
     */
    private void logEvent(String adname, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, adname);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, message);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * The anchored adaptive banner takes its width in dp, which is pixels divided by density and
     * then truncated. A 1080-pixel-wide screen at density 3.0 gives 360. At density 2.625 it gives
     * 411, since 1080 / 2.625 = 411.43.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private LinearLayout bannerContainer;
    private AdView adView;

    /**
     * Needs adView already created with its ad unit id and added to the container, which the
     * delayed runnable in onCreate does first. The size is set before loadAd, because an AdView
     * must have a size before it loads.
     */
    private void loadBannerAd() {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        final AdRequest adRequest = adBuilder.build();
        adView.setAdSize(computeAdSize());
        logEvent("admob_banner", "Ad Request send");
        adView.loadAd(adRequest);
    }

    /**
     * Needs the layout inflated first. The list given to the adapter always starts with an empty
     * SavedLocation at position 0, so saved entries sit from position 1. Two saved locations give
     * a list of three, and none gives a list of one.
     */
    public void setupLocationList() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search");

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_black));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        locationList = findViewById(R.id.listLocation);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        locationList.setLayoutManager(layoutManager);

        // An empty stored string means nothing is saved. Any other value is parsed as a JSON array
        // of SavedLocation.
        if (!SavedLocationsStore.getSavedLocations(getApplicationContext()).equals("")) {
            locations = new Gson().fromJson(SavedLocationsStore.getSavedLocations(getApplicationContext()), listType);
            locations.add(0, new SavedLocation());
        } else {
            locations = new ArrayList<>();
            locations.add(new SavedLocation());
        }

        locationAdapter = new LocationAdapter(this, locations);
        locationList.setAdapter(locationAdapter);
    }

    /**
     * Back only finishes this activity and sets no result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        analytics = FirebaseAnalytics.getInstance(this);
        networkChecker = new NetworkChecker(getApplicationContext());
        showAds = networkChecker.isNetworkConnected();
        setupLocationList();

        // The SDK starts with a completion callback that does nothing. The banner code below does
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        /******************** START BANNER AD HERE *****************************/
        if (showAds) {
            // A no-argument Handler uses the current thread's looper, which is the main one in
            // onCreate. The banner is therefore built on the UI thread 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen left within the delay gets no banner.
                    if (isDestroyed()) {
                        return;
                    }
                    bannerContainer = findViewById(R.id.banner_container);
                    adView = new AdView(LocationActivity.this);
                    adView.setAdUnitId(getString(R.string.banner_ad));
                    bannerContainer.addView(adView);
                    loadBannerAd();
                    logEvent("admob_banner", "loaded");
                }
            }, 2000);
        }
        /******************** END BANNER AD HERE *****************************/
    }

    @Override
    protected void onDestroy() {

        // adView stays null when there was no network or the runnable returned early. Only an
        // AdView the runnable actually made gets destroyed.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
