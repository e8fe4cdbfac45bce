/*
 * Applies the stored night-mode choice to the application's base context before anything else uses
 * it. attachBaseContext passes the base context through applyNightMode. That method sets
 * AppCompat's default night mode and returns a context whose configuration carries the matching
 * night bits.
 */
package com.syvolor.weather.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDexApplication;

import com.syvolor.weather.utils.SavedLocationsStore;

public class MainApplication extends MultiDexApplication {

    /**
     * "True" forces night, "False" forces day, and any other value follows the system. With the
     * public constants, a uiMode of 0x11 (normal type, night no) and "True" gives (0x11 & ~0x30) |
     * 0x20 = 0x21.
     */
    public Context applyNightMode(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int uiMode = configuration.uiMode;
        int nightMode;

        switch (SavedLocationsStore.getNightMode(context)) {
            case "True":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = Configuration.UI_MODE_NIGHT_YES;
                break;
            case "False":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = Configuration.UI_MODE_NIGHT_NO;
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                // This keeps the type bits. OR-ing them back into the masked copy rebuilds the
                // same value, so the configuration is unchanged.
                nightMode = uiMode;
                break;
        }
        Configuration dayNightConfiguration = new Configuration(resources.getConfiguration());
        // Only the night bits change; the device-type bits stay.
        dayNightConfiguration.uiMode = (uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | nightMode;
        // From API 17 a new context with the changed configuration is returned. Older versions
        // change the shared resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(dayNightConfiguration);
        } else {
            resources.updateConfiguration(dayNightConfiguration, resources.getDisplayMetrics());
        }
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(applyNightMode(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
