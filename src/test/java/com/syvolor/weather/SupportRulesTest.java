/*
 * Checks small helpers one at a time: Dimension.fromValue, SquareLayout's measuring, how
 * GPSService takes location updates, and HttpClient's static connect, read and disconnect
 * sequence. move sets the network provider's next fix from the last known one and idles the main
 * looper, so listeners receive it before the assertions run.
 */
package com.syvolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.syvolor.weather.service.GPSService;

import com.syvolor.weather.utils.Dimension;
import com.syvolor.weather.utils.HttpClient;
import com.syvolor.weather.utils.SquareLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest extends AppTestBase {

    @Test
    public void dimensionFromValueKnowsOnlyItsValues() {
        assertEquals(Dimension.WIDTH, Dimension.fromValue(1));
        // Only 1 maps to a value here, and 2 throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Dimension.fromValue(2));
    }

    @Test
    public void squareLayoutTakesItsHeightFromTheWidth() {
        SquareLayout square = new SquareLayout(app, null);
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        // Given exact specs of 300 wide and 900 high, the measured height is 300, the width.
        assertEquals(300, square.getMeasuredHeight());
    }

    /** The provider moves the device to lat/lon, ten minutes after its last fix. */
    void move(double lat, double lon) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Reads the last known network fix, so a position must already be set; 600000000000 ns is
        // 600 s after that fix.
        location.setElapsedRealtimeNanos(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getElapsedRealtimeNanos() + 600000000000L);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsServiceTakesTheNextFixOverTheLastKnownOneAndThenStopsListening() {
        setPosition(51.4, -0.2);
        GPSService gps = new GPSService(app, app);
        // Before any update, the service reports the last known fix.
        assertEquals(51.4, gps.getLatitude(), 0);
        move(48.8, 2.3);
        assertEquals(48.8, gps.getLatitude(), 0);
        assertEquals(2.3, gps.getLongitude(), 0);
        move(35.6, 139.6);
        // After taking one fix the service stops listening, so the third position leaves 48.8 in
        // place.
        assertEquals(48.8, gps.getLatitude(), 0);
    }

    @Test
    public void httpClientReadsTheBodyAndThrowsOnAnErrorStatus() throws IOException {
        // connect, readLines and disconnect are static, so they act on one shared connection; this
        // path answers a one-line body.
        HttpClient.connect(stub.baseUrl() + "/json.gp");
        assertEquals(1, HttpClient.readLines().length);
        HttpClient.disconnect();
        // the stand-in refuses a request without an API key
        HttpClient.connect(stub.baseUrl() + "/currentconditions/v1/623.json");
        // An error status makes readLines throw IOException, and after disconnect, reading with no
        // connection throws as well.
        assertThrows(IOException.class, HttpClient::readLines);
        HttpClient.disconnect();
        assertThrows(IOException.class, HttpClient::readLines);
    }
}
