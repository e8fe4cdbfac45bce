/*
 * Shows the theme list in a two-column grid under a toolbar whose up button, like the back key,
 * just finishes the activity. onCreate inflates the layout and then setupViews wires the toolbar
 * and the RecyclerView. The adapter is built from WeatherResources.themes, and a span lookup asks
 * it for each row's view type to decide how many columns that row takes.
 */
package com.syvolor.weather.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.weather.adapter.ThemeAdapter;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.WeatherResources;

public class WeatherThemeActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ThemeAdapter adapter;
    Toolbar toolbar;

    public void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Themes");
        toolbar.setNavigationOnClickListener((view) -> finish());

        recyclerView = findViewById(R.id.listLocation);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The span lookup below reads this field whenever it lays out a row, so the adapter has to
        // exist before the first layout pass.
        adapter = new ThemeAdapter(this, WeatherResources.themes);
        // For example, a position whose view type is 0 returns 2 and fills both columns, while two
        // items of any other type return 1 each and share one row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 0 take the full row
                return (adapter.getItemViewType(position) != 0) ? 1 : 2;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the activity_search_location layout, so setupViews depends on it holding the
        // toolbar and listLocation ids. setupViews must run after this call, because findViewById
        // finds nothing before the layout is inflated.
        setContentView(R.layout.activity_search_location);
        setupViews();
    }
}
