/*
 * Feeds an autocomplete field with locations: the Filter matches typed text case-insensitively
 * against a snapshot of the starting list and loads the matches into the adapter, and getView
 * shows each row as name and country. The list passed to the constructor is also ArrayAdapter's
 * own list, so the adapter's clear and add calls change the same list that getItem, getCount and
 * getView read.
 */
package com.syvolor.weather.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvolor.weather.R;
import com.weather.app.model.LocationItem;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class LocationSearchAdapter extends ArrayAdapter<LocationItem> implements Filterable{
	Context context;
  //an arraylist to set autocomplete locations matching the query
	private final ArrayList<LocationItem> locations;
	/**
	 * Copied once in the constructor; every filter pass searches this copy, so updateLocations
	 * does not change what can match.
	 */
	private final ArrayList<LocationItem> allLocations;

  //Filters locations
	Filter filter = new Filter() {
		// Text put into the field when a suggestion is picked: the name alone, not the
		// name-and-country text of the row.
		@Override
		public String convertResultToString(Object resultValue) {
    	    return ((LocationItem) resultValue).getName();
    	}
    	
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if(constraint!=null) {
                // A new list each pass: publishResults may still be reading the last one.
                ArrayList<LocationItem> filteredLocations = new ArrayList<LocationItem>();
                for (LocationItem location : allLocations) {
                    // Both sides are lowercased, so typing "lon" matches "London".
                    if (location.getName().toLowerCase().contains(constraint.toString().toLowerCase())){
                    	filteredLocations.add(location);
                    }
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filteredLocations;
                filterResults.count = filteredLocations.size();
                return filterResults;
            } else {
                // A null constraint gives count 0, which publishResults treats as leaving the
                // shown list alone.
                return new Filter.FilterResults();
            }
        }
	
        @Override
        @SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
                Filter.FilterResults filterResults) {
        	try{
        		ArrayList<LocationItem> filtered = (ArrayList<LocationItem>)filterResults.values;
                // No matches also means count 0, so the previous suggestions stay rather than
                // being cleared.
                if (filterResults != null && filterResults.count > 0) {
                    clear();
                    for (LocationItem filteredLoc : filtered) {
                        add(filteredLoc);
                        notifyDataSetChanged();
                    }
                }
        	}catch (ConcurrentModificationException ex) {            }
        }
    };

  //Set layout to the show the autocomplete items using an arraryadapter
	public LocationSearchAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<LocationItem> locations) {
		super(context, resource, textViewResourceId, locations);
		this.context = context;
		this.locations = locations;
		allLocations = new ArrayList<LocationItem>(locations);
	}


	
	/**
	 * Reads the shared list, so positions follow the latest published filter result.
	 */
	@Override
	public LocationItem getItem(int position) {
		return locations.get(position);
	}

	/*updates the list of locations*/
	public void updateLocations(ArrayList<LocationItem> filterLocations){
		locations.clear();
		locations.addAll(filterLocations);
	}
	
	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change between filter passes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		LocationItem location = null;
		
		// Inflates the row only when no recycled view is passed in.
		if(view== null){
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.list_item_search_auto, parent, false);
		}
		
		location = locations.get(position);
		
		if(location!= null){
			// A row reads like "Paris,France"; without the text1 view the row is returned
			// unchanged.
			TextView tvLocation = (TextView)view.findViewById(R.id.text1);
			
			if(tvLocation!= null)
				tvLocation.setText(location.getName()+","+location.getCountry());
			
		}
		
		return view;
	}

}
