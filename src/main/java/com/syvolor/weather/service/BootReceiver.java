package com.syvolor.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Restores the weather notification's alarm after a reboot. AlarmReceiver.scheduleAlarm enables
 * this receiver.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmReceiver().scheduleAlarm(context, 0, Calendar.getInstance());
        }
    }
}
