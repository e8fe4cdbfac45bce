/*
 * On each alarm broadcast, finds a location and posts a notification with the current conditions
 * there. The work runs through a chain of AsyncTasks: a device fix leads to a location-key
 * request, the key leads to a conditions request, and that response becomes the notification. When
 * no location provider is enabled, an IP lookup supplies the coordinates first. The receiver
 * instance keeps context, alarmId and networkChecker so the tasks' onPostExecute callbacks can
 * reach them. scheduleAlarm is a separate setup path that registers a repeating broadcast to this
 * class and enables BootReceiver.
 */
package com.syvolor.weather.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.HttpClient;
import com.syvolor.weather.utils.NetworkChecker;
import com.syvolor.weather.utils.PrefsStore;
import com.syvolor.weather.utils.WeatherResources;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    PendingIntent alarmIntent;
    Context context;
    AlarmManager alarmManager;
    private Calendar alarmTime;
    Boolean networkConnected = false;
    NetworkChecker networkChecker;
    int alarmId;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // Everything below runs only when the stored "notification_on_off" string equals the empty
        // string; any other stored value makes the broadcast a no-op.
        if(PrefsStore.getString(context,"notification_on_off").equals("")) {
            // The id extra defaults to 0. It becomes both the PendingIntent request code and the
            // notification id, so each alarm's new notification replaces its previous one.
            alarmId=intent.getIntExtra("id",0);
            networkChecker=new NetworkChecker(this.context);
            networkConnected=networkChecker.isNetworkConnected();
            // The constructor calls requestLocation synchronously. isLocationFound is true as soon
            // as any provider is enabled, even when no fix was read, and in that case the getters
            // return 0.0.
            GPSService gpsService=new GPSService(context,context);
            if(gpsService.isLocationFound()) {
                double lat = gpsService.getLatitude();
                double lon = gpsService.getLongitude();
                // Connectivity is checked again right before the request is started.
                networkConnected=networkChecker.isNetworkConnected();
                if(networkConnected)
                    fetchLocationKey(String.valueOf(lat),String.valueOf(lon));
            }else {
                if(networkConnected)
                    fetchLocationByIp();
            }
        }
    }


    /**
     * The response is a JSON array, which ConditionsTask turns into notifications; details=true
     * asks for the fuller record.
     */
    private void fetchCurrentConditions(String key) {
        String url=HttpClient.apiBase() + "/currentconditions/v1/"+key+".json?apikey=YOUR_ACCUWEATHER_API_KEY&" +
                "language=en-gb&details=true&getphotos=false";
        ConditionsTask task=new ConditionsTask();
        task.execute(url);
    }

    /**
     * The coordinates are joined with "%2C", a URL-encoded comma. For example, "51.5" and "-0.12"
     * become q=51.5%2C-0.12.
     */
    private void fetchLocationKey(String lat,String lon) {
        String url=HttpClient.apiBase() + "/locations/v1/cities/geoposition/search.json?apikey=YOUR_ACCUWEATHER_API_KEY" +
                "&q="+lat+"%2C"+lon+"&language=en-gb&details=true&toplevel=false";
        // The regex masks everything after "apikey=" up to the next "&", so the key value never
        // reaches the log.
        Log.e("url",""+url.replaceAll("apikey=[^&]*","apikey=***"));
        LocationKeyTask task=new LocationKeyTask();
        task.execute(url);
    }



    /**
     * This path is taken only when no provider was enabled. Its latitude and longitude feed back
     * into fetchLocationKey.
     */
    private void fetchLocationByIp() {
        String url=HttpClient.ipLookupBase() + "/json.gp";
        IpLocationTask task=new IpLocationTask();
        task.execute(url);
    }

    /**
     * Reads the whole response body and, on the UI thread, takes its "Key" field to start the
     * conditions request.
     */
    private class LocationKeyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            // HttpClient is used through static calls with no connection handed back, so connect,
            // readLines and disconnect must run in that order. A failed connect is only printed,
            // reading is still tried, and the result may be empty or partial.
            StringBuilder result = new StringBuilder();
            try {
                HttpClient.connect(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String[] lines = HttpClient.readLines();
                for (String line : lines) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpClient.disconnect();
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty body means the request failed, so nothing is parsed. Bad JSON or a
                // missing "Key" throws JSONException, which is printed, and the chain stops here.
                if(result.length()>0) {
                    JSONObject locationObject=new JSONObject(result);
                    fetchCurrentConditions(locationObject.getString("Key"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the IP-based location with the same read pattern as LocationKeyTask, then passes its
     * coordinates to fetchLocationKey.
     */
    private class IpLocationTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder result = new StringBuilder();
            try {
                HttpClient.connect(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String[] lines = HttpClient.readLines();
                for (String line : lines) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpClient.disconnect();
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if(result.length()>0) {
                    JSONObject locationObject=new JSONObject(result);
                    // Connectivity is checked again because time has passed during the lookup.
                    networkConnected=networkChecker.isNetworkConnected();
                    if(networkConnected)
                        fetchLocationKey(locationObject.getString("geoplugin_latitude"),locationObject.getString("geoplugin_longitude"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the conditions array and builds one notification from each element.
     */
    private class ConditionsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder result = new StringBuilder();
            try {
                HttpClient.connect(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String[] lines = HttpClient.readLines();
                for (String line : lines) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpClient.disconnect();
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if(result.length()>0) {
                    // Every element is posted under the same alarmId, so a later element replaces
                    // an earlier one, and only the last one stays visible.
                    JSONArray conditions=new JSONArray(result);
                    if(conditions.length()>0) {
                        for(int i=0;i<conditions.length();i++) {
                            JSONObject obj = conditions.getJSONObject(i);
                            // The name of the unit sub-object comes from the stored
                            // "temparature_unit" string. If the response has no such name,
                            // getJSONObject throws JSONException and no notification is posted.
                            JSONObject temperature=obj.getJSONObject("Temperature").getJSONObject(PrefsStore.getString(context, "temparature_unit"));
                            Intent notificationIntent = new Intent();
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmId,
                                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
                            nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.iv_notification));
                            // Icon numbers start at 1, so WeatherIcon "1" maps to weatherIcons[0].
                            nb.setSmallIcon(WeatherResources.weatherIcons[Integer.parseInt(obj.getString("WeatherIcon")) - 1]);
                            nb.setContentTitle(context.getResources().getString(R.string.app_name));
                            // For example, Value "21.5", Unit "C" and WeatherText "Sunny" give the
                            // text "21.5°C (Sunny)".
                            nb.setContentText(temperature.getString("Value")+"°"+temperature.getString("Unit")+" ("+obj.getString("WeatherText")+")");
                            nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            nb.setContentIntent(pendingIntent);
                            nb.setAutoCancel(true);
                            nb.setOnlyAlertOnce(true);
                            nb.setPriority(NotificationCompat.PRIORITY_MAX);
                            Notification notification = nb.build();
                            // These bits are ORed onto the built notification, so the platform's
                            // default sound and vibration are added on top of what the builder
                            // set.
                            notification.defaults |= Notification.DEFAULT_SOUND;
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Because alarmId is used as the notification id, a later alarm with
                            // the same id updates this notification instead of adding another.
                            notificationManager.notify(alarmId, notification);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Uses its own context parameter rather than the field that onReceive sets.
     */
    public void scheduleAlarm(Context context,int alarmId,Calendar time) {
        this.alarmTime = time;
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id",alarmId);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same alarmId, so a
        // rescheduled alarm carries the fresh extras.
        alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long currentTime=Calendar.getInstance().getTimeInMillis();
        // This turns the wall-clock target into an offset from the elapsed-realtime clock. For
        // example, a target of 08:00 at 07:30 gives 1,800,000 ms, so the first trigger is
        // elapsedRealtime()+1,800,000 and later ones follow each half hour. A target in the past
        // gives a negative offset, so the trigger time has already passed and the alarm fires at
        // once.
        long diffTime=alarmTime.getTimeInMillis()-currentTime;
        // repeats every 30 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime()+diffTime, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
        // Enable BootReceiver so the alarm can be restored after a reboot.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // The enabled state set here persists, and DONT_KILL_APP keeps the running app alive while
        // the component state changes.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

}
