/*
 * Renders the weather screen as a single RecyclerView row showing current conditions, a horizontal
 * hourly list, a seven-bar daily temperature chart, a nested daily forecast list and a native ad.
 * The constructor stores the preformatted strings, starts the native ad request and builds the
 * nested forecast adapter. Creating the one header holder then looks up the ad container and
 * builds the hourly list and the chart. Binding fills in the text, picks seasonal images from the
 * current weather code and wires the header buttons to MainActivity. The ad listener and the
 * holder share the nativeAd and adContainer fields, so a loaded ad is drawn only once the holder
 * has set the container. Button taps and ad events are logged to Firebase Analytics as
 * select_content events.
 */
package app.weather.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.R;
import com.syvolor.weather.activity.MainActivity;
import com.syvolor.weather.utils.WeatherResources;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.weather.forecast.model.DailyWeather;
import app.weather.forecast.model.HourlyWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with exactly one row, the header. All data comes in through the constructor; nothing
 * here updates it afterwards.
 */
public class WeatherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by HeaderViewHolder when the row is created and read by the ad listener. It stays null
     * until then, so an ad that finishes loading earlier is not drawn.
     */
    public NativeAdLayout adContainer;

    /**
     * Assigned and made visible in the HeaderViewHolder constructor.
     */
    FrameLayout addLayout;

    /**
     * Indexes 1 to 7 feed the weekly bar chart, which needs at least 8 entries; index 0 is never
     * drawn in the chart.
     */
    ArrayList<DailyWeather> dailyForecasts;
    ArrayList<HourlyWeather> hourlyForecasts;
    String weatherText = "";
    String temperature = "";
    String temperatureUnit = "";
    String humidity = "";
    String cloudCover = "";
    String minMax = "";
    String pressure = "";
    String dewPoint = "";
    String wind = "";
    /**
     * Used for resources, inflation and the button callbacks, which cast it to MainActivity. Any
     * other Activity subclass makes those taps throw ClassCastException.
     */
    private final Activity activity;
    private final FirebaseAnalytics analytics;
    ForecastAdapter dailyAdapter;
    /**
     * Created in loadNativeAd before any holder exists, which lets HeaderViewHolder call
     * unregisterView on it without a null check.
     */
    private NativeAd nativeAd;
    /**
     * Filled from the currentWeatherCode argument and compared as a string against fixed code
     * lists to choose the rainy, winter or summer images.
     */
    String weatherCode = "";
    String location = "";

    public WeatherListAdapter(Activity activity, ArrayList<DailyWeather> dailyForecasts, List<Object> weatherForecasts, ArrayList<HourlyWeather> hourlyForecasts, String weatherText, String weatherCode, String temperature, String temperatureUnit, String humidity, String cloudCover, String minMax, String pressure, String dewPoint, String wind, String currentWeatherCode, String location) {
        this.activity = activity;
        this.dailyForecasts = dailyForecasts;
        this.weatherText = weatherText;
        this.temperature = temperature;
        this.temperatureUnit = temperatureUnit;
        this.humidity = humidity;
        this.cloudCover = cloudCover;
        this.minMax = minMax;
        this.pressure = pressure;
        this.dewPoint = dewPoint;
        this.wind = wind;
        this.weatherCode = currentWeatherCode;
        this.location = location;
        this.hourlyForecasts = hourlyForecasts;
        // Fetched before loadNativeAd runs, because the ad request logs an analytics event
        // straight away.
        this.analytics = FirebaseAnalytics.getInstance(activity);
        // The request starts here, ahead of view creation, so the ad may load before adContainer
        // exists.
        loadNativeAd(activity);
        // The nested daily list receives the whole weatherForecasts list and its size; it is
        // attached to dailyList on every bind.
        this.dailyAdapter = new ForecastAdapter(weatherForecasts,weatherForecasts.size(),activity);
        dailyAdapter.loadAds();
    }

    /**
     * Creates the native ad, attaches a listener that logs each outcome and binds the ad once
     * loaded, and then sends the request with all media cached in advance.
     */
    private void loadNativeAd(Context context) {
        this.nativeAd = new NativeAd(context,"YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        NativeAdListener nativeAdListener=new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures are only logged; no retry is made from this path.
                logSelectItem("fb_native","Error to load");
                Log.e("Native error:",adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logSelectItem("fb_native","loaded");
                Log.e("LLL_Native: ","Loded");
                // The listener draws only the ad object currently held in the field. For any other
                // object, it asks the current ad to load again.
                if (nativeAd == null || nativeAd != ad) {
                    // Loaded ad is not the current one: request again
                    nativeAd.loadAd();
                    return;
                }
                // Binding waits for the holder to supply the container; with no container yet, the
                // loaded ad is left undrawn.
                if (adContainer != null) {
                    bindAdView(nativeAd, adContainer);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Logged before the request is sent, so a "sent" event always comes before the matching
        // "loaded" or "Error to load" event.
        logSelectItem("fb_native","Ad Request send");
        // MediaCacheFlag.ALL asks the library to fetch the ad's images and media before onAdLoaded
        // fires.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build());
    }

    /**
     * item_id is always the fixed adapter label.
     */
    private void logSelectContent(String itemName, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "WeatherListDataAdapter");
        bundle.putString("item_name", itemName);
        bundle.putString("content_type", contentType);
        this.analytics.logEvent("select_content", bundle);
    }

    /**
     * viewType is ignored; every holder is a header built from list_item_header. Because
     * getItemCount is 1, the heavy chart building in the holder constructor normally runs once.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_header, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Fills the header from the stored strings each time it is bound, replaces the click
     * listeners, and reattaches the shared dailyAdapter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder viewholder=(HeaderViewHolder)viewHolder;
        viewholder.weatherTextView.setText(weatherText);
        // A trailing comma is appended after the location name.
        viewholder.locationText.setText(location + ",");
        viewholder.temperatureText.setText(temperature);
        viewholder.temperatureUnitText.setText(temperatureUnit);
        viewholder.minMaxText.setText(minMax);
        viewholder.pressureText.setText(pressure);
        viewholder.dewPointText.setText(dewPoint);
        viewholder.humidityText.setText(humidity);
        viewholder.windText.setText(wind);
        viewholder.cloudCoverText.setText(cloudCover);
        // Codes are checked as strings, so "06" or " 6" match neither list and fall to the summer
        // images. Codes 26 and 42 appear in both lists, and because the rainy check runs first
        // they always get the rainy images.
        if (weatherCode.equals("6") || weatherCode.equals("7") || weatherCode.equals("8") || weatherCode.equals("12") || weatherCode.equals("13") || weatherCode.equals("14") || weatherCode.equals("15") || weatherCode.equals("16") || weatherCode.equals("17") || weatherCode.equals("18") || weatherCode.equals("19") || weatherCode.equals("20") || weatherCode.equals("21") || weatherCode.equals("26") || weatherCode.equals("38") || weatherCode.equals("39") || weatherCode.equals("40") || weatherCode.equals("41") || weatherCode.equals("42")) {
            viewholder.sessionImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_fall_is_coming_pana));
            viewholder.todayTempLayout.setBackground(activity.getResources().getDrawable(R.drawable.ic_rainy_triangle));
        } else if (weatherCode.equals("11") || weatherCode.equals("22") || weatherCode.equals("23") || weatherCode.equals("24") || weatherCode.equals("25") || weatherCode.equals("26") || weatherCode.equals("29") || weatherCode.equals("32") || weatherCode.equals("42") || weatherCode.equals("43") || weatherCode.equals("44") || weatherCode.equals("31")) {
            viewholder.sessionImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_winter_girl));
            viewholder.todayTempLayout.setBackground(activity.getResources().getDrawable(R.drawable.ic_winter_triangle));
        } else {
            viewholder.sessionImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_summar_girl));
            viewholder.todayTempLayout.setBackground(activity.getResources().getDrawable(R.drawable.ic_summar_triangle));
        }
        // The three header buttons log a select_content event and then hand the action to
        // MainActivity.
        viewholder.addLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logSelectContent("SearchNewLocation", "text");
                ((MainActivity) activity).showInterstitialAd();
            }
        });
        viewholder.settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logSelectContent("SettingPage", "text");
                ((MainActivity) activity).openSettings();
            }
        });
        viewholder.currentLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logSelectContent("CurrentLocationSet", "location");
                ((MainActivity) activity).refreshDefaultLocation();
            }
        });
        // A fresh vertical LinearLayoutManager is set on each bind before the shared daily adapter
        // is attached.
        viewholder.dailyList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        viewholder.dailyList.setAdapter(dailyAdapter);
    }


    @Override
    public int getItemCount() {
        // Fixed at one row, whatever the sizes of the forecast lists.
        return 1;
    }

    /**
     * Requires a non-empty array, since values[0] is read first. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int maxOf(int[] values) {
        int max = values[0];
        // Index 0 seeds the result, so the scan starts at 1. For example, {3, 9, 5} returns 9.
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

    /**
     * Requires a non-empty array, since values[0] is read first. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int minOf(int[] values) {
        int min = values[0];
        // Same seeding as maxOf. For example, {3, 9, 5} returns 3.
        for (int i = 1; i < values.length; i++) {
            if (values[i] < min) {
                min = values[i];
            }
        }
        return min;
    }

    /**
     * Inner class, so it reads the adapter's activity, forecasts, weather code and nativeAd
     * directly, and it writes adContainer and addLayout back to the adapter.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adsLayout;
        FrameLayout adPlaceholder;
        ImageView sessionImage;
        RelativeLayout todayTempLayout;
        LinearLayout boxLayout;
        ImageView addLocationButton;
        ImageView settingButton;
        ImageView currentLocationButton;
        TextView weatherTextView;
        TextView locationText;
        TextView temperatureText;
        TextView temperatureUnitText;
        RecyclerView hourlyList;
        CardView mainCard;
        TextView minMaxText;
        TextView pressureText;
        TextView dewPointText;
        TextView humidityText;
        TextView windText;
        TextView cloudCoverText;
        RecyclerView dailyList;
        LinearLayout dailyChart;
        ArrayList<DailyWeather> dailyItems;
        ImageView barImage;
        LinearLayout barLayout;
        LinearLayout childBarLayout;
        TextView minChartText;
        TextView maxChartText;
        TextView dayText;
        ImageView iconImage;
        View barItem;

        /**
         * Looks up the views, publishes the ad container, builds the hourly list, and builds the
         * bar chart from forecast days 1 to 7. The detail views are looked up at the end, so they
         * are ready before onBindViewHolder writes their text.
         */
        private HeaderViewHolder(View itemView) {
            super(itemView);
            this.adsLayout = (RelativeLayout) itemView.findViewById(R.id.lout_ads);
            this.adPlaceholder = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
            this.sessionImage = (ImageView) itemView.findViewById(R.id.img_session);
            this.todayTempLayout = (RelativeLayout) itemView.findViewById(R.id.rl_today_temp);
            this.boxLayout = (LinearLayout) itemView.findViewById(R.id.ll_box);
            this.addLocationButton = (ImageView) itemView.findViewById(R.id.ivAddLocation);
            this. settingButton= (ImageView) itemView.findViewById(R.id.ivSetting);
            this. currentLocationButton= (ImageView) itemView.findViewById(R.id.ivCurrentLocation);
            this.hourlyList = (RecyclerView) itemView.findViewById(R.id.listHourly);

            // The ad is detached from any views registered earlier before a new container is
            // published for the listener.
            nativeAd.unregisterView();
            // Assigned to the outer adapter field, not a holder field, so onAdLoaded can find it.
            adContainer=(NativeAdLayout) itemView.findViewById(R.id.native_ad_container);

            this.barImage = (ImageView) itemView.findViewById(R.id.ivBar);

            this.weatherTextView = (TextView) itemView.findViewById(R.id.WeatherText);
            this.locationText = (TextView) itemView.findViewById(R.id.tvLocation);
            this.temperatureText = (TextView) itemView.findViewById(R.id.tvTemp);
            this.temperatureUnitText = (TextView) itemView.findViewById(R.id.tvUnit);
            this.mainCard = (CardView) itemView.findViewById(R.id.cv_cardMain);
            addLayout = (FrameLayout) itemView.findViewById(R.id.addLayout);
            this.dailyList = (RecyclerView) itemView.findViewById(R.id.rv_15days);
            addLayout.setVisibility(View.VISIBLE);
            this.mainCard.setCardBackgroundColor(activity.getResources().getColor(R.color.card_color));


            // The hourly list scrolls sideways and gets its own adapter over the hourly forecasts,
            // set once here rather than in onBindViewHolder.
            LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            this.hourlyList.setLayoutManager(hourlyLayoutManager);
            HourlyForecastAdapter hourlyAdapter = new HourlyForecastAdapter(activity, hourlyForecasts);
            this.hourlyList.setAdapter(hourlyAdapter);

            this.dailyChart = (LinearLayout) itemView.findViewById(R.id.listdailyChart);
            this.dailyItems = new ArrayList<DailyWeather>();
            // Seven slots for days 1 to 7; slot i-1 holds day i.
            int[] min = new int[7];
            int[] max = new int[7];

            // With fewer than 8 forecasts, the chart is hidden and no bars are built.
            if (dailyForecasts.size() >= 8) {

                for (int i = 1; i < 8; i++) {
                    this.dailyItems.add(dailyForecasts.get(i));
                    // Temperatures arrive as strings and are rounded to whole degrees. For
                    // example, "24.6" becomes 25, and a non-numeric string throws
                    // NumberFormatException.
                    min[i - 1] = Math.round((Float.parseFloat(dailyForecasts.get(i).getMinTemperature())));
                    max[i - 1] = Math.round((Float.parseFloat(dailyForecasts.get(i).getMaxTemperature())));
                }

                // The week's highest maximum and lowest minimum set the vertical scale shared by
                // all seven bars.
                int maxValue = maxOf(max);
                int minValue = minOf(min);

                // Each pass inflates one bar item, fills its labels and icon, sizes its bar, and
                // appends it to dailyChart. The holder fields reused here end up pointing at the
                // last bar.
                for (int i = 1; i < 8; i++) {
                    this.barItem = LayoutInflater.from(activity).inflate(R.layout.list_item_graph_daily, this.dailyChart, false);
                    this.barLayout = (LinearLayout) barItem.findViewById(R.id.lout_bar);
                    this.childBarLayout = (LinearLayout) barItem.findViewById(R.id.lout_child_bar);
                    this.barImage = (ImageView) barItem.findViewById(R.id.ivBar);
                    this.minChartText = (TextView) barItem.findViewById(R.id.tvMinChart);
                    this.maxChartText = (TextView) barItem.findViewById(R.id.tvMaxChart);
                    this.dayText = (TextView) barItem.findViewById(R.id.tvDay);
                    this.iconImage = (ImageView) barItem.findViewById(R.id.ivIcon);

                    this.minChartText.setText(Math.round(Float.parseFloat(dailyForecasts.get(i).getMinTemperature())) + " °");
                    this.maxChartText.setText(Math.round(Float.parseFloat(dailyForecasts.get(i).getMaxTemperature())) + " °");
                    String[] textSplit = dailyForecasts.get(i).getDate().split(" ");
                    // Day label from the first word of the date. For example, "MONDAY 5" gives
                    // "Mon". That word needs at least three characters, or substring throws.
                    this.dayText.setText(textSplit[0].substring(0,1).toUpperCase()+textSplit[0].substring(1,3).toLowerCase());
                    // Icon codes start at 1, so code "1" maps to weatherIcons[0].
                    this.iconImage.setImageDrawable(activity.getResources().getDrawable(WeatherResources.weatherIcons[Integer.parseInt(dailyForecasts.get(i).getIconCode()) - 1]));

                    // measure(0, 0) passes UNSPECIFIED specs, so each label reports its natural
                    // height before layout has run.
                    this.maxChartText.measure(0, 0);
                    this.minChartText.measure(0, 0);
                    int difference = this.maxChartText.getMeasuredHeight() + this.minChartText.getMeasuredHeight();
                    // The bar area is the fixed loutbar height minus the space the two temperature
                    // labels take.
                    int barHeight = (activity.getResources().getDimensionPixelSize(R.dimen.loutbar)) - difference;
                    // Integer pixels per degree, which requires maxValue > minValue across the
                    // seven days. Example: barHeight 200 px, week max 30, week min 10 gives unit
                    // 10, so a 25/15 day draws a 100 px bar. The division truncates, so 200 px
                    // over a 30-degree span gives 6, not 6.67.
                    int unit = barHeight / (maxValue - minValue);
                    // A day's bar length is its rounded temperature range. For example, max 24.6
                    // and min 15.2 round to 25 and 15, giving 10 degrees.
                    int childImageHeight = Math.round(Float.parseFloat(dailyForecasts.get(i).getMaxTemperature())) - Math.round(Float.parseFloat(dailyForecasts.get(i).getMinTemperature()));
                    int imageHeight = childImageHeight * unit;
                    // The outer bar container is pinned to the full loutbar height, so only the
                    // inner image varies from day to day.
                    barLayout.getLayoutParams().height = (activity.getResources().getDimensionPixelSize(R.dimen.loutbar));
                    barLayout.requestLayout();

                    barImage.getLayoutParams().height = imageHeight;
                    barImage.requestLayout();

                    // The same code lists as the header choose each bar's fill. Every bar gets the
                    // current weather's style, not its own day's.
                    if (weatherCode.equals("6") || weatherCode.equals("7") || weatherCode.equals("8") || weatherCode.equals("12") || weatherCode.equals("13") || weatherCode.equals("14") || weatherCode.equals("15") || weatherCode.equals("16") || weatherCode.equals("17") || weatherCode.equals("18") || weatherCode.equals("19") || weatherCode.equals("20") || weatherCode.equals("21") || weatherCode.equals("26") || weatherCode.equals("38") || weatherCode.equals("39") || weatherCode.equals("40") || weatherCode.equals("41") || weatherCode.equals("42")) {
                        this.barImage.setBackground(activity.getResources().getDrawable(R.drawable.rainy_box));
                    } else if (weatherCode.equals("11") || weatherCode.equals("22") || weatherCode.equals("23") || weatherCode.equals("24") || weatherCode.equals("25") || weatherCode.equals("26") || weatherCode.equals("29") || weatherCode.equals("32") || weatherCode.equals("42") || weatherCode.equals("43") || weatherCode.equals("44") || weatherCode.equals("31")) {
                        this.barImage.setBackground(activity.getResources().getDrawable(R.drawable.winter_box));
                    } else {
                        this.barImage.setBackground(activity.getResources().getDrawable(R.drawable.summar_box));
                    }
                    int minHeight = Math.round(Float.parseFloat(dailyForecasts.get(i).getMinTemperature()));

                    // Width 0 with weight 1 gives each of the seven bars an equal share of the
                    // chart width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 1f;
                    barItem.setLayoutParams(params);
                    barItem.requestLayout();
                    dailyChart.addView(barItem);
                }
            } else {
                // GONE also frees the chart's space in the header layout.
                dailyChart.setVisibility(View.GONE);
            }
            // Looked up after the chart is built, ahead of onBindViewHolder, which sets their
            // text.
            this.minMaxText = (TextView) itemView.findViewById(R.id.tvMinMax);
            this.pressureText = (TextView) itemView.findViewById(R.id.tvPressure);
            this.dewPointText = (TextView) itemView.findViewById(R.id.tvDewPoint);
            this.humidityText = (TextView) itemView.findViewById(R.id.tvHumidity);
            this.windText = (TextView) itemView.findViewById(R.id.tvWind);
            this.cloudCoverText = (TextView) itemView.findViewById(R.id.tvCloudCover);
        }
    }

    /**
     * Logs ad lifecycle events under a caller-given item_id, unlike logSelectContent, which uses a
     * fixed id.
     */
    private void logSelectItem(String itemId, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);
        this.analytics.logEvent("select_content", bundle);
        // Collection is switched on after every logged ad event.
        this.analytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Inflates the ad layout into the container, adds the AdOptionsView, fills the text fields,
     * and registers the views so the library can track impressions and clicks.
     */
    void  bindAdView(NativeAd nativeAd, NativeAdLayout adContainer) {
        Log.e("LLL_Native: ","Come");
    LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout adView = (LinearLayout) inflater
                .inflate(R.layout.ad_unified_facebook, adContainer, false);
        adContainer.addView(adView);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The options view is the only child of the choices container, since that container is
        // cleared first.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Always set the text
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Title and call-to-action are the clickable areas
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Media and icon are passed as separate MediaViews. Of the text views, only the title and
        // the button respond to clicks.
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

}
