/*
 * Shows a daily forecast list with Facebook native ads placed between the day rows, and keeps both
 * kinds of row in the one mixed items list. The constructor sizes an ads request from the day
 * count and logs the request to Firebase Analytics. loadAds must then be called to fetch the ads;
 * its listener hands each loaded ad to insertAd, which places it at every sixth row and notifies
 * the RecyclerView. getItemViewType reads each item's class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills either a day row or an ad row. nativeAds tracks the
 * placed ads by slot, so a later load can replace them.
 */
package app.weather.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.WeatherResources;

import app.weather.forecast.model.DailyWeather;

import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of ads requested, one per five days rounded down by integer division: 16 days gives
     * 3, and fewer than 5 days gives 0.
     */
    int adCount;

    private final FirebaseAnalytics analytics;
    private final NativeAdsManager adsManager;

    private final Activity activity;

    /**
     * Placed ads in slot order. Slot i matches items row (i + 1) * 6 - 1, which lets insertAd find
     * and unregister the ad it replaces.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Mixed rows of DailyWeather and NativeAd objects, read by the view type and bind methods. The
     * constructor keeps the caller's list reference, so insertAd's edits change the caller's list
     * too.
     */
    public List<Object> items;

    public ForecastAdapter(final List<Object> items, final int daysCount, final Activity activity) {
        this.activity = activity;
        this.items = items;


        adCount = daysCount / 5;

        analytics = FirebaseAnalytics.getInstance(activity);
        logEvent("fb_native", "Ad Request send");

        // Asks for adCount ads, but nothing is fetched until loadAds runs.
        adsManager = new NativeAdsManager(activity, "YOUR_FB_NATIVE_PLACEMENT_ID", adCount);
    }

    /**
     * Sends a SELECT_CONTENT event with the source as item id and the message as item name, then
     * turns collection on after every logged event.
     */
    private void logEvent(final String itemId, final String message) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, message);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public int getItemCount() {
        // Counts day and ad rows together, so the count grows by one for each ad that insertAd
        // places.
        return items.size();
    }


    @Override
    public int getItemViewType(final int position) {
        // Ad rows are told apart by class alone: a NativeAd gives type 1 and anything else gives
        // type 0, matching the cases in onCreateViewHolder.
        if (items.get(position) instanceof NativeAd) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder was created from getItemViewType for this position, so the holder's class
        // tells which cast of items.get(position) applies.
        if (holder instanceof DayViewHolder) {
            DayViewHolder holderTmp = (DayViewHolder) holder;
            final DailyWeather dailyWeather = (DailyWeather) items.get(position);

            Log.e("LLL_Data: ", position + "  " + dailyWeather.code);
            holderTmp.dateText.setText(dailyWeather.getDescription());
            holderTmp.rainText.setText(dailyWeather.getRainChance() + "%");
            // The temperature arrives as a string and is rounded: "21.6" with unit "C" shows "22
            // °C". A non-numeric string throws here.
            holderTmp.tempText.setText(Math.round(Float.parseFloat(dailyWeather.getTemperature())) + " " + "\u00b0" + dailyWeather.getTempUnit());
            // The code is 1-based, the same mapping as the hourly rows: code "1" uses index 0. A day
            // with a null code shows no icon rather than the holder's previous one.
            if (dailyWeather.code != null) {
                holderTmp.iconView.setBackgroundResource(WeatherResources.weatherBackgrounds[Integer.parseInt(dailyWeather.getCode()) - 1]);
                holderTmp.weatherIcon.setBackgroundResource(WeatherResources.weatherBackgrounds[Integer.parseInt(dailyWeather.getCode()) - 1]);
            } else {
                holderTmp.iconView.setBackgroundResource(0);
                holderTmp.weatherIcon.setBackgroundResource(0);
            }

            holderTmp.sunshineText.setText("" + dailyWeather.getSunshineHours());
            holderTmp.cloudText.setText(dailyWeather.getCloudCover() + "%");
            holderTmp.windText.setText(dailyWeather.getWindSpeed() + dailyWeather.getWindUnit());
        } else {
            final NativeAd nativeAd = (NativeAd) items.get(position);
            AdViewHolder nativeholder = (AdViewHolder) holder;

            nativeholder.adTitleText.setText(nativeAd.getAdvertiserName());
            nativeholder.adBodyText.setText(nativeAd.getAdBodyText());
            nativeholder.adSocialText.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeholder.ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeholder.ctaButton.setText(nativeAd.getAdCallToAction());
            nativeholder.adSponsoredText.setText(nativeAd.getSponsoredTranslation());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            // Only the title and the call-to-action button react to taps.
            // registerViewForInteraction ties these views, the media view and the icon view to
            // this ad on the row's root view.
            clickableViews.add(nativeholder.adTitleText);
            clickableViews.add(nativeholder.ctaButton);

            nativeAd.registerViewForInteraction(
                    nativeholder.itemView,
                    nativeholder.adMediaView,
                    nativeholder.adIconView,
                    clickableViews);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Type 0 uses the day layout and type 1 the ad layout. attachToRoot is false
                // because RecyclerView adds the row itself.
                View view1 = layoutInflater.inflate(R.layout.list_item_next_day, parent, false);
                holder = new DayViewHolder(view1);
                break;
            case 1:
                View view2 = layoutInflater.inflate(R.layout.native_ad, parent, false);
                holder = new AdViewHolder(view2);
                break;
        }
        return holder;
    }

    /**
     * Looks up the day row's views once per inflated layout, so each bind only sets text and
     * backgrounds.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, rainText, tempText;
        TextView sunshineText, cloudText, windText;
        ImageView weatherIcon, rainIcon, iconView;
        RelativeLayout dataLayout, nativeLayout;

        public DayViewHolder(View itemView) {
            super(itemView);

            rainIcon = (ImageView) itemView.findViewById(R.id.ivrain);
            weatherIcon = (ImageView) itemView.findViewById(R.id.img_weather);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            rainText = (TextView) itemView.findViewById(R.id.tvrain1);
            tempText = (TextView) itemView.findViewById(R.id.tvtemp1);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            sunshineText = (TextView) itemView.findViewById(R.id.tvSunShine1);
            cloudText = (TextView) itemView.findViewById(R.id.tvCloud1);
            windText = (TextView) itemView.findViewById(R.id.tvWind1);
            dataLayout = (RelativeLayout) itemView.findViewById(R.id.rl_data);
            nativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_native);
        }
    }

    /**
     * Insert ads into the ad list.
     *
     * @param index    of the ad among the loaded ads; it goes to row index * 6 + 5.
     * @param nativeAd the loaded ad.
     */
    public void insertAd(int index, NativeAd nativeAd) {
        // A null ad is dropped without touching either list.
        if (nativeAd == null) {
            return;
        }
        // If there is an ad in the given index, unregister and remove it.
        if (nativeAds.size() > index && nativeAds.get(index) != null) {
            nativeAds.get(index).unregisterView();
            // Slot index maps to row (index + 1) * 6 - 1, so slot 0 is row 5 and slot 1 is row 11,
            // leaving five day rows before each ad. The old ad is unregistered before removal so
            // it stops tracking the recycled view.
            items.remove(((index + 1) * 6) - 1);
            nativeAds.remove(index);
            notifyDataSetChanged();
        }
        // Insert the new ad in the list.
        nativeAds.add(index, nativeAd);
        // The ad always goes into nativeAds, but it enters items only when that row already
        // exists. With 8 rows, slot 0 (row 5) is inserted, while slot 1 (row 11) is not.
        if (items.size() > (((index + 1) * 6) - 1)) {
            items.add(((index + 1) * 6) - 1, nativeAd);
            notifyItemInserted(((index + 1) * 6) - 1);
        }
    }

    /**
     * Load native ads and notify the adapter if new ad was placed
     */
    public void loadAds() {
        // The listener is set before adsManager.loadAds below, so the loaded and error callbacks
        // reach this adapter.
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(final AdError error) {
                Log.e("LLL_Error: ", error.getErrorMessage());

                if (error != null)
                    logEvent("fb_native_Error", error.getErrorMessage());
            }

            @Override
            public void onAdsLoaded() {
                logEvent("fb_native", "loaded");

                Log.e("LLL_UniqueID: ", String.valueOf(adsManager.getUniqueNativeAdCount()));

                final int uniqueAdCount = adsManager.getUniqueNativeAdCount();
                // Each loaded ad goes to its own slot in order, so a repeated load replaces ad i
                // at the same row rather than adding another.
                for (int i = 0; i < uniqueAdCount; i++) {
                    NativeAd ad = adsManager.nextNativeAd();
                    insertAd(i, ad);
                }
            }
        });

        // Start downloading ads
        adsManager.loadAds();
    }

    /**
     * Holds the native ad layout's views. onBindViewHolder fills the texts and passes the media
     * and icon views to the ad for registration.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        public MediaView adIconView;
        public TextView adTitleText;
        public MediaView adMediaView;
        public TextView adSocialText;
        public TextView adBodyText;
        public TextView adSponsoredText;
        public Button ctaButton;

        public AdViewHolder(View view) {
            super(view);
            adIconView = (MediaView) view.findViewById(R.id.native_ad_icon);
            adTitleText = (TextView) view.findViewById(R.id.native_ad_title);
            adMediaView = (MediaView) view.findViewById(R.id.native_ad_media);
            adSocialText = (TextView) view.findViewById(R.id.native_ad_social_context);
            adBodyText = (TextView) view.findViewById(R.id.native_ad_body);
            adSponsoredText = (TextView) view.findViewById(R.id.native_ad_sponsored_label);
            ctaButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
        }

    }

}
