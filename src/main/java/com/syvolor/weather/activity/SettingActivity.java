/*
 * Runs the settings screen. It shows the stored temperature unit, time format and notification
 * state, and turns taps on its rows into dialogs, other screens, share or mail intents, or
 * preference writes. The unit and time dialogs store the choice through PrefsStore, then end the
 * screen with RESULT_OK. A RESULT_OK from the theme screen is passed on with an "update" extra. A
 * day/night switch stores its position through SavedLocationsStore and applies it with
 * AppCompatDelegate. An Audience Network native banner is requested in onCreate, drawn into
 * nativeAdContainer once loaded and destroyed in onDestroy.
 */
package com.syvolor.weather.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.NetworkChecker;
import com.syvolor.weather.utils.PrefsStore;
import com.syvolor.weather.utils.SavedLocationsStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mahfa.dnswitch.DayNightSwitch;
import com.mahfa.dnswitch.DayNightSwitchListener;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

    LinearLayout tempLayout;
    RelativeLayout timeLayout;
    LinearLayout feedbackLayout;
    LinearLayout shareLayout;
    ImageView notificationSwitch;
    RelativeLayout notificationLayout;
    LinearLayout privacyLayout, rateLayout, aboutLayout, themeLayout;
    Toolbar toolbar;
    DayNightSwitch dayNightSwitch;
    Boolean showAds = false;
    TextView tempValue, timeValue;
    /**
     * The index matters. Index 0 is Celsius, stored as "Metric", and index 1 is Fahrenheit, stored
     * as "Imperial". setupViews and showTempUnitDialog map between the two.
     */
    CharSequence tempUnits[] = new CharSequence[]{"Celsius (℃)", "Fahrenheit (℉)"};
    /**
     * Indexed by the int stored under "time_formate": 0 shows "24 hour" and 1 shows "12 hour".
     */
    CharSequence timeFormats[] = new CharSequence[]{"24 hour", "12 hour"};
    private NativeBannerAd nativeBannerAd;

    private NativeAdLayout nativeAdContainer;
    private AdView bannerAd;
    NetworkChecker networkChecker;
    private FirebaseAnalytics analytics;

    /**
     * Every event is SELECT_CONTENT, with this screen's name as item id, the action as item name
     * and the message as content type. Tapping About, for example, sends ("SettingActivity",
     * "AboutUsPage", "text").
     */
    private void logEvent(String action, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SettingActivity");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, message);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Sends the app's store listing address, built from the package name, as plain text with the
     * app name as subject. The chooser lets the user pick the target app each time.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String text = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, "Share link!"));

    }

    /**
     * Opens the same store listing address with ACTION_VIEW, which the system resolves to an app
     * that can show it.
     */
    public void rateApp() {
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(link));
        startActivity(myIntent);
    }

    /**
     * Needs every row view found by setupViews first, since each listener is set on those fields.
     * Most taps log an analytics event before acting.
     */
    public void setClickListeners() {

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("AboutUsPage", "text");
                Intent intent = new Intent(SettingActivity.this, AboutusActivity.class);
                startActivity(intent);
            }
        });

        // The theme chooser answers request 12, which onActivityResult hands on as "update".
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ThemePage", "text");
                startActivityForResult(new Intent(SettingActivity.this, WeatherThemeActivity.class), 12);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("RateUs", "text");
                rateApp();
            }
        });

        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ChangeTempUnit", "text");
                showTempUnitDialog();
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ChangeTimeFormat", "text");
                showTimeFormatDialog();
            }
        });

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored value shows the on image and "1" shows the off image. A tap
                // writes the other value and swaps the image to match.
                if (PrefsStore.getString(getApplicationContext(), "notification_on_off").equals("")) {
                    PrefsStore.putString(getApplicationContext(), "notification_on_off", "1");
                    notificationSwitch.setBackgroundResource(R.drawable.iv_switch_off);
                } else {
                    PrefsStore.putString(getApplicationContext(), "notification_on_off", "");
                    notificationSwitch.setBackgroundResource(R.drawable.iv_switch_on);
                }
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("FeedBack", "send");
                sendFeedback();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("ShareApp", "share");
                shareApp();
            }
        });


        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("PrivacyPolicy", "text");
                Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                // Request code 1 gets no handling in onActivityResult, which reacts only to 12.
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Runs from the listener's onAdLoaded. The ad's previous view is unregistered first and the
     * container is made visible. A fresh ad layout is then inflated unattached (false) and added
     * to the container.
     */
    void inflateNativeAd(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The AdOptionsView is placed first in an emptied ad-choices container, so only one copy
        // shows.
        AdOptionsView adOptionsView = new AdOptionsView(SettingActivity.this, nativeBannerAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when the
        // ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button react to taps. The icon view is passed as
        // the MediaView the ad draws its icon into.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    /**
     * Must run after setContentView. It fills the labels from stored preferences, then wires the
     * click listeners, which rely on the fields found here.
     */
    public void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tempLayout = findViewById(R.id.lout_temparature);
        timeLayout = findViewById(R.id.lout_time_formate);
        notificationLayout = findViewById(R.id.lout_Notification);
        tempValue = findViewById(R.id.tvUnit);
        timeValue = findViewById(R.id.tvtime);
        feedbackLayout = findViewById(R.id.lout_Feedback);
        shareLayout = findViewById(R.id.lout_Share);
        privacyLayout = findViewById(R.id.lout_privacy_policy);
        rateLayout = findViewById(R.id.lout_rate);
        aboutLayout = findViewById(R.id.lout_about_us);
        themeLayout = findViewById(R.id.lout_theme);
        notificationSwitch = findViewById(R.id.ivSwitchNotifi);

        // Only "Metric" shows Celsius. Any other stored value shows Fahrenheit.
        if (PrefsStore.getString(getApplicationContext(), "temparature_unit").equals("Metric")) {
            tempValue.setText(tempUnits[0]);
        } else {
            tempValue.setText(tempUnits[1]);
        }

        if (PrefsStore.getString(getApplicationContext(), "notification_on_off").equals("")) {
            notificationSwitch.setBackgroundResource(R.drawable.iv_switch_on);
        } else {
            notificationSwitch.setBackgroundResource(R.drawable.iv_switch_off);
        }

        // The stored int is used directly as an index into timeFormats, so it must be 0 or 1.
        timeValue.setText(timeFormats[PrefsStore.getInt(getApplicationContext(), "time_formate")]);
        setClickListeners();
    }

    /**
     * Preselects the same way setupViews labels: 0 for "Metric", 1 otherwise. A tap stores the
     * unit, updates the label and returns RESULT_OK. It then closes the whole settings screen, not
     * just the dialog.
     */
    public void showTempUnitDialog() {
        AlertDialog.Builder unitBuilder = new AlertDialog.Builder(this);
        unitBuilder.setTitle("Select Unit");
        int selectedUnit = 0;
        if (!PrefsStore.getString(getApplicationContext(), "temparature_unit").equals("Metric")) {
            selectedUnit = 1;
        }
        unitBuilder.setSingleChoiceItems(tempUnits, selectedUnit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // The list has two items, so pos is only ever 0 or 1.
                switch (pos) {
                    case 0:
                        PrefsStore.putString(getApplicationContext(), "temparature_unit", "Metric");
                        tempValue.setText(tempUnits[pos]);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1:
                        PrefsStore.putString(getApplicationContext(), "temparature_unit", "Imperial");
                        tempValue.setText(tempUnits[pos]);
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = unitBuilder.create();
        dialog.show();

    }

    /**
     * Preselects the stored index. Like the unit dialog, a tap stores the position, updates the
     * label, returns RESULT_OK and closes the settings screen.
     */
    public void showTimeFormatDialog() {
        AlertDialog.Builder timeFormatBuilder = new AlertDialog.Builder(this);
        timeFormatBuilder.setTitle("Select Time Formate");
        timeFormatBuilder.setSingleChoiceItems(timeFormats, PrefsStore.getInt(getApplicationContext(), "time_formate"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {
                    case 0:
                        PrefsStore.putInt(getApplicationContext(), "time_formate", pos);
                        timeValue.setText(timeFormats[pos]);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1:
                        PrefsStore.putInt(getApplicationContext(), "time_formate", pos);
                        timeValue.setText(timeFormats[pos]);
                        setResult(RESULT_OK);
                        finish();

                        break;
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = timeFormatBuilder.create();
        dialog.show();
    }

    /**
     * ACTION_SENDTO with a mailto: address limits the choice to mail apps. The address comes from
     * the email string resource and is encoded for use in the URI.
     */
    public void sendFeedback() {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + Uri.encode(getResources().getString(R.string.email))));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException ex) {
            // When no app can take the intent, a short toast says so and the exception goes no
            // further.
            Toast.makeText(getApplicationContext(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 12, the theme screen, is forwarded. The settings screen
        // then closes and hands its own caller "update" = true.
        if (resultCode == RESULT_OK && requestCode == 12) {
            Intent intent = new Intent();
            intent.putExtra("update", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike MainApplication, only "False" selects day here, and "True" or any other value
        // selects night. It is set before setContentView, so the layout inflates in that mode.
        if (SavedLocationsStore.getNightMode(this).equals("False")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        setContentView(R.layout.activity_setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The Audience Network SDK is started before the native banner ad is created below.
        AudienceNetworkAds.initialize(this);
        analytics = FirebaseAnalytics.getInstance(this);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        networkChecker = new NetworkChecker(getApplicationContext());
        showAds = networkChecker.isNetworkConnected();
        setupViews();
        dayNightSwitch = findViewById(R.id.switch_1);
        dayNightSwitch.setDuration(450);
        dayNightSwitch.setListener(new DayNightSwitchListener() {
            @Override
            public void onSwitch(boolean isNight) {
                int nightMode;
                if (isNight) {
                    // The choice is written before it is applied. The next launch reads it in
                    // MainApplication and in onCreate, so it starts in the same mode.
                    SavedLocationsStore.setNightMode(SettingActivity.this, "True");
                    nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                    logEvent("NightModeOn", "text");

                } else {
                    logEvent("NightModeff", "text");
                    SavedLocationsStore.setNightMode(SettingActivity.this, "False");
                    nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                }
                AppCompatDelegate.setDefaultNightMode(nightMode);

            }
        });

        // As applied above: any value but "False", unset too, shows the switch in its night position.
        dayNightSwitch.setIsNight(!SavedLocationsStore.getNightMode(this).equals("False"));
        // onAdLoaded is the only callback that acts. After an error nothing is drawn and the
        // container stays as the layout left it.
        nativeBannerAd = new NativeBannerAd(this, "YOUR_PLACEMENT_ID");
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                inflateNativeAd(nativeBannerAd);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    @Override
    protected void onDestroy() {
        // Both ads are released before super.onDestroy, each only after a null check.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }
}
