/*
 * Drives the city search screen under Robolectric. Each test opens it from the main screen's add
 * button, then either types into the search box in the list's first row or taps a saved row. The
 * finished screen's result is then handed back to the main screen. openSearch stores the launching
 * intent in searchIntent, which returnToMain needs to deliver that result, so openSearch has to
 * run first. Cities are saved through SavedLocationsStore, so what one search writes is what a
 * later search screen lists.
 */
package com.syvolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.syvolor.weather.activity.LocationActivity;
import com.syvolor.weather.utils.SavedLocationsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest extends AppTestBase {

    /**
     * Set by openSearch and read by returnToMain as the request that the search result answers.
     */
    Intent searchIntent;

    /** The main screen's add button opens the city search (no interstitial loads offline). */
    LocationActivity openSearch() {
        searchIntent = tapOnMainScreen(R.id.ivAddLocation);
        assertEquals(LocationActivity.class.getName(), searchIntent.getComponent().getClassName());
        return open(LocationActivity.class, searchIntent).get();
    }

    /**
     * Row 0 holds the search box and saved cities follow from row 1;
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so the text
     * lookup runs first and itemView is read afterwards.
     */
    View row(LocationActivity search, int position) {
        View list = search.findViewById(R.id.listLocation);
        text(list, R.id.actvSearch);
        return ((androidx.recyclerview.widget.RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the search screen's result back to the main screen, which shows that city. */
    void returnToMain(LocationActivity search, String city) {
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Delivers the result to the main screen with the same intent that started the search, so
        // the main screen receives it as the reply to its own request.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        MainScreenTest.showsCity(main, city);
    }

    @Test
    public void searchingACitySavesItAndShowsItsWeather() {
        LocationActivity search = openSearch();
        AutoCompleteTextView box = row(search, 0).findViewById(R.id.actvSearch);
        box.setText("new y"); // the space goes encoded in the request
        // The box gets an adapter only after the suggestions answer arrives, so row 0 of the
        // suggestions is read only after this wait.
        waitFor(() -> box.getAdapter() != null);
        assertEquals("New York,United States", text(box.getAdapter().getView(0, null, new android.widget.FrameLayout(search)), R.id.text1));
        // Calling the listener directly with position 0 picks the first suggestion without a real
        // tap; the parent and view arguments are left null.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        returnToMain(search, "New York");
        // the saved list that the search wrote is the one the next search screen shows
        LocationActivity next = open(LocationActivity.class, null).get();
        assertEquals("New York", text(row(next, 1), R.id.tvCityName));
    }

    @Test
    public void pickingASavedCityShowsItsWeather() {
        // Seeds the store with one city as a JSON array string before the screen opens, so Paris
        // appears as row 1.
        SavedLocationsStore.setSavedLocations(app, "[{\"key\":\"623\",\"name\":\"Paris\",\"country\":\"France\"}]");
        LocationActivity search = openSearch();
        // two seconds after the start the banner slot holds its (offline, empty) AdMob banner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.banner_container)).getChildCount());
        View saved = row(search, 1);
        assertEquals("Paris", text(saved, R.id.tvCityName));
        saved.performClick();
        returnToMain(search, "Paris");
    }

    @Test
    public void aSearchThatFindsNothingOrFailsChangesNothing() throws InterruptedException {
        LocationActivity search = openSearch();
        AutoCompleteTextView box = row(search, 0).findViewById(R.id.actvSearch);
        // The request count before typing lets each wait below tell when the next text change has
        // reached stub.
        int before = stub.requests();
        box.setText("zzz");
        waitFor(() -> stub.requests() > before);
        String base = System.getProperty("weather.api.base");
        // Appending a missing path to the API base makes the next request fail; the finally block
        // restores the base even if the wait times out, so later requests reach stub again.
        System.setProperty("weather.api.base", base + "/missing");
        try {
            box.setText("tok");
            waitFor(() -> stub.requests() > before + 1);
        } finally {
            System.setProperty("weather.api.base", base);
        }
        Thread.sleep(300); // the failed answer reaches the app
        waitFor(() -> true);
        // Neither the empty answer nor the failed one set an adapter, saved a city or added a row,
        // so the list still holds only the search box row.
        assertNull(box.getAdapter());
        assertEquals("", SavedLocationsStore.getSavedLocations(app));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(R.id.listLocation)).getAdapter().getItemCount());
    }
}
