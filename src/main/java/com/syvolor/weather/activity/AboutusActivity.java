/*
 * Shows the about screen, with a toolbar whose back arrow closes the activity and a text line
 * holding the app name and the installed version. onCreate inflates the layout, sets the
 * orientation rule for the Android version, then calls setupToolbarAndVersion, which needs the
 * layout views to exist.
 */
package com.syvolor.weather.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvolor.weather.R;

public class AboutusActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView versionView;

    /**
     * Must run after setContentView, because both views are looked up in the inflated layout.
     */
    public void setupToolbarAndVersion() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About Us");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionView = findViewById(R.id.tvappname);

        try {
            // Flag 0 asks only for the basic package record. For a versionName of "2.1", the text
            // becomes the app_name string followed by " (V 2.1)".
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText(getResources().getString(R.string.app_name) + " (V " + version + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // From Android 8.0 (API 26) the system picks the orientation. Older versions are held in
        // portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupToolbarAndVersion();
    }
}
