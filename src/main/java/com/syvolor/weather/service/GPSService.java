/*
 * Reads the device location. It extends Service but is used as a plain object: the two-context
 * constructor calls requestLocation at once. requestLocation checks the network and GPS providers,
 * registers one shared listener and copies any last-known fix into latitude and longitude. The
 * listener overwrites those fields when a newer fix arrives and then unregisters itself. Callers
 * check isLocationFound and then read getLatitude and getLongitude, which prefer lastLocation over
 * the stored doubles.
 */
package com.syvolor.weather.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class GPSService extends Service {
    /**
     * Set only by the constructors. It is null when the no-arg constructor is used, and that
     * constructor requests no location.
     */
    private final Context context;
    /**
     * Used only for the permission check before GPS updates are requested.
     */
    Context permissionContext;
    // flag for GPS status
    boolean gpsEnabled=false;
    // flag for network status
    boolean networkEnabled = false;

    // flag for any location provider enabled
    boolean locationFound = false;

    // Location
    Location lastLocation;
    // Latitude
    double latitude;
    // Longitude
    double longitude;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * A no-arg constructor lets the platform instantiate the class as a Service; it leaves context
     * null and requests nothing.
     */
    public GPSService() {
        this.context=null;
    }
    /**
     * The first context supplies the LocationManager and the second the permission checks.
     * AlarmReceiver passes the same context for both.
     */
    public GPSService(Context context,Context permissionContext) {
        this.context=context;
        this.permissionContext=permissionContext;
        requestLocation();
    }
    /**
     * Set in requestLocation as soon as either provider is enabled, before any fix is read, so
     * true does not guarantee non-zero coordinates.
     */
    public boolean isLocationFound() {
        return this.locationFound;
    }

    /**
     * The last-known fix, or the listener's newer one.
     */
    public double getLatitude(){
        // The listener sets lastLocation together with both doubles, so reading from lastLocation
        // gives the same value as the fields once any fix exists.
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The same listener is registered for both providers, and removeUpdates(this) drops
            // every registration for it. The first non-null fix from either provider therefore
            // ends all updates.
            if (location != null) {
                lastLocation = location;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // One new fix is enough for the callers; the listener then lets go of this object.
                locationManager.removeUpdates(this);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Returns the last-known fix it found, or null. It also sets the provider flags and
     * locationFound as side effects that the getters and callers rely on.
     */
    public Location requestLocation()
    {
        try{
            locationManager = (LocationManager) this.context
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {
                // at least one provider is enabled
                this.locationFound=true;
                // First get location from Network Provider
                if (networkEnabled) {
                    // Asks for updates at most every 60000 ms and only after at least 1000 m of
                    // movement, so the listener's newer fix may arrive later or not at all.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            1000, locationListener);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                // GPS is consulted only when the network provider produced no last-known fix. When
                // network is disabled, lastLocation is still null here.
                if(gpsEnabled ){
                    // if GPS Enabled get lat/long using GPS Services
                    if(lastLocation==null) {
                        // Either fine or coarse permission is enough. Without both, GPS is never
                        // requested and lastLocation stays null.
                        if(ContextCompat.checkSelfPermission(permissionContext, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(permissionContext, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    60000,
                                    1000, locationListener);
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastLocation != null) {
                                    latitude = lastLocation.getLatitude();
                                    longitude = lastLocation.getLongitude();
                                }
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            // Any exception, such as a SecurityException from requestLocationUpdates when
            // permission is absent, is only printed. The method then returns lastLocation as far
            // as it was set, possibly null.
            e.printStackTrace();
        }

        return lastLocation;
    }
    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }


    /**
     * Returning null means no client can bind to this service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


}
