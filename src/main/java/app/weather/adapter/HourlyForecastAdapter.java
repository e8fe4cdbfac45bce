/*
 * Shows one card per hourly forecast, with the rounded temperature, a weather icon, the hour and a
 * background picked from the weather code. Every row uses view type 1, so onCreateViewHolder
 * inflates one layout and throws for any other type. onBindViewHolder stores the row's code in
 * currentCode before using it. It wraps the whole bind in a catch that only prints the stack
 * trace, so a bad value such as a non-numeric code leaves that card partly filled instead of
 * crashing the list.
 */
package app.weather.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.WeatherResources;

import app.weather.forecast.model.HourlyWeather;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<HourlyWeather> hourlyItems = new ArrayList<>();
    Activity activity;
    /**
     * Holds only the code of the row bound last and is overwritten on each bind.
     */
    String currentCode = "";

    /**
     * The given list is kept by reference, so later changes to it show after a notify call.
     */
    public HourlyForecastAdapter(Activity mActivity, ArrayList<HourlyWeather> mHourlyItems) {
        super();

        activity = mActivity;
        hourlyItems = mHourlyItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                View localView = inflater.inflate(R.layout.list_item_day_hour, parent, false);
                viewHolder = new HourViewHolder(localView);
                break;
            default:
                // Only type 1 can arrive, because getItemViewType returns it for every position.
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                    HourViewHolder vholder = (HourViewHolder) holder;

                    currentCode = hourlyItems.get(position).getCode();
                    // Rounded to a whole degree and shown without a unit: "7.5" shows "8 °".
                    vholder.tempText.setText(Math.round(Float.parseFloat(hourlyItems.get(position).getTemperature())) + " " + "\u00b0");

                    // The code is 1-based, so "1" loads weatherBackgrounds[0]. The same drawable
                    // is loaded by Glide as the image and then set again as the view's background.
                    com.bumptech.glide.Glide.with(activity)
                            .load(WeatherResources.weatherBackgrounds[Integer.parseInt(hourlyItems.get(position).getCode()) - 1])
                            .into(vholder.iconView);

                    vholder.iconView.setBackgroundResource(WeatherResources.weatherBackgrounds[Integer.parseInt(hourlyItems.get(position).getCode()) - 1]);

                    // Only the hour is shown and the minutes are dropped, so a time of 14:30 reads
                    // "14:00".
                    org.joda.time.base.AbstractDateTime dt = new org.joda.time.DateTime(hourlyItems.get(position).getTime());
                    vholder.timeText.setText(dt.getHourOfDay() + ":00");

                    Log.e("LLLLL_Weather: ", currentCode);
                    // Choose the card background by weather code
                    if (currentCode.equals("6") || currentCode.equals("7") || currentCode.equals("8")
                            || currentCode.equals("12") || currentCode.equals("13") || currentCode.equals("14")
                            || currentCode.equals("15") || currentCode.equals("16") || currentCode.equals("17")
                            || currentCode.equals("18") || currentCode.equals("19") || currentCode.equals("20")
                            || currentCode.equals("21") || currentCode.equals("26") || currentCode.equals("38")
                            || currentCode.equals("39") || currentCode.equals("40")
                            || currentCode.equals("41") || currentCode.equals("42")
                            || currentCode.equals("33") || currentCode.equals("34")
                            || currentCode.equals("35") || currentCode.equals("36") || currentCode.equals("37")) {
                        vholder.boxLayout.setBackground(activity.getResources().getDrawable(R.drawable.rainy_box1));
                    } else if (currentCode.equals("11") || currentCode.equals("22") || currentCode.equals("23")
                            || currentCode.equals("24") || currentCode.equals("25") || currentCode.equals("26")
                            || currentCode.equals("29") || currentCode.equals("32") || currentCode.equals("42")
                            || currentCode.equals("43") || currentCode.equals("44")
                            || currentCode.equals("31")) {
                        vholder.boxLayout.setBackground(activity.getResources().getDrawable(R.drawable.winter_box1));
                    } else {
                        // Any code in neither list, including an empty or unknown one, gets the
                        // summer card.
                        vholder.boxLayout.setBackground(activity.getResources().getDrawable(R.drawable.summar_box1));
                    }

                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return hourlyItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so every position goes to HourViewHolder.
        return 1;
    }

    /**
     * Keeps the four views that each bind touches.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {
        TextView tempText, timeText;
        ImageView iconView;
        LinearLayout boxLayout;

        public HourViewHolder(View itemView) {
            super(itemView);
            tempText = (TextView) itemView.findViewById(R.id.tvTemp);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            boxLayout = (LinearLayout) itemView.findViewById(R.id.ll_box);
        }

    }
}
