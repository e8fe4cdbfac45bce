/*
 * Exercises the notification alarm, the boot receiver and the home-screen widget. The class
 * installs two Robolectric shadows. ProviderUpdates forwards provider-wide widget updates to each
 * widget id of that provider. LondonGeocoder answers London for any position and records whether
 * it was ever called on the main thread. fireAlarm checks the scheduled alarm's thirty-minute
 * interval and its target receiver, then fires it. The temperature unit is chosen through
 * SettingsTest's helpers, so the value stored there is the one the alarm and the widget read on
 * their next update.
 */
package com.syvolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.syvolor.weather.service.AlarmReceiver;
import com.syvolor.weather.service.BootReceiver;
import com.syvolor.weather.service.WidgetReceiver;
import com.syvolor.weather.stub.WeatherApiStub;
import com.syvolor.weather.utils.WeatherResources;
import com.syvolor.weather.utils.WeatherWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NotificationWidgetTest.ProviderUpdates.class, NotificationWidgetTest.LondonGeocoder.class})
public class NotificationWidgetTest extends AppTestBase {

    /** Robolectric's AppWidgetManager drops updates sent by provider; these reach its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its widget ids and hands them to the per-id update, which
            // the shadow applies to those widgets.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The device's geocoder names London for any position; it may block, so not on the main thread. */
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        /**
         * Only ever or-ed with true and never reset here, so one main-thread call keeps it true.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // isCurrentThread is true only when this lookup runs on the main looper's thread.
            onMainThread |= Looper.getMainLooper().isCurrentThread();
            // A single address in the UK locale with locality and country set, so callers can read
            // both names from it.
            Address london = new Address(Locale.UK);
            london.setLocality("London");
            london.setCountryName("United Kingdom");
            return Collections.singletonList(london);
        }
    }

    ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Fires the one scheduled alarm, whose target must be that receiver. */
    void fireAlarm(Class<?> receiver) {
        // Peeking leaves the alarm scheduled; 1800000 ms is thirty minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(1800000, alarm.getIntervalMs());
        // The alarm's PendingIntent is unwrapped to the intent it holds, whose component must name
        // the expected receiver.
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms().fireAlarm(alarm);
    }

    @Test
    public void alarmPostsTheWeatherOfThePositionInTheStoredUnit() {
        setPosition(35.6, 139.6);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Id 3 is the id the posted notification is then looked up by.
        new AlarmReceiver().scheduleAlarm(app, 3, Calendar.getInstance());
        fireAlarm(AlarmReceiver.class);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification posted = shadowOf(notifications).getNotification(3);
        // The text is the temperature with its unit, followed by the condition in parentheses.
        assertEquals("29.8°F (Flurries)", shadowOf(posted).getContentText());
        // icon code 44 is the last icon
        assertEquals(WeatherResources.weatherIcons[43], posted.getSmallIcon().getResId());

        // Item 0 stores the metric unit; a second onReceive with the same id replaces notification
        // 3, and its text switches to Celsius.
        SettingsTest.choose(SettingsTest.settings(), R.id.lout_temparature, 0);
        new AlarmReceiver().onReceive(app, new Intent().putExtra("id", 3));
        waitFor(() -> shadowOf(shadowOf(notifications).getNotification(3)).getContentText().equals("-1.2°C (Flurries)"));
    }

    @Test
    public void switchedOffNothingIsPostedAndBootSchedulesTheAlarmAgain() throws Exception {
        setPosition(48.8, 2.3);
        // One click on the notification row switches notifications off; onReceive must then make
        // no request and post nothing.
        SettingsTest.settings().findViewById(R.id.lout_Notification).performClick();
        int before = stub.requests();
        new AlarmReceiver().onReceive(app, new Intent().putExtra("id", 3));
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(before, stub.requests());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // Scheduling enables the BootReceiver component, so it can run after a reboot.
        new AlarmReceiver().scheduleAlarm(app, 0, Calendar.getInstance());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        alarms().getNextScheduledAlarm(); // taken off, so the next one is the boot's
        // The boot broadcast must schedule the same thirty-minute alarm to AlarmReceiver again,
        // which fireAlarm then checks.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireAlarm(AlarmReceiver.class);
    }

