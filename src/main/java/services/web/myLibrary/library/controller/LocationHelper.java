/*
 * Returns the device's last known latitude and longitude without requesting a fresh fix. It checks
 * fine-location permission and asks LocationManager for the best enabled provider under a power
 * criterion. If that provider has no cached fix, it falls back to the gps provider's cached fix.
 * With no permission or no cached location, the result stays (0.0, 0.0).
 */
package services.web.myLibrary.library.controller;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import androidx.core.content.ContextCompat;

public class LocationHelper
{
    private Context mContext;
    
    public LocationHelper(final Context mContext) {
        this.mContext = mContext;
    }
    
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this.mContext, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }
    
    public Pair<Double, Double> getLatLongPair() {
        // Callers receive this (0.0, 0.0) default whenever no real fix is found, and cannot tell
        // it apart by type from a real position.
        Pair<Double, Double> pair = new Pair<Double, Double>(0.0, 0.0);
        if (this.hasLocationPermission()) {
            final LocationManager locationManager = (LocationManager)this.mContext.getSystemService("location");
            final Criteria criteria = new Criteria();
            criteria.setPowerRequirement(1);
            // Passing true restricts the choice to enabled providers. The call returns null when
            // none matches, and the next branch handles that case.
            final String bestProvider = locationManager.getBestProvider(criteria, true);
            Location lastKnownLocation;
            if (bestProvider != null) {
                lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
            }
            else {
                lastKnownLocation = null;
            }
            if (lastKnownLocation != null) {
                pair = new Pair<Double, Double>(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
            else {
                // fall back to the GPS provider's last fix
                final Location gpsLocation = locationManager.getLastKnownLocation("gps");
                if (gpsLocation != null) {
                    pair = new Pair<Double, Double>(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                }
            }
        }
        return pair;
    }
}
