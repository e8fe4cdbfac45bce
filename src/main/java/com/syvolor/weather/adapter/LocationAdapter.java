/*
 * Backs the location screen's list. Row 0 is a search box whose text sends a city search, and the
 * search's answer becomes a fresh suggestion dropdown. Picking a suggestion appends it to the list
 * that the adapter shares with its caller, rewrites the stored saved cities from that list, and
 * returns the city to the caller. Tapping a saved row returns it without saving it again. The
 * adapter changes the list it was given, not a copy.
 */
package com.syvolor.weather.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvolor.weather.R;
import com.syvolor.weather.utils.LocationSearchAdapter;
import com.syvolor.weather.utils.RequestQueueManager;
import com.syvolor.weather.utils.SavedLocationsStore;
import com.weather.app.model.LocationItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.weather.forecast.model.SavedLocation;

/**
 * Row 0 is the city search; rows 1 to n are the saved cities, since index 0 of the list is a
 * blank SavedLocation. Choosing a city returns it to the caller with RESULT_OK.
 */
public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Shared with the caller; saveLocation adds to it in place.
     */
    ArrayList<SavedLocation> locations;

    public LocationAdapter(Activity mActivity, ArrayList<SavedLocation> mLocations) {
        activity = mActivity;
        locations = mLocations;
    }

    /* The caller's main screen shows the returned city's weather. */
    void returnLocation(SavedLocation location) {
        Intent data = new Intent();
        // MainActivity reads the "location" extra back with Gson as a SavedLocation; a
        // LocationItem has the same fields.
        data.putExtra("location", new Gson().toJson(location));
        activity.setResult(Activity.RESULT_OK, data);
        // Finishing closes the screen, so each visit returns at most one city.
        activity.finish();
    }

    /* Adds the city to the saved list, stored as the JSON that LocationActivity reads. */
    void saveLocation(SavedLocation location) {
        locations.add(location);
        // subList skips the blank entry at index 0: [blank, A] plus B stores [A, B]. Nothing
        // checks for duplicates, so choosing the same city twice stores it twice.
        SavedLocationsStore.setSavedLocations(activity, new Gson().toJson(locations.subList(1, locations.size())));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the search row; every other position is a saved city.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new SearchViewHolder(inflater.inflate(R.layout.list_item_location_search, parent, false));
        }
        return new LocationViewHolder(inflater.inflate(R.layout.list_item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The search row needs no binding, since its listeners are attached once in its
        // constructor.
        if (holder instanceof LocationViewHolder) {
            // The position is also the list index, because the blank entry fills index 0.
            final SavedLocation location = locations.get(position);
            LocationViewHolder vholder = (LocationViewHolder) holder;
            vholder.nameText.setText(location.getName());
            vholder.countryText.setText(location.getCountry());
            vholder.itemView.setOnClickListener(view -> returnLocation(location));
        }
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        AutoCompleteTextView searchView;

        SearchViewHolder(View itemView) {
            super(itemView);
            searchView = itemView.findViewById(R.id.actvSearch);
            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only text sends nothing; each other edit sends its own request.
                    if (s.toString().trim().length() > 0) {
                        search(s.toString().trim());
                    }
                }
            });
            searchView.setOnItemClickListener((parent, view, position, id) -> {
                // Reads from the adapter currently set, the one built from the latest non-empty
                // answer.
                LocationItem item = (LocationItem) searchView.getAdapter().getItem(position);
                // Saved first, because returnLocation finishes the activity.
                saveLocation(item);
                returnLocation(item);
            });
        }

        /**
         * LocationSearchAdapter filters the list it was built with, so each answer gets its own
         * adapter. A failed or empty answer leaves the suggestions as they were.
         */
        void search(String text) {
            RequestQueueManager.searchLocation(activity, text, response -> {
                try {
                    JSONArray cities = new JSONArray(response);
                    ArrayList<LocationItem> items = new ArrayList<>();
                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject city = cities.getJSONObject(i);
                        // Reads the same Key, LocalizedName and Country fields as
                        // MainActivity.fetchCity.
                        items.add(new LocationItem(city.getString("Key"), city.getString("LocalizedName"),
                                city.getJSONObject("Country").getString("LocalizedName")));
                    }
                    if (!items.isEmpty()) {
                        searchView.setAdapter(new LocationSearchAdapter(activity, R.layout.list_item_search_auto, R.id.text1, items));
                        searchView.showDropDown();
                    }
                } catch (JSONException e) {
                    // A malformed answer is logged, and the suggestions stay as they were.
                    e.printStackTrace();
                }
            }, error -> Log.e("LocationAdapter", "search failed: " + error));
        }
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, countryText;

        LocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCityName);
            countryText = itemView.findViewById(R.id.tvCountry);
        }
    }
}
