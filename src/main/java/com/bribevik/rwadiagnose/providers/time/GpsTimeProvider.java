package com.bribevik.rwadiagnose.providers.time;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gets the current time from a single GPS fix. The request starts in the constructor. getTime
 * blocks until a fix arrives, the timer fires or its own wait ends; without location permission
 * it returns at once.
 */
public class GpsTimeProvider implements LocationListener {
    private final static String LOGTAG = "GpsTimeProvider";
    private final Context context;
    private Date foundDate = null;
    /**
     * Opened by stop, or when no request can be registered, and never closed again, so later
     * getTime calls return at once.
     */
    private final ConditionVariable conditionVariable = new ConditionVariable(false);

    /**
     * True only while a location request is registered, so removeUpdates runs at most once.
     */
    private final AtomicBoolean isCurrentlyRequesting = new AtomicBoolean(false);

    /**
     * Runs the stop on timeout. Cancelled by stop, so its thread ends with the request.
     */
    private final Timer timer = new Timer();

    private GpsTimeProvider(final Context context, long timeout) {
        this.context = context;

        //Request location updates, stopping will automatically get called on data reception
        this.requestLocationUpdates();

        //Setup stop on timeout
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if(isCurrentlyRequesting.get()){
                            stop(context);
                        }
                    }
                },
                timeout
        );
    }

    public static GpsTimeProvider getGpsTimeProvider(final Context context, long timeout) {
        return new GpsTimeProvider(context, timeout);
    }

    private void requestLocationUpdates(){
        this.foundDate = null;
        LocationManager locationManager = getLocationManager(context);

        //Return if not permitted
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(LOGTAG, "Incorrect 'uses-permission', requires 'ACCESS_FINE_LOCATION'");
            // No fix can arrive, so a waiting getTime is released at once.
            conditionVariable.open();
            return;
        }

        Log.i(LOGTAG, "Subscribing for GPS position...");

        //Start the location manager
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
        isCurrentlyRequesting.set(true);
    }

    @Override
    public void onLocationChanged(Location location) {
        String timeStr = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(location.getTime());
        Log.i(LOGTAG, "Location received!");

        // Fixes from other providers are only logged and do not end the wait.
        if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            Log.i(LOGTAG, "Time GPS: " + timeStr);
            this.foundDate = new Date(location.getTime());
            this.stop(context);
            Log.i(LOGTAG, "Releasing condition after time was received!");
        }else{
            Log.i(LOGTAG, "Time Device (" + location.getProvider() + "): " + timeStr);
        }
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(LOGTAG, "Provider " + provider + " status changed");
    }
    @Override public void onProviderEnabled(String provider) {
        Log.i(LOGTAG, "Provider " + provider + " changed to enabled");
    }
    @Override public void onProviderDisabled(String provider) {
        Log.i(LOGTAG, "Provider " + provider + " changed to disabled");
    }

    private void stop(final Context context) {
        if (isCurrentlyRequesting.get()) {
            LocationManager locationManager = getLocationManager(context);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }

            isCurrentlyRequesting.set(false);
        }

        // Opened even when no request is active, so a waiting getTime is always released.
        conditionVariable.open();
        timer.cancel();
    }

    private LocationManager getLocationManager(final Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Date getTime(long millies) {
        // A value of 0 means no wait: stop now and return whatever date was found. block returns
        // false when its wait runs out.
        if (millies == 0 || !conditionVariable.block(millies)) {
            stop(context);
            Log.i(LOGTAG, "Condition was opened by timeout, seemingly there was no time found!");
        } else {
            Log.i(LOGTAG, "Condition was opened, seemingly a time was found");
        }
        return this.foundDate;
    }

    public static boolean isPossible(final Activity activity){
        final LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        // Only checks that the GPS provider is enabled, not that location permission was granted.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
