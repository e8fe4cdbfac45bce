/*
 * On any broadcast it receives, asks every placed WeatherWidget to refresh. sendWidgetUpdate sets
 * the standard widget-update action, adds the ids of all WeatherWidget instances and broadcasts
 * the intent.
 */
package com.syvolor.weather.service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syvolor.weather.utils.WeatherWidget;

public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent=new Intent(context, WeatherWidget.class);
        sendWidgetUpdate(context, mIntent);
    }

    /**
     * The caller's intent is changed in place (action and ids extra). If no widget is placed,
     * getAppWidgetIds returns an empty array and the broadcast carries no ids.
     */
    public static void sendWidgetUpdate(Context context, Intent intent) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName mComponentName = new ComponentName(context.getPackageName(),WeatherWidget.class.getName());

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mAppWidgetManager.getAppWidgetIds(mComponentName));
        context.sendBroadcast(intent);
    }
}