    /** Places a widget at a London position and waits for its first update. */
    int placeLondonWidget(ShadowAppWidgetManager widgets) {
        // The position is set before the widget is created, so its first update names London.
        setPosition(51.4, -0.2);
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget);
        // 55° is the reading in the default Fahrenheit unit, and the wait ends once the first
        // update has reached the widget's views.
        waitFor(() -> text(widgets.getViewFor(id), R.id.tvTemp).equals("55°"));
        return id;
    }

    @Test
    public void placedWidgetShowsTheWeatherAndRefreshes() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = placeLondonWidget(widgets);
        View widget = widgets.getViewFor(id);
        assertEquals("Cloudy", text(widget, R.id.tvTitile));
        assertEquals("51 ° | 56 °", text(widget, R.id.tvTime));
        assertEquals("London,United Kingdom", text(widget, R.id.tvCity));
        // The city lookup through the geocoder ran off the main thread.
        assertFalse(LondonGeocoder.onMainThread);
        // The date depends on today, so only its shape is checked: a word, a comma, digits, two
        // spaces and a word.
        assertTrue(text(widget, R.id.tvDate).matches("\\w+,\\d+  \\w+"));
        // icon code 7 shows weatherIcons[6]
        Bitmap icon = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.weather_icon)).getDrawable()).getBitmap();
        // The widget holds a bitmap rather than a resource id, so the icon is compared pixel by
        // pixel with the decoded resource.
        assertTrue(icon.sameAs(BitmapFactory.decodeResource(app.getResources(), WeatherResources.weatherIcons[6])));

        // tapping the icon refreshes, here in the unit now stored
        SettingsTest.choose(SettingsTest.settings(), R.id.lout_temparature, 0);
        widget.findViewById(R.id.weather_icon).performClick();
        // After Celsius is stored, the tap triggers a new update that shows 13° for the same
        // position.
        waitFor(() -> text(widgets.getViewFor(id), R.id.tvTemp).equals("13°"));
        // the rest opens the app
        widgets.getViewFor(id).performClick();
        assertEquals("com.syvolor.weather.activity.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIpLookupWithoutAPositionLeavesTheWidgetAsItWas() throws Exception {
        // a lookup that knows no position for this address answers empty coordinates
        Path data = Files.createTempFile("cities", ".json");
        // Empties the ips object in a copy of the data file, so a second server started over it
        // knows no position for any address.
        Files.writeString(data, Files.readString(Paths.get("stubs/cities.json")).replaceFirst("\"ips\": \\{[^}]*}", "\"ips\": {}"));
        WeatherApiStub lookup = WeatherApiStub.start(data);
        // Only the IP lookup goes to the second server, while weather requests still go to stub.
        System.setProperty("weather.iplookup.base", lookup.baseUrl());
        try {
            setPosition(null, null);
            int before = stub.requests();
            int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.widget);
            // Exactly one lookup request reaches the second server before the empty answer is
            // checked for its effect.
            waitFor(() -> lookup.requests() == 1);
            Thread.sleep(300);
            waitFor(() -> true);
            // An empty lookup leads to no weather request, and the widget's city text stays empty.
            assertEquals(before, stub.requests());
            assertEquals("", text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), R.id.tvCity));
        } finally {
            // Restores the lookup base to stub and stops the second server even if an assertion
            // fails.
            System.setProperty("weather.iplookup.base", stub.baseUrl());
            lookup.stop();
        }
    }

    @Test
    public void enablingSchedulesUpdatesAndDisablingCancelsThem() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = placeLondonWidget(widgets);
        // An explicit broadcast to the widget provider, which answers by scheduling its update
        // alarm.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WeatherWidget.class));
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        int before = stub.requests();
        fireAlarm(WidgetReceiver.class);
        // Firing the widget alarm must make exactly two requests to stub.
        waitFor(() -> stub.requests() == before + 2);
        // onDisabled called directly must cancel the alarm, leaving none scheduled.
        new WeatherWidget().onDisabled(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
