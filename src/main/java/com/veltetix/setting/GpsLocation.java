/*
 * Subscribes to GPS fixes as soon as it is constructed and keeps the latest latitude and longitude
 * as strings for callers to read. The field initializer needs Costanti.applicationContext to be
 * set, and the registration needs location permission or it throws a SecurityException. Updates
 * have no minimum interval but come only after at least 10 metres of movement. Until the first
 * fix, both getters return "".
 */
package com.veltetix.setting;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.veltetix.model.Costanti;

public class GpsLocation implements LocationListener {

    private String latitudine;
    private String longitudine;
    private LocationManager locationManager =
            (LocationManager) Costanti.applicationContext.getSystemService(Context.LOCATION_SERVICE);

    public GpsLocation()  {
        // With no Looper argument, callbacks go to the calling thread's Looper, so the constructor
        // must run on a thread that has one, such as the main thread.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 10, this);
    }

    public String getLatitudine() {
        if (latitudine == null) {
            latitudine = "";
        }
        return latitudine;
    }

    public String getLongitudine() {
        if (longitudine == null) {
            longitudine = "";
        }
        return longitudine;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitudine = String.valueOf(location.getLatitude());
        longitudine = String.valueOf(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
