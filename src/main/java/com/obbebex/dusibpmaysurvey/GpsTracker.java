/*
 * Listens for GPS fixes and mirrors each one into a GpsActivity screen. The constructor checks the
 * GPS provider, registers itself for updates and shows the last known fix. onLocationChanged
 * repeats the same two steps for every new fix. updateCoordinates keeps plain double copies in
 * this object, while displayLocation writes formatted text into the activity's views and into
 * GpsActivity static fields, so the context passed in must be a GpsActivity. Once
 * GpsActivity.isActive is false, the next fix unregisters the listener through stopUpdates.
 */
package com.obbebex.dusibpmaysurvey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GpsTracker implements LocationListener {
    /**
     * Cached fix read once in the constructor; it is null when the provider has no stored fix, and
     * then nothing is shown until the first update arrives.
     */
    private Location lastLocation;
    /**
     * Set to null by stopUpdates, so a second call to stopUpdates does nothing.
     */
    private LocationManager locationManager;

    private Context context;
    Criteria criteria;
    /**
     * These stay 0.0 until a non-null location is passed to updateCoordinates.
     */
    double latitude;
    double longitude;

    SharedPreferences preferences;

    /**
     * Passed to requestLocationUpdates as the minimum interval in milliseconds and the minimum
     * distance in metres between updates.
     */
    long minTime = 1000;
    float minDistance = 1;
    public boolean gpsEnabled;

    public GpsTracker(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = false;

        try {
            // If this throws, isGPSEnabled stays false, so gpsEnabled is false and no updates are
            // registered.
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        gpsEnabled = false;

        if (isGPSEnabled) {
            gpsEnabled = true;

            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);

            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            // Without a Looper argument, callbacks are delivered on the Looper of the thread that
            // runs this constructor.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            updateCoordinates(lastLocation);
            displayLocation(lastLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The static flag is checked before any view is touched, so a fix arriving after the
        // screen is gone only unregisters the listener.
        if (!GpsActivity.isActive) {
            this.stopUpdates();
            return;
        }
        this.updateCoordinates(location);
        this.displayLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    public void updateCoordinates(Location location) {
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public void displayLocation(Location location) {
        if(location != null) {
            // fmtDate gives a two-line, 12-hour text with the zone for display, and fmtGps gives a
            // 24-hour text for storage; a fix at 14:05:09 shows "02:05:09 PM" but is stored as
            // "... 14:05:09".
            DateFormat fmtDate = new SimpleDateFormat("EEE dd MMM, yyyy\nKK:mm:ss a zzz");
            DateFormat fmtGps = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = new Date(location.getTime());
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            String accuracy = String.valueOf(location.getAccuracy());
            String gpsTime = fmtDate.format(date);

            // The cast throws ClassCastException unless the constructor was given a GpsActivity.
            GpsActivity gpsActivity = (GpsActivity)this.context;
            gpsActivity.latitudeView.setText(latitude);
            gpsActivity.longitudeView.setText(longitude);
            gpsActivity.gpsTimeView.setText(gpsTime);
            gpsActivity.accuracyView.setText(accuracy+" Meter");

            // The statics keep the latest fix as strings, with the time in yyyy-MM-dd HH:mm:ss
            // form, for code that reads them after the fix is shown.
            GpsActivity.latitude = latitude;
            GpsActivity.longitude = longitude;
            GpsActivity.accuracy = accuracy;
            GpsActivity.gpsTime = fmtGps.format(date);
        }
    }
}
