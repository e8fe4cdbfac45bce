package com.syvolor.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (the test run leaves it out): starts the weather API stand-in, puts the
 * device at a position (-Dposition=none: no provider, so the IP lookup runs), starts the app and
 * MainActivity as a device would, prints what the main screen shows and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String position = System.getProperty("position", "51.5,-0.12");
        if (position.equals("none")) {
            setPosition(null, null);
        } else {
            String[] latLon = position.split(",");
            setPosition(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View list = main.findViewById(R.id.rvWeather);
        waitFor(() -> !text(list, R.id.tvLocation).isEmpty());
        for (int id : new int[] {R.id.tvLocation, R.id.WeatherText, R.id.tvTemp, R.id.tvUnit, R.id.tvMinMax,
                R.id.tvPressure, R.id.tvDewPoint, R.id.tvHumidity, R.id.tvWind, R.id.tvCloudCover}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + text(list, id));
        }
        System.out.println("hourly rows: " + ((RecyclerView) list.findViewById(R.id.listHourly)).getAdapter().getItemCount());
        System.out.println("7-day chart bars: " + ((LinearLayout) list.findViewById(R.id.listdailyChart)).getChildCount());
        System.out.println("daily rows: " + ((RecyclerView) list.findViewById(R.id.rv_15days)).getAdapter().getItemCount());

        // back to the screen's own size after the reads above
        list.requestLayout();
        waitFor(() -> true);
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png");
    }
}
