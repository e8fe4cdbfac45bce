package com.syvolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;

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
        assertThrows(IllegalArgumentException.class, () -> Dimension.fromValue(2));
    }

    @Test
    public void squareLayoutTakesItsHeightFromTheWidth() {
        SquareLayout square = new SquareLayout(app, null);
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        assertEquals(300, square.getMeasuredHeight());
    }

    @Test
    public void httpClientReadsTheBodyAndThrowsOnAnErrorStatus() throws IOException {
        HttpClient.connect(stub.baseUrl() + "/json.gp");
        assertEquals(1, HttpClient.readLines().length);
        HttpClient.disconnect();
        // the stand-in refuses a request without an API key
        HttpClient.connect(stub.baseUrl() + "/currentconditions/v1/623.json");
        assertThrows(IOException.class, HttpClient::readLines);
        HttpClient.disconnect();
        assertThrows(IOException.class, HttpClient::readLines);
    }
}
