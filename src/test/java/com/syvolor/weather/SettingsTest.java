/*
 * Tests the settings screen. Each row either writes a preference through PrefsStore or
 * SavedLocationsStore, shows the stored value, or starts another screen. The main screen reloads
 * when the settings result is handed back to it. settings() opens a screen without an intent, for
 * tests that only look at stored values. openSettingsFromMain keeps the launching intent in
 * settingsIntent, so receiveResult can deliver the result to main. choose and settings are static,
 * so the notification and widget tests set the temperature unit the same way.
 */
package com.syvolor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.activity.AboutusActivity;
import com.syvolor.weather.activity.MainApplication;
import com.syvolor.weather.activity.PrivacyPolicyActivity;
import com.syvolor.weather.activity.SettingActivity;
import com.syvolor.weather.activity.WeatherThemeActivity;
import com.syvolor.weather.utils.PrefsStore;
import com.syvolor.weather.utils.SavedLocationsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Set only by openSettingsFromMain; the Celsius and theme tests use it to match the main
     * screen's request.
     */
    Intent settingsIntent;

    /** The main screen's settings button opens the settings screen. */
    SettingActivity openSettingsFromMain() {
        settingsIntent = tapOnMainScreen(R.id.ivSetting);
        return open(SettingActivity.class, settingsIntent).get();
    }

    static SettingActivity settings() {
        return open(SettingActivity.class, null).get();
    }

    /** Taps the row, then the dialog's item. */
    static void choose(SettingActivity settings, int row, int item) {
        settings.findViewById(row).performClick();
        // Takes the newest dialog shown as the one opened by the row, then clicks the list item at
        // that position.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    static Intent started(Activity activity, Class<?> type) {
        // Taking the next started activity removes it from the shadow's queue, so each call sees
        // the following start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void celsiusIsStoredAndTheMainScreenReloadsInIt() {
        SettingActivity settings = openSettingsFromMain();
        // With no unit stored, the unit row reads Fahrenheit.
        assertEquals("Fahrenheit (℉)", text(settings.getWindow().getDecorView(), R.id.tvUnit));
        choose(settings, R.id.lout_temparature, 0);
        // Item 0 stores "Metric" under temparature_unit, and the screen finishes at once with
        // RESULT_OK.
        assertEquals("Metric", PrefsStore.getString(app, "temparature_unit"));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        View list = main.findViewById(R.id.rvWeather);
        // Waits for the reload to show °C before reading the temperature in that unit.
        waitFor(() -> text(list, R.id.tvUnit).equals("°C"));
        assertEquals("13", text(list, R.id.tvTemp));
    }

    @Test
    public void timeFormatIsStoredAndShown() {
        // Item 1 stores the int 1 under time_formate, and a freshly opened screen reads it back as
        // "12 hour".
        choose(settings(), R.id.lout_time_formate, 1);
        assertEquals(1, PrefsStore.getInt(app, "time_formate"));
        assertEquals("12 hour", text(settings().getWindow().getDecorView(), R.id.tvtime));
    }

    @Test
    public void notificationRowFlipsTheStoredValueAndItsIcon() {
        SettingActivity settings = settings();
        View icon = settings.findViewById(R.id.ivSwitchNotifi);
        settings.findViewById(R.id.lout_Notification).performClick();
        // The stored value and the icon run opposite to what the names suggest: the first click
        // stores "1" with the off icon, and the second stores the empty string with the on icon.
        assertEquals("1", PrefsStore.getString(app, "notification_on_off"));
        assertEquals(R.drawable.iv_switch_off, shadowOf(icon.getBackground()).getCreatedFromResId());
        settings.findViewById(R.id.lout_Notification).performClick();
        assertEquals("", PrefsStore.getString(app, "notification_on_off"));
        assertEquals(R.drawable.iv_switch_on, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    /** Flips the night switch on the settings screen shown; returns the colour of the screen then shown. */
    static int flipNightSwitch(ActivityController<SettingActivity> settings) {
        settings.get().findViewById(R.id.switch_1).performClick();
        // Idling the main looper lets the recreation after the switch finish, so get() then
        // returns the recreated screen whose background is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColorDrawable) settings.get().getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void nightModeSwitchRecreatesTheScreenAndIsAppliedAtTheNextStart() {
        ActivityController<SettingActivity> settings = open(SettingActivity.class, tapOnMainScreen(R.id.ivSetting));
        // Switching on gives a 0xFF303030 background and stores "True"; applyNightMode on a new
        // application object then yields a night configuration, so the stored value applies at the
        // next start.
        assertEquals(0xFF303030, flipNightSwitch(settings));
        assertEquals("True", SavedLocationsStore.getNightMode(app));
        Configuration started = new MainApplication().applyNightMode(app).getResources().getConfiguration();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, started.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Switching off again gives 0xFFFAFAFA and stores "False".
        assertEquals(0xFFFAFAFA, flipNightSwitch(settings));
        assertEquals("False", SavedLocationsStore.getNightMode(app));
    }

    @Test
    public void shareRateAndFeedback() {
        SettingActivity settings = settings();
        String storeLink = "https://play.google.com/store/apps/details?id=com.syvolor.weather";
        settings.findViewById(R.id.lout_Share).performClick();
        // Share and feedback start a chooser, so the real intent is read from its EXTRA_INTENT;
        // rate starts an intent whose data is the store link.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.lout_rate).performClick();
        assertEquals(storeLink, shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.lout_Feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback%40example.com", mail.getDataString());
        // with no app to take the mail
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.lout_Feedback).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        // the native banner slot stays empty offline
        assertEquals(View.GONE, settings.findViewById(R.id.native_ad_container).getVisibility());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.lout_about_us).performClick();
        // started checks that the About screen was requested, and its intent opens that screen.
        AboutusActivity about = open(AboutusActivity.class, started(settings, AboutusActivity.class)).get();
        assertEquals("Weather (V 1.0)", text(about.getWindow().getDecorView(), R.id.tvappname));
    }

    @Test
    public void privacyPolicyLoadsItsPage() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.lout_privacy_policy).performClick();
        PrivacyPolicyActivity policy = open(PrivacyPolicyActivity.class, started(settings, PrivacyPolicyActivity.class)).get();
        WebView page = policy.findViewById(R.id.ivWebview);
        // The page loads the URL held in the privacy_policy string.
        assertEquals(app.getString(R.string.privacy_policy), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void chosenThemeBecomesTheMainBackground() {
        SettingActivity settings = openSettingsFromMain();
        settings.findViewById(R.id.lout_theme).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // The theme chooser is started for a result with request code 12.
        assertEquals(12, chooser.requestCode);
        WeatherThemeActivity themes = open(WeatherThemeActivity.class, chooser.intent).get();
        RecyclerView previews = themes.findViewById(R.id.listLocation);
        // Reading a preview name first makes sure the holder at position 2 exists before it is
        // clicked.
        text(previews, R.id.tvThememName);
        previews.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivPreviewTheme).performClick();
        // Tapping preview 2 stores 2 under valid_theme_type, and the theme screen finishes with
        // RESULT_OK.
        assertEquals(2, PrefsStore.getInt(app, "valid_theme_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        // Passing the chooser's result back makes settings set its own result, with update true.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("update", false));
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // Given that result, the main screen's layout background becomes theme_night, the drawable
        // for stored theme 2.
        assertEquals(R.drawable.theme_night, shadowOf(main.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId());
    }
}
